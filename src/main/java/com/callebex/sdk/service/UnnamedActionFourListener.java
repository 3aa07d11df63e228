/*
 * Listener for unnamedActionFour, logged under that name; after the time fix, its retry calls
 * unnamedActionFour again with the same dryRun flag and callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.ble.callback.BleUnnamedActionFourCallback;

final class UnnamedActionFourListener extends ServiceActionListener {
    UnnamedActionFourListener(CalleBexService service, BleUnnamedActionFourCallback callback, boolean dryRun) {
        super(service, "unnamedActionFour", callback, () -> service.unnamedActionFour(dryRun, callback));
    }
}
