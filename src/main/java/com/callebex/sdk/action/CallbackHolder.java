/*
 * Turns Android's GATT callbacks into events for the owning BleManager. Each callback reduces its
 * arguments to an event id and a byte payload. It stores the payload in the owner's payload field
 * and posts a DispatchRunnable carrying only this holder and the id to the owner's handler. The
 * owner's handler runs the dispatch there.
 */
package com.callebex.sdk.action;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

/**
 * The GATT callback of a {@link BleManager}: keeps what arrived as the owner's payload and posts it to the
 * owner's dispatcher on the main thread under the id of what happened.
 */
final class CallbackHolder extends BluetoothGattCallback {
    final BleManager owner;

    CallbackHolder(BleManager owner) {
        this.owner = owner;
    }

    /**
     * The payload is written to the owner before posting, because the runnable carries no payload
     * and must read it from the owner when it runs.
     */
    private void post(int id, byte[] payload) {
        owner.payload = payload;
        owner.handler.post(new DispatchRunnable(this, id));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // A connection counts as CONNECTED only with both the connected state and GATT_SUCCESS.
        // For example, a connected state with status 8 posts DISCONNECTED. The status is sent cut
        // to one byte.
        post(newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS
                ? BleManager.CONNECTED : BleManager.DISCONNECTED, new byte[]{(byte) status});
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        post(BleManager.SERVICES, new byte[]{(byte) status});
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
        // Notifications are routed by the characteristic's UUID through owner.idOf, with the value
        // as the characteristic holds it.
        post(owner.idOf(c.getUuid()), c.getValue());
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
        // A failed read posts FAILED but still carries the characteristic's current value.
        post(status == BluetoothGatt.GATT_SUCCESS ? owner.idOf(c.getUuid()) : BleManager.FAILED, c.getValue());
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
        // A successful write sends the characteristic's UUID string as bytes in the default
        // charset, so the receiver can tell which write finished.
        post(status == BluetoothGatt.GATT_SUCCESS ? BleManager.WRITTEN : BleManager.FAILED, c.getUuid().toString().getBytes());
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
        // Descriptor writes share the WRITTEN and FAILED ids with characteristic writes; only
        // their empty payload sets them apart.
        post(status == BluetoothGatt.GATT_SUCCESS ? BleManager.WRITTEN : BleManager.FAILED, new byte[0]);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // RSSI is cast to a byte, so a value such as -70 dBm survives as the signed byte -70.
        post(BleManager.RSSI, new byte[]{(byte) rssi, (byte) status});
    }
}
