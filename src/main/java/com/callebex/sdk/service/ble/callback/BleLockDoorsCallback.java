/*
 * Marker type for lockDoors; all its methods come from BleActionCallback.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleLockDoorsCallback extends BleActionCallback {
}
