/*
 * Signals a BLE connection; errors arrive through the inherited BleErrorCallback.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleConnectionCallback extends BleErrorCallback {
    void onConnected();
}
