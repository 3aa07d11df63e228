/*
 * Base of the GATT queue steps. Each step names a service and characteristic, start issues the
 * operation and reports whether a callback will finish it, and done passes the resulting bytes to
 * an optional handler. with and annotate return the step itself so they can be chained where the
 * step is built.
 */
package de.alrilor.devices.ble.sequencer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * One GATT operation in the queue of a BasicGattCallback; only one runs at a time.
 */
public abstract class Step {

    /**
     * Gets the value of a finished step (read, written or notified; null for Eventually).
     */
    public interface Handler {
        void handle(BluetoothGatt gatt, byte[] value);
    }

    public final UUID service;
    public final UUID characteristic;
    /**
     * Optional. done skips it when it is null, so a step without a handler still completes.
     */
    private Handler handler;
    /**
     * Used only by toString, where it replaces the default log label.
     */
    private String annotation;

    Step(UUID service, UUID characteristic) {
        this.service = service;
        this.characteristic = characteristic;
    }

    public Step with(Handler handler) {
        this.handler = handler;
        return this;
    }

    public Step annotate(String annotation) {
        this.annotation = annotation;
        return this;
    }

    /**
     * Issues the operation.
     *
     * @return True when a GATT callback will finish it, false when it is done now or could not start.
     */
    public abstract boolean start(BluetoothGatt gatt);

    /**
     * Passes the value on unchanged, so a handler must accept null, as Eventually sends it.
     */
    public void done(BluetoothGatt gatt, byte[] value) {
        if (handler != null) {
            handler.handle(gatt, value);
        }
    }

    /**
     * Returns null when the service is missing or lacks the characteristic. Read, Write and Notify
     * treat that null as a failed start.
     */
    BluetoothGattCharacteristic find(BluetoothGatt gatt) {
        BluetoothGattService gattService = gatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    @Override
    public String toString() {
        // For example, an unannotated Read prints as "Read" followed by its characteristic UUID.
        return annotation != null ? annotation : getClass().getSimpleName() + " " + characteristic;
    }
}
