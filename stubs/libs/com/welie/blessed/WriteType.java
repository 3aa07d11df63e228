// Stand-in for the BLE library blessed (com.welie.blessed): write type, as BluetoothGattCharacteristic takes it.
package com.welie.blessed;

import android.bluetooth.BluetoothGattCharacteristic;

public enum WriteType {
    /**
     * Only WITH_RESPONSE is offered; blessed also has WITHOUT_RESPONSE and SIGNED.
     */
    WITH_RESPONSE(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

    final int writeType;

    WriteType(int writeType) {
        this.writeType = writeType;
    }
}
