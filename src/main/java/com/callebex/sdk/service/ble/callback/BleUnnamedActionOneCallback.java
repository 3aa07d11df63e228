/*
 * Marker type for unnamedActionOne; all its methods come from BleActionCallback.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleUnnamedActionOneCallback extends BleActionCallback {
}
