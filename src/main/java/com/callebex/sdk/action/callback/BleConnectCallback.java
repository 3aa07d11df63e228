/*
 * Reports the end of a connection attempt, with the signal strength on success or on failure.
 */
package com.callebex.sdk.action.callback;

import com.callebex.sdk.service.ble.enumerator.BleError;

public interface BleConnectCallback {
    void onConnectedWithRssi(int rssi);

    void onConnectionError(int rssi, BleError error);
}
