/*
 * Listener for unnamedActionThree, logged under that name; once the time is set, its retry repeats
 * unnamedActionThree with the same forceScan flag and callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.ble.callback.BleUnnamedActionThreeCallback;

final class UnnamedActionThreeCallback extends ServiceActionListener {
    UnnamedActionThreeCallback(CalleBexService service, BleUnnamedActionThreeCallback callback, boolean forceScan) {
        super(service, "unnamedActionThree", callback, () -> service.unnamedActionThree(forceScan, callback));
    }
}
