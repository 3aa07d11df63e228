/*
 * A step that subscribes to a characteristic in two parts: a local notification switch, then a
 * write of the configuration descriptor on the device. The step finishes when that descriptor
 * write completes, and later notifications reuse the same handler.
 */
package de.alrilor.devices.ble.sequencer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

/**
 * Turns on the notifications of a characteristic; its handler gets every notified value.
 */
public class Notify extends Step {

    /**
     * The standard client characteristic configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it makes the peripheral start sending notifications.
     */
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public Notify(UUID service, UUID characteristic) {
        super(service, characteristic);
    }

    @Override
    public boolean start(BluetoothGatt gatt) {
        BluetoothGattCharacteristic found = find(gatt);
        // setCharacteristicNotification only routes notifications on the phone side. The
        // descriptor write below is what switches them on at the device.
        if (found == null || !gatt.setCharacteristicNotification(found, true)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = found.getDescriptor(CLIENT_CONFIGURATION);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // True only when the descriptor write was issued, so the step then ends in the
        // descriptor-write callback.
        return gatt.writeDescriptor(descriptor);
    }
}
