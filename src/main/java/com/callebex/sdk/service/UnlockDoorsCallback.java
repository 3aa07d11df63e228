/*
 * Listener for the two-argument unlockDoors; its retry reissues the call with the same forceScan
 * flag and callback, logging under unlockDoors.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;

final class UnlockDoorsCallback extends ServiceActionListener {
    UnlockDoorsCallback(CalleBexService service, BleUnlockDoorsCallback callback, boolean forceScan) {
        super(service, "unlockDoors", callback, () -> service.unlockDoors(forceScan, callback));
    }
}
