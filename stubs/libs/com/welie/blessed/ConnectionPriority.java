// Stand-in for the BLE library blessed (com.welie.blessed): connection priority, as BluetoothGatt takes it.
package com.welie.blessed;

import android.bluetooth.BluetoothGatt;

public enum ConnectionPriority {
    /**
     * Only HIGH is offered; blessed also has BALANCED and LOW_POWER.
     */
    HIGH(BluetoothGatt.CONNECTION_PRIORITY_HIGH);

    final int value;

    ConnectionPriority(int value) {
        this.value = value;
    }
}
