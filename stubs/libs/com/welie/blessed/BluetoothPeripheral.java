// Stand-in for the BLE library blessed (com.welie.blessed): one remote device over android.bluetooth.BluetoothGatt,
// with GATT operations queued one at a time and their results handed to a BluetoothPeripheralCallback.
package com.welie.blessed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

public class BluetoothPeripheral {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final BluetoothDevice device;
    private final Handler handler;
    private final BluetoothCentralManager manager;
    private final ArrayDeque<BooleanSupplier> queue = new ArrayDeque<>();
    private boolean busy;
    private BluetoothPeripheralCallback callback;
    private BluetoothGatt gatt;
    boolean connected;

    BluetoothPeripheral(Context context, BluetoothDevice device, Handler handler, BluetoothCentralManager manager) {
        this.context = context;
        this.device = device;
        this.handler = handler;
        this.manager = manager;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }

    public List<BluetoothGattService> getServices() {
        return gatt == null ? Collections.emptyList() : gatt.getServices();
    }

    /**
     * The MTU result reaches no callback here, whereas blessed reports it through onMtuChanged;
     * the reply only advances the queue.
     */
    public void requestMtu(int mtu) {
        enqueue(() -> gatt.requestMtu(mtu));
    }

    public boolean requestConnectionPriority(ConnectionPriority priority) {
        return gatt != null && gatt.requestConnectionPriority(priority.value);
    }

    /**
     * This returns nothing and queues even when not connected, whereas blessed returns false then.
     * A command that finds no GATT when its turn comes is dropped without a callback.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        enqueue(() -> gatt.readCharacteristic(characteristic));
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, WriteType writeType) {
        byte[] copy = value.clone();
        enqueue(() -> {
            characteristic.setWriteType(writeType.writeType);
            characteristic.setValue(copy);
            return gatt.writeCharacteristic(characteristic);
        });
    }

    public void setNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        enqueue(() -> {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
            if (!gatt.setCharacteristicNotification(characteristic, enable) || descriptor == null) return false;
            // This always writes the notification value, even for a characteristic that only
            // indicates; blessed picks the indication value from the characteristic's properties.
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        });
    }

    void connect(BluetoothPeripheralCallback callback) {
        this.callback = callback;
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    void cancelConnection() {
        if (gatt != null) gatt.disconnect();
    }

    private void enqueue(BooleanSupplier command) {
        synchronized (queue) {
            queue.add(command);
        }
        handler.post(this::next);
    }

    private void next() {
        BooleanSupplier command;
        synchronized (queue) {
            if (busy || queue.isEmpty()) return;
            command = queue.poll();
            busy = true;
        }
        // A command that can't be issued gets no GATT callback, so the queue moves on at once.
        if (gatt == null || !command.getAsBoolean()) completed();
    }

    private void completed() {
        synchronized (queue) {
            busy = false;
        }
        handler.post(this::next);
    }

    private static byte[] orEmpty(byte[] value) {
        return value == null ? new byte[0] : value;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    connected = true;
                    // The peripheral is reported as connected before service discovery. Blessed
                    // reports the connection only once services are discovered.
                    manager.callback.onConnectedPeripheral(BluetoothPeripheral.this);
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    boolean wasConnected = connected;
                    connected = false;
                    g.close();
                    gatt = null;
                    synchronized (queue) {
                        queue.clear();
                        busy = false;
                    }
                    if (wasConnected) {
                        manager.callback.onDisconnectedPeripheral(BluetoothPeripheral.this, HciStatus.fromValue(status));
                    } else {
                        manager.callback.onConnectionFailed(BluetoothPeripheral.this, HciStatus.fromValue(status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> callback.onServicesDiscovered(BluetoothPeripheral.this));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            completed();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> callback.onNotificationStateUpdate(BluetoothPeripheral.this, descriptor.getCharacteristic(), GattStatus.fromValue(status)));
            completed();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = orEmpty(characteristic.getValue());
            handler.post(() -> callback.onCharacteristicWrite(BluetoothPeripheral.this, value, characteristic, GattStatus.fromValue(status)));
            completed();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            onCharacteristicRead(g, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            handler.post(() -> callback.onCharacteristicUpdate(BluetoothPeripheral.this, orEmpty(value), characteristic, GattStatus.fromValue(status)));
            completed();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            handler.post(() -> callback.onCharacteristicUpdate(BluetoothPeripheral.this, orEmpty(value), characteristic, GattStatus.SUCCESS));
        }
    };
}
