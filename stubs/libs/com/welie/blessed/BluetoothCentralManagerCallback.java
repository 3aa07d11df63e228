// Stand-in for the BLE library blessed (com.welie.blessed): what the central manager reports.
package com.welie.blessed;

import android.bluetooth.le.ScanResult;

/**
 * This lacks blessed's other central callbacks, such as onScanFailed.
 */
public abstract class BluetoothCentralManagerCallback {
    public void onConnectedPeripheral(BluetoothPeripheral peripheral) {
    }

    public void onConnectionFailed(BluetoothPeripheral peripheral, HciStatus status) {
    }

    public void onDisconnectedPeripheral(BluetoothPeripheral peripheral, HciStatus status) {
    }

    public void onDiscoveredPeripheral(BluetoothPeripheral peripheral, ScanResult scanResult) {
    }

    public void onBluetoothAdapterStateChanged(int state) {
    }
}
