/*
 * Ties disableEngine to ServiceActionListener under that log tag; its retry calls disableEngine
 * again with the same dryRun flag and callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;

final class DisableEngineListener extends ServiceActionListener {
    DisableEngineListener(CalleBexService service, BleDisableEngineCallback callback, boolean dryRun) {
        super(service, "disableEngine", callback, () -> service.disableEngine(dryRun, callback));
    }
}
