/*
 * Listener for the three-argument unlockDoors. It shares the unlockDoors log tag with
 * UnlockDoorsCallback, and its retry repeats both forceScan and startVehicle unchanged.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;

final class UnlockDoorsNoAuthCallback extends ServiceActionListener {
    UnlockDoorsNoAuthCallback(CalleBexService service, BleUnlockDoorsCallback callback, boolean startVehicle, boolean forceScan) {
        super(service, "unlockDoors", callback, () -> service.unlockDoors(forceScan, startVehicle, callback));
    }
}
