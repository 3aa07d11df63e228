/*
 * Receives decoded vehicle events and every change of the phone's Bluetooth state, with both the
 * new and the previous state.
 */
package com.callebex.sdk.action.callback;

import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;

public interface BleManagerEventListener {
    void onEvent(EventValue value);

    void onBluetoothStateChanged(BluetoothState newState, BluetoothState oldState);
}
