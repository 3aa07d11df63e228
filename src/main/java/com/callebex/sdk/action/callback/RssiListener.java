/*
 * Receives an RSSI reading with its GATT status, or a BleError instead.
 */
package com.callebex.sdk.action.callback;

import com.callebex.sdk.service.ble.enumerator.BleError;

public interface RssiListener {
    void onRssiRead(int rssi, int status);

    void onBleError(BleError error);
}
