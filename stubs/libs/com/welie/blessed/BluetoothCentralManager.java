// Stand-in for the BLE library blessed (com.welie.blessed): scans and connects over android.bluetooth
// (BluetoothAdapter, BluetoothLeScanner) and reports to a BluetoothCentralManagerCallback on the given handler.
package com.welie.blessed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothCentralManager {
    private final Context context;
    final BluetoothCentralManagerCallback callback;
    private final Handler handler;
    private final BluetoothAdapter adapter;
    private final Map<String, BluetoothPeripheral> peripherals = new HashMap<>();

    /**
     * Scan failures are not reported, since onScanFailed is not overridden; blessed passes them to
     * its callback's onScanFailed.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handler.post(() -> callback.onDiscoveredPeripheral(peripheralFor(result), result));
        }
    };

    public BluetoothCentralManager(Context context, BluetoothCentralManagerCallback callback, Handler handler) {
        this.context = context;
        this.callback = callback;
        this.handler = handler;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                callback.onBluetoothAdapterStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public void scanForPeripheralsWithServices(UUID[] serviceUUIDs) {
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) return;
        List<ScanFilter> filters = new ArrayList<>();
        for (UUID uuid : serviceUUIDs) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(filters, settings, scanCallback);
    }

    public void stopScan() {
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(scanCallback);
    }

    /**
     * Nothing checks whether the peripheral is already connecting or connected, so a second call
     * opens another GATT. In that case blessed ignores the call.
     */
    public void connectPeripheral(BluetoothPeripheral peripheral, BluetoothPeripheralCallback peripheralCallback) {
        peripheral.connect(peripheralCallback);
    }

    public void cancelConnection(BluetoothPeripheral peripheral) {
        peripheral.cancelConnection();
    }

    public List<BluetoothPeripheral> getConnectedPeripherals() {
        List<BluetoothPeripheral> connected = new ArrayList<>();
        synchronized (peripherals) {
            for (BluetoothPeripheral peripheral : peripherals.values()) {
                if (peripheral.connected) connected.add(peripheral);
            }
        }
        return connected;
    }

    private BluetoothPeripheral peripheralFor(ScanResult result) {
        synchronized (peripherals) {
            BluetoothPeripheral peripheral = peripherals.get(result.getDevice().getAddress());
            if (peripheral == null) {
                peripheral = new BluetoothPeripheral(context, result.getDevice(), handler, this);
                peripherals.put(result.getDevice().getAddress(), peripheral);
            }
            return peripheral;
        }
    }
}
