/*
 * Drives a BLE lock through a queued GATT sequence. initialize subscribes to status notifications,
 * writes a trigger, reads the current status, and then reports the connection ready. Every
 * notified or read status passes through interpretStatus, which caches the decoded LockStatus and
 * reports it through onStatusUpdate, an empty hook for subclasses. unlock and lockable build a
 * command from a fixed hex prefix plus the device secret and queue it as a write.
 * requestCurrentStatus replays the cached status, and clear drops it.
 */
package de.alrilor.devices.ble.axa;

import android.bluetooth.BluetoothGatt;

import de.alrilor.devices.ble.BasicGattCallback;
import de.alrilor.devices.ble.sequencer.Eventually;
import de.alrilor.devices.ble.sequencer.Notify;
import de.alrilor.devices.ble.sequencer.Read;
import de.alrilor.devices.ble.sequencer.Write;

import java.math.BigInteger;

public class GattCallback extends BasicGattCallback {

    public enum LockStatus {
        LOCKED,
        UNLOCKED,
        LOCKABLE
    }

    private final String deviceSecret;
    /**
     * Null until a valid status arrives and again after clear; requestCurrentStatus reports
     * nothing while it is null.
     */
    private LockStatus lastLockStatus;

    protected GattCallback(String deviceSecret) {
        this.deviceSecret = deviceSecret;
    }

    protected void onStatusUpdate(LockStatus status) {
    }

    public void unlock() {
        setLockState(false);
    }

    public void lockable() {
        setLockState(true);
    }

    @Override
    protected void requestCurrentStatus() {
        if (lastLockStatus != null) {
            onStatusUpdate(lastLockStatus);
        }
    }

    @Override
    protected void initialize(BluetoothGatt gatt) {
        // The subscription is queued before the trigger write, so a status sent in reply to the
        // trigger reaches interpretStatus.
        enqueue(gatt, new Notify(UUIDS.SERVICE, UUIDS.NOTIFY)
                .with(this::interpretStatus)
                .annotate("Listen for status updates"));
        //noinspection SpellCheckingInspection
        enqueue(gatt, new Write(UUIDS.SERVICE, UUIDS.READ_TRIGGER, new byte[] {0, -63})
                .annotate("Trigger status update (device only)"));
        // The read result goes through the same decoder as the notifications.
        enqueue(gatt, new Read(UUIDS.SERVICE, UUIDS.WRITE)
                .with(this::interpretStatus)
                .annotate("Read initial status"));
        // Queued last; its handler calls connectionReady.
        enqueue(gatt, new Eventually().with((g, v) -> connectionReady(g)));
    }

    @Override
    protected void clear() {
        lastLockStatus = null;
        super.clear();
    }

    private void interpretStatus(BluetoothGatt gatt, byte[] value) {
        // A status frame needs at least four bytes and the same two leading bytes as the trigger
        // write; anything else is dropped.
        if (value.length < 4) {
            return; // ignore invalid status updates
        }
        if (value[0] != 0) return;
        //noinspection SpellCheckingInspection
        if (value[1] != -63) return;

        // Bytes 2 and 3 choose the state. {0,-63,1,0} gives LOCKABLE, {0,-63,0,0} gives UNLOCKED,
        // and {0,-63,x,1} gives LOCKED. Any other byte 3 leaves status null, so nothing is cached
        // or reported.
        boolean flag1 = value[2] == 1;
        boolean flag2 = value[3] == 0;
        boolean flag3 = value[3] == 1;
        LockStatus status = null;
        if (flag1 && flag2) {
            status = LockStatus.LOCKABLE;
        } else if (flag2) {
            status = LockStatus.UNLOCKED;
        } else if (flag3) {
            status = LockStatus.LOCKED;
        }

        if (status != null) {
            lastLockStatus = status;
            onStatusUpdate(status);
        }
    }

    private void setLockState(boolean lockState) {
        String command = (lockState ? "3FD101" : "3FD100") + deviceSecret;

        // The whole hex string is parsed as one number, and its big-endian two's-complement bytes
        // become the payload.
        final byte[] commandBytes = new BigInteger(command, 16).toByteArray();
        enqueue(new Write(UUIDS.SERVICE, UUIDS.WRITE, commandBytes).annotate("Write lock command"));
    }
}
