/*
 * Base of the per-action listeners. Each subclass passes a log tag, the app's callback and a retry
 * lambda that reissues its action. State changes and the finish are logged and posted to the main
 * thread. Synthesis updates and foreign events go to the service. A BLE failure goes through
 * configureCsmTime, whose done callback runs the retry.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.action.callback.VehicleActionListener;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleActionCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Hands the progress of one vehicle action to the app's callback on the main thread. A time error first
 * sets the vehicle clock and then sends the action again.
 */
class ServiceActionListener implements VehicleActionListener {
    private final CalleBexService service;
    private final String tag;
    private final BleActionCallback callback;
    /**
     * Reissues the same action with its original arguments; it runs only when configureCsmTime
     * reports done.
     */
    private final Runnable retry;

    ServiceActionListener(CalleBexService service, String tag, BleActionCallback callback, Runnable retry) {
        this.service = service;
        this.tag = tag;
        this.callback = callback;
        this.retry = retry;
    }

    @Override
    public void onStateChange(boolean canProceed) {
        // Logged even when the app gave no callback.
        service.log(tag, null, CalleBexService.LogSource.EXTERNAL, "onStateChange", "canProceed:" + canProceed, true);
        // Posted rather than called, so the app callback always runs on the main thread, whatever
        // thread the BLE stack reports on.
        if (callback != null) service.mainThread.post(() -> callback.onActionPerformed(canProceed));
    }

    @Override
    public void onSynthesisUpdated(VehicleSynthesis synthesis, boolean canProceed) {
        service.handleCsmDataCallback(tag, callback, synthesis);
    }

    @Override
    public void onFinished(boolean success, boolean canProceed) {
        service.log(tag, null, CalleBexService.LogSource.EXTERNAL, "onFinished", "success:" + success, success);
        if (callback != null) service.mainThread.post(() -> callback.onActionFinished(success));
    }

    @Override
    public void onBleFailure(BleError error, boolean canProceed) {
        // Every BLE failure comes here; configureCsmTime decides which errors reach onDone and so
        // lead to a retry.
        service.configureCsmTime(tag, callback, error, new CalleBexService.DoneCallback() {
            @Override
            public void onDone() {
                retry.run();
            }
        });
    }

    @Override
    public void onOtherOperationEvent(EventValue value) {
        // Events from operations other than this action do not go to the callback but to the
        // service.
        service.dispatchCsmEvent(value);
    }
}
