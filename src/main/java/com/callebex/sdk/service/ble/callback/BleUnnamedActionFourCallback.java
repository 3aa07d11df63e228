/*
 * Marker type for unnamedActionFour; all its methods come from BleActionCallback.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleUnnamedActionFourCallback extends BleActionCallback {
}
