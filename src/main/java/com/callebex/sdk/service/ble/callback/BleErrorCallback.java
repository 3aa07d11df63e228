/*
 * Root of the BLE callbacks: a single method that receives the BleError of a failure.
 */
package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.ble.enumerator.BleError;

public interface BleErrorCallback {
    void onBleError(BleError error);
}
