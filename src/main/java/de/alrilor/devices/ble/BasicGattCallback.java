/*
 * Serializes GATT operations. Android's BluetoothGatt handles one outstanding request at a time,
 * so steps wait in a queue and the next one starts only when the callback for the current one
 * arrives. Connection events move the state through PENDING and INITIALIZING to CONNECTED. The
 * queue, the current step, the notification map and the gatt are guarded by the instance lock, and
 * a disconnection closes the gatt and clears all of them.
 */
package de.alrilor.devices.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import de.alrilor.devices.ble.sequencer.Notify;
import de.alrilor.devices.ble.sequencer.Step;
import de.alrilor.devices.common.ConnectionState;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * GATT callback of a device: once connected it looks up the services, lets the device queue its
 * set-up steps in initialize, runs the queued steps one at a time and hands notifications to the
 * Notify steps that asked for them.
 */
public abstract class BasicGattCallback extends BluetoothGattCallback {

    /**
     * Protected and not synchronized; it changes only through setState and is read by disconnect.
     */
    protected ConnectionState state = ConnectionState.DISCONNECTED;

    /**
     * Set when a connection succeeds or when a step is queued with an explicit gatt, and null
     * after clear; while it is null, enqueue without a gatt drops steps.
     */
    private BluetoothGatt gatt;
    private final ArrayDeque<Step> queue = new ArrayDeque<>();
    /**
     * The step waiting for its GATT callback; null means runNext may start the next step.
     */
    private Step current;
    /**
     * Notify steps keyed by characteristic UUID; a later Notify on the same UUID replaces the
     * earlier one.
     */
    private final Map<UUID, Step> notifications = new HashMap<>();

    public void log(String message) {
        Log.d(getClass().getSimpleName(), message);
    }

    /**
     * Hook for subclasses, called after every state change on whatever thread caused it; empty by
     * default.
     */
    public void onConnectionStateChanged(ConnectionState state) {
    }

    /**
     * Reports the last known state of the device again.
     */
    protected abstract void requestCurrentStatus();

    /**
     * Queues the steps that set up the device; the last one calls connectionReady.
     */
    protected abstract void initialize(BluetoothGatt gatt);

    /**
     * Forgets the connection and every queued step.
     */
    protected synchronized void clear() {
        // Called on disconnection, so steps of a dead link are never started on a new one.
        queue.clear();
        notifications.clear();
        current = null;
        gatt = null;
    }

    public synchronized void disconnect() {
        if (gatt != null) {
            // The state changes later, when the stack reports the disconnection to
            // onConnectionStateChange.
            gatt.disconnect();
        } else if (state != ConnectionState.DISCONNECTED) {
            // Without a gatt no callback will come, so the state is reset directly here.
            setState(ConnectionState.DISCONNECTED);
        }
    }

    protected void connectionReady(BluetoothGatt gatt) {
        // Called by the subclass's last set-up step; requestCurrentStatus follows so the current
        // status is reported right after the state becomes CONNECTED.
        setState(ConnectionState.CONNECTED);
        requestCurrentStatus();
    }

    /**
     * For use once connected; a step queued before a connection or after a disconnection is logged
     * and dropped.
     */
    protected synchronized void enqueue(Step step) {
        if (gatt == null) {
            log("Not connected, dropped: " + step);
            return;
        }
        enqueue(gatt, step);
    }

    /**
     * Used from initialize, where the callback's gatt is passed in; the gatt is also stored for
     * later calls to enqueue.
     */
    protected synchronized void enqueue(BluetoothGatt gatt, Step step) {
        this.gatt = gatt;
        queue.add(step);
        // Starts the step at once if nothing is running; otherwise the step waits for finish.
        runNext();
    }

    private void setState(ConnectionState newState) {
        state = newState;
        log("Connection state: " + newState);
        onConnectionStateChanged(newState);
    }

    private synchronized void runNext() {
        // Loops so that a step which fails to start is skipped; for example, with three queued
        // steps whose first start returns false, the second one is started in the same call.
        while (current == null && !queue.isEmpty()) {
            Step step = queue.poll();
            if (step instanceof Notify) {
                // Registered before start, so a notification that arrives right after the step
                // starts already finds its step.
                notifications.put(step.characteristic, step);
            }
            current = step;
            // A true result means a GATT callback will follow and call finish; the loop stops here
            // to keep only one request in flight.
            if (step.start(gatt)) {
                return;
            }
            // A step without a characteristic that fails to start is skipped without a log line.
            if (step.characteristic != null) {
                log("Step could not start: " + step);
            }
            current = null;
        }
    }

    private synchronized void finish(BluetoothGatt gatt, byte[] value, int status) {
        Step step = current;
        // Cleared before the result is handled, so steps that done enqueues can start at once.
        current = null;
        // A failed step is logged and dropped: its done is not called, and the queue moves on.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            log("Step failed with status " + status + ": " + step);
        } else if (step != null && !(step instanceof Notify)) {
            step.done(gatt, value);
        }
        runNext();
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Both a connected state and a success status are needed; a connected report with an error
        // status falls through to the last branch and closes the link.
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            synchronized (this) {
                // Stored under the lock because enqueue and runNext read it from other threads.
                this.gatt = gatt;
            }
            setState(ConnectionState.PENDING);
            // Set-up continues in onServicesDiscovered.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_CONNECTING) {
            setState(ConnectionState.CONNECTING);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            // close frees the Android GATT client; clear then drops the reference together with
            // every pending step.
            gatt.close();
            clear();
            setState(ConnectionState.DISCONNECTED);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            log("Service discovery failed: " + status);
            // The disconnection comes back through onConnectionStateChange, which closes the gatt,
            // clears and reports DISCONNECTED.
            gatt.disconnect();
            return;
        }
        setState(ConnectionState.INITIALIZING);
        // initialize must end its steps with connectionReady, or the state stays INITIALIZING.
        initialize(gatt);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Descriptor writes complete the current step just like characteristic reads and writes.
        finish(gatt, descriptor.getValue(), status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        finish(gatt, characteristic.getValue(), status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The older callback form forwards to the one that carries the value, so both forms reach
        // finish.
        onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        // A null value is replaced by an empty array, so done always receives an array.
        finish(gatt, value == null ? new byte[0] : value, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        Step step;
        synchronized (this) {
            // Only the map lookup holds the lock; done runs outside it. A notification for a UUID
            // without a Notify step is ignored.
            step = notifications.get(characteristic.getUuid());
        }
        if (step != null && value != null) {
            step.done(gatt, value);
        }
    }
}
