/*
 * Gives a signal strength that was read, with the read status; errors arrive through onBleError.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleReadRssiCallback extends BleErrorCallback {
    void onRssiRead(int rssi, int status);
}
