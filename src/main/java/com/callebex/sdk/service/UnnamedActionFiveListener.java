/*
 * Listener for unnamedActionFive, logged under that name; its retry repeats unnamedActionFive with
 * the captured dryRun flag and callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.ble.callback.BleUnnamedActionFiveCallback;

final class UnnamedActionFiveListener extends ServiceActionListener {
    UnnamedActionFiveListener(CalleBexService service, BleUnnamedActionFiveCallback callback, boolean dryRun) {
        super(service, "unnamedActionFive", callback, () -> service.unnamedActionFive(dryRun, callback));
    }
}
