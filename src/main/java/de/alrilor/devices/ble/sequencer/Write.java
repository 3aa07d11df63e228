/*
 * A step that writes a fixed byte array with response. start looks up the characteristic, sets the
 * write type and value on it, and asks the GATT to send it; false means nothing was sent.
 */
package de.alrilor.devices.ble.sequencer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Writes a value to a characteristic, with response; its handler runs once the write is confirmed.
 */
public class Write extends Step {

    /**
     * Held as given. The same array is set on the characteristic each time start runs.
     */
    private final byte[] value;

    public Write(UUID service, UUID characteristic, byte[] value) {
        super(service, characteristic);
        this.value = value;
    }

    @Override
    public boolean start(BluetoothGatt gatt) {
        BluetoothGattCharacteristic found = find(gatt);
        if (found == null) {
            return false;
        }
        // The default write type asks for a response, so completion arrives through the write
        // callback rather than immediately.
        found.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        found.setValue(value);
        return gatt.writeCharacteristic(found);
    }
}
