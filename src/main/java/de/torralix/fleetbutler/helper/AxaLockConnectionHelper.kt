/*
 * Connects to an AXA Bluetooth bike lock and drives it through a GattCallback built from the
 * lock's stored secret. startConnecting builds that callback once and then starts a low-latency
 * BLE scan. The scan callback matches the lock by MAC address, stops scanning and, 500 ms later on
 * the main thread, calls connectGatt with that same GattCallback. Connection and lock reports from
 * the callback are posted to the main thread and turned into the base class's ConnectionStatus and
 * BikeLockState. openCar and closeCar reach the lock only once a callback exists; before that they
 * only call the base class.
 */
package de.torralix.fleetbutler.helper

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import de.alrilor.devices.ble.axa.GattCallback
import de.alrilor.devices.ble.axa.GattCallback.LockStatus
import de.alrilor.devices.common.ConnectionState
import de.torralix.fleetbutler_sdk.models.AxaLockData

/** Bluetooth bike lock of the AXA kind. */
class AxaLockConnectionHelper(context: Context, axaLockData: AxaLockData) : BluetoothLockConnectionHelper(context) {
    private val mDeviceData: AxaLockData = axaLockData
    /**
     * Built on the first startConnecting that has a secret and an address, then kept, so later
     * calls reuse the same secret and link; null until then.
     */
    private var mGattCallback: GattCallback? = null
    /**
     * Set by the first matching scan result so that further results for the same address do not
     * schedule a second connectGatt; reset whenever a scan starts.
     */
    private var deviceIsFound = false

    override fun startConnecting() {
        super.startConnecting()
        // The secret is fixed when the callback is built, and the lock is found by its address;
        // without both there is nothing to connect with, so scanning is skipped.
        if (mGattCallback == null) {
            val deviceSecret = mDeviceData.deviceSecret
            if (deviceSecret == null || mDeviceData.macAddress == null) {
                log("Could not create a new GattCallback since deviceSecret or macAddress is null")
                return
            }
            log("--- A NEW GATT CALLBACK IS CREATED! ---")
            mGattCallback = object : GattCallback(deviceSecret) {
                override fun log(message: String) {
                    this@AxaLockConnectionHelper.log(message)
                }

                override fun onConnectionStateChanged(state: ConnectionState) {
                    // GATT callbacks arrive on a Binder thread; state updates are posted to the
                    // main thread.
                    Handler(Looper.getMainLooper()).post {
                        when (state) {
                            ConnectionState.CONNECTED -> setConnected(ConnectionStatus.CONNECTED)
                            ConnectionState.DISCONNECTED -> setConnected(ConnectionStatus.DISCONNECTED)
                            ConnectionState.CONNECTING -> setConnected(ConnectionStatus.CONNECTING)
                            // These two states change nothing, so the last status that was set
                            // stays in place until CONNECTED, DISCONNECTED or CONNECTING arrives.
                            ConnectionState.INITIALIZING, ConnectionState.PENDING -> {}
                        }
                    }
                }

                override fun onStatusUpdate(status: LockStatus) {
                    Handler(Looper.getMainLooper()).post {
                        // Each LockStatus maps one to one onto a BikeLockState; the when is used
                        // as an expression, so it must cover every LockStatus value to compile.
                        updateLockState(
                            when (status) {
                                LockStatus.LOCKED -> BikeLockState.LOCKED
                                LockStatus.UNLOCKED -> BikeLockState.UNLOCKED
                                LockStatus.LOCKABLE -> BikeLockState.LOCKABLE
                            }
                        )
                    }
                }
            }
        }
        // Runs on every call, also when the callback already existed, so a repeated call starts a
        // fresh scan with deviceIsFound reset.
        scanForDevice()
    }

    /**
     * The base class is told first, then the scan stops, then the GATT link is closed through the
     * callback; with no callback yet, only the scan is stopped.
     */
    override fun disconnect() {
        super.disconnect()
        stopScan()
        mGattCallback?.disconnect()
    }

    /**
     * Synchronized on the helper, so an open and a close cannot interleave their base-class and
     * lock calls.
     */
    @Synchronized
    override fun openCar(context: Context) {
        super.openCar(context)
        mGattCallback?.unlock()
    }

    @Synchronized
    override fun closeCar(context: Context, closeFinally: Boolean) {
        super.closeCar(context, closeFinally)
        // Closing sends lockable rather than a lock command; closeFinally is passed only to the
        // base class.
        mGattCallback?.lockable()
    }

    private fun scanForDevice() {
        log("Start scanning...")
        deviceIsFound = false
        // No scan filter is given, so every nearby device is reported and the match happens in
        // onScanResult; a null adapter or scanner skips the scan without notice.
        val scanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        mBluetoothAdapter?.bluetoothLeScanner?.startScan(null, scanSettings, mScanCallback)
    }

    private fun stopScan() {
        mBluetoothAdapter?.bluetoothLeScanner?.stopScan(mScanCallback)
    }

    /**
     * The same callback instance must be passed to stopScan, so it is held in one field.
     */
    private val mScanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            result?.device?.let { device ->
                if (device.address.equals(mDeviceData.macAddress, ignoreCase = true) && !deviceIsFound) {
                    deviceIsFound = true
                    log("Device found")
                    stopScan()
                    // The connect is posted to the main thread, so it never runs inside the scan
                    // callback.
                    Handler(Looper.getMainLooper()).postDelayed({
                        // autoConnect false asks for a direct connection, and TRANSPORT_LE forces
                        // Bluetooth LE; the GattCallback is passed here as the GATT callback for
                        // this link.
                        device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
                    }, 500)
                }
            }
        }
    }
}
