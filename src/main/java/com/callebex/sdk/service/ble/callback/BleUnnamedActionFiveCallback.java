/*
 * Marker type for unnamedActionFive; all its methods come from BleActionCallback.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleUnnamedActionFiveCallback extends BleActionCallback {
}
