/*
 * Marker type for enableEngine results; all its methods come from BleActionCallback.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleEnableEngineCallback extends BleActionCallback {
}
