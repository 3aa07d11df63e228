/*
 * Runnable wrapper that calls the service's getVehicleDataOnEvent with the event value held by a
 * SynthesisReadCallback; it keeps no state of its own.
 */
package com.callebex.sdk.service;

/** Reads the synthesis for the callback's event again, once the BLE link is free. */
final class SynthesisPostTask implements Runnable {
    private final CalleBexService.SynthesisReadCallback callback;

    SynthesisPostTask(CalleBexService.SynthesisReadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.service().getVehicleDataOnEvent(callback.eventValue);
    }
}
