/*
 * ServiceActionListener for lockDoors; the retry lambda repeats lockDoors with the captured
 * forceScan flag and the app's callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;

final class LockDoorsCallback extends ServiceActionListener {
    LockDoorsCallback(CalleBexService service, BleLockDoorsCallback callback, boolean forceScan) {
        super(service, "lockDoors", callback, () -> service.lockDoors(forceScan, callback));
    }
}
