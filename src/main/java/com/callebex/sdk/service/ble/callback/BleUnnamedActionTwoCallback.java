/*
 * Marker type for unnamedActionTwo; all its methods come from BleActionCallback.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleUnnamedActionTwoCallback extends BleActionCallback {
}
