/*
 * Signals the end of a BLE link; errors arrive through onBleError.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleDisconnectionCallback extends BleErrorCallback {
    void onDisconnected();
}
