/*
 * A step that reads one characteristic. start succeeds only when the characteristic exists and the
 * read was issued, and the value then arrives through the read callback.
 */
package de.alrilor.devices.ble.sequencer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Reads a characteristic once; its handler gets the value read.
 */
public class Read extends Step {

    public Read(UUID service, UUID characteristic) {
        super(service, characteristic);
    }

    @Override
    public boolean start(BluetoothGatt gatt) {
        BluetoothGattCharacteristic found = find(gatt);
        // Short-circuit evaluation keeps readCharacteristic from being called with null.
        return found != null && gatt.readCharacteristic(found);
    }
}
