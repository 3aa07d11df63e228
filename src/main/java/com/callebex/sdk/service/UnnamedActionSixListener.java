/*
 * Listener for unnamedActionSix, logged under that name; its retry calls unnamedActionSix again
 * with the original dryRun flag and callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.ble.callback.BleUnnamedActionSixCallback;

final class UnnamedActionSixListener extends ServiceActionListener {
    UnnamedActionSixListener(CalleBexService service, BleUnnamedActionSixCallback callback, boolean dryRun) {
        super(service, "unnamedActionSix", callback, () -> service.unnamedActionSix(dryRun, callback));
    }
}
