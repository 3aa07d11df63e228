/*
 * Ends a disconnection request with either a confirmation or the BleError that stopped it.
 */
package com.callebex.sdk.action.callback;

import com.callebex.sdk.service.ble.enumerator.BleError;

public interface DisconnectCallback {
    void onDisconnected();

    void onBleFailure(BleError error);
}
