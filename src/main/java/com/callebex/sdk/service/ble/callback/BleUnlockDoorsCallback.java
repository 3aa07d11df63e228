/*
 * Marker type for unlockDoors; all its methods come from BleActionCallback.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleUnlockDoorsCallback extends BleActionCallback {
}
