/*
 * Global BLE listener: it gets each operation with its resulting state, and each Bluetooth state
 * transition with both the new and the previous state.
 */
package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

public interface BleListener {
    void onActionPerformed(OtaOperation operation, OtaState state);

    void onBluetoothStateChanged(BluetoothState newState, BluetoothState oldState);
}
