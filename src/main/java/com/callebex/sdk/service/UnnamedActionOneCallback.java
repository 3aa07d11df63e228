/*
 * Listener for unnamedActionOne, logged under that name; its retry repeats unnamedActionOne with
 * the captured forceScan flag and the app's callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.ble.callback.BleUnnamedActionOneCallback;

final class UnnamedActionOneCallback extends ServiceActionListener {
    UnnamedActionOneCallback(CalleBexService service, BleUnnamedActionOneCallback callback, boolean forceScan) {
        super(service, "unnamedActionOne", callback, () -> service.unnamedActionOne(forceScan, callback));
    }
}
