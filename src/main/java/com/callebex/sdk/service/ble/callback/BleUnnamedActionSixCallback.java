/*
 * Marker type for unnamedActionSix; all its methods come from BleActionCallback.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleUnnamedActionSixCallback extends BleActionCallback {
}
