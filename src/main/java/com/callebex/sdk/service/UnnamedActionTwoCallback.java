/*
 * Listener for unnamedActionTwo, logged under that name; its retry reissues unnamedActionTwo with
 * the captured forceScan flag and the app's callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.ble.callback.BleUnnamedActionTwoCallback;

final class UnnamedActionTwoCallback extends ServiceActionListener {
    UnnamedActionTwoCallback(CalleBexService service, BleUnnamedActionTwoCallback callback, boolean forceScan) {
        super(service, "unnamedActionTwo", callback, () -> service.unnamedActionTwo(forceScan, callback));
    }
}
