/*
 * Marker type for unnamedActionThree; all its methods come from BleActionCallback.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleUnnamedActionThreeCallback extends BleActionCallback {
}
