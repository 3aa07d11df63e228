/*
 * Phases of the BLE link, from disconnected through connecting and connected to disconnecting.
 */
package com.callebex.sdk.service.ble.enumerator;

public enum BluetoothState {
    DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING
}
