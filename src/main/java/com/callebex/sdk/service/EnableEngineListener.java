/*
 * Listener for enableEngine, logged under that tag; after the time fix, its retry sends
 * enableEngine again with the original dryRun flag and callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback;

final class EnableEngineListener extends ServiceActionListener {
    EnableEngineListener(CalleBexService service, BleEnableEngineCallback callback, boolean dryRun) {
        super(service, "enableEngine", callback, () -> service.enableEngine(dryRun, callback));
    }
}
