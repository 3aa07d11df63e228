/*
 * Wraps one BLESSED BluetoothCentralManager as a process-wide singleton that scans for peripherals
 * advertising a service, connects to or disconnects from them by address, and reads or writes
 * characteristics for a Car. Events from the central manager (adapter state, discovery, failed
 * connections, disconnects) and from connected peripherals (service discovery, notification state,
 * writes, value updates) are logged and then passed to the registered listeners. Every peripheral
 * seen in a scan is kept in one set, and connect and findPeripheral search only that set, so a
 * scan must find a peripheral before it can be connected or used. A connection is reported to
 * listeners only after its services have been discovered.
 */
package ch.landerel.ccorebtlib.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import ch.landerel.ccorebtlib.CAppLibError
import ch.landerel.ccorebtlib.bluetooth.BLEConfig.CCoreUUID
import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.utils.Converter
import ch.landerel.ccorebtlib.utils.Logger
import com.welie.blessed.BluetoothCentralManager
import com.welie.blessed.BluetoothCentralManagerCallback
import com.welie.blessed.BluetoothPeripheral
import com.welie.blessed.BluetoothPeripheralCallback
import com.welie.blessed.ConnectionPriority
import com.welie.blessed.GattStatus
import com.welie.blessed.HciStatus
import com.welie.blessed.WriteType
import java.util.UUID

/**
 * Created only through getInstance, which passes the application context, so the handler does not
 * hold an Activity context.
 */
internal class BluetoothHandler(internal var context: Context) {

    /**
     * SCANNING is set only by startScan and turned back into ACTIVE only by stopScanning; adapter
     * changes replace it with whatever the adapter reports.
     */
    enum class State {
        UNKNOWN,
        INACTIVE,
        ACTIVE,
        SCANNING
    }

    companion object {
        private var sharedInstance: BluetoothHandler? = null
        /**
         * Builds the instance on the first call only; later calls return it and ignore their
         * context argument.
         */
        fun getInstance(context: Context): BluetoothHandler {
            sharedInstance ?: {
                sharedInstance = BluetoothHandler(context.applicationContext)
            }.invoke()
            return sharedInstance!!
        }
    }

    /**
     * Single receiver for discoveries and scan failures; while it is null those events are
     * dropped.
     */
    internal var scanListener: BluetoothHandlerScanListener? = null

    /**
     * Holds at most one listener per bluetoothHandlerReceiverKey, because register refuses
     * duplicates.
     */
    private val listeners: MutableList<BluetoothHandlerListener> = mutableListOf()
    /**
     * Holds at most one listener per sessionKey; each of them receives the events of every
     * peripheral.
     */
    private val connectionListeners: MutableList<BluetoothHandlerConnectionListener> =
        mutableListOf()
    /**
     * Grows with every discovery and nothing in this class removes entries; being a set, a
     * peripheral seen again is not stored twice.
     */
    private val peripherals: MutableSet<BluetoothPeripheral> = mutableSetOf()

    /**
     * The setter notifies every state listener on each assignment, even when the value is
     * unchanged, and passes the new value.
     */
    internal var bluetoothState: State = State.UNKNOWN
        set(value) {
            field = value
            listeners.forEach { it.bluetoothDidUpdateState(bluetoothState) }
        }
    /**
     * Stays null when the device has no default Bluetooth adapter; each use goes through a safe
     * call, so connecting, scanning and disconnecting then do nothing.
     */
    private var centralManager: BluetoothCentralManager? = null

    init {
        val bluetoothCentralManagerCallback = object : BluetoothCentralManagerCallback() {
            override fun onConnectedPeripheral(peripheral: BluetoothPeripheral) {
                Logger.getInstance(context).debug("", "Central manager did connect peripheral.")
            }

            // A failed connection is reported through didDisconnect with its HCI status, so
            // listeners handle failure and loss of a connection in the same method.
            override fun onConnectionFailed(peripheral: BluetoothPeripheral, status: HciStatus) {
                Logger.getInstance(context).error(
                    "",
                    "Central manager did fail to connect peripheral ${peripheral.address}, status: $status."
                )
                connectionListeners.forEach {
                    it.didDisconnect(
                        peripheral,
                        status
                    )
                }
            }

            override fun onDisconnectedPeripheral(
                peripheral: BluetoothPeripheral,
                status: HciStatus
            ) {
                Logger.getInstance(context).debug(
                    "",
                    "Central manager did disconnect peripheral ${peripheral.address} with status $status."
                )
                connectionListeners.forEach {
                    it.didDisconnect(
                        peripheral,
                        status
                    )
                }
            }

            override fun onBluetoothAdapterStateChanged(state: Int) {
                super.onBluetoothAdapterStateChanged(state)
                Logger.getInstance(context).info("", "Bluetooth adapter state changed: $state")
                // Transitional adapter states such as STATE_TURNING_ON fall into the else branch
                // and give UNKNOWN.
                when (state) {
                    BluetoothAdapter.STATE_OFF -> bluetoothState = State.INACTIVE
                    BluetoothAdapter.STATE_ON -> bluetoothState = State.ACTIVE
                    else -> bluetoothState = State.UNKNOWN
                }
            }

            override fun onDiscoveredPeripheral(
                peripheral: BluetoothPeripheral,
                scanResult: ScanResult
            ) {
                super.onDiscoveredPeripheral(peripheral, scanResult)
                // The peripheral is stored before the scan record is checked, so it can be
                // connected even when the scan listener never heard of it.
                peripherals.add(peripheral)
                scanResult.scanRecord?.let {
                    scanListener?.onDiscover(peripheral, it, scanResult.rssi)
                    // Returns from onDiscoveredPeripheral, skipping the error log below once the
                    // listener has been told.
                    return
                }
                Logger.getInstance(context)
                    .error(
                        "",
                        "Discovered peripheral ${peripheral.name} did not provide scan record. Peripheral ignored."
                    )
            }
        }
        Logger.getInstance(context).debug("BluetoothHandler", "Starting Bluetooth CentralManager.")
        // Without a default adapter no central manager is made and the state starts as INACTIVE.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            centralManager = BluetoothCentralManager(
                context,
                bluetoothCentralManagerCallback,
                Handler(Looper.getMainLooper())
            )
            // The starting state reflects only whether Bluetooth is on at the moment the singleton
            // is created.
            bluetoothState = if (centralManager!!.isBluetoothEnabled) {
                State.ACTIVE
            } else {
                State.INACTIVE
            }
        } else {
            bluetoothState = State.INACTIVE
        }
    }

    /**
     * Attached to every peripheral by connect; everything it receives goes to the connection
     * listeners.
     */
    private val peripheralCallback = object : BluetoothPeripheralCallback() {
        override fun onServicesDiscovered(peripheral: BluetoothPeripheral) {
            peripheral.services.let {
                // With no services the method returns before didConnect, so listeners are not told
                // about this connection and it is not cancelled here.
                if (it.size == 0) {
                    Logger.getInstance(context)
                        .error("", "Services for peripheral $peripheral not available.")
                    return
                }
                Logger.getInstance(context).debug(
                    "",
                    "Peripheral did discover ${it.size} services for peripheral ${peripheral.address}."
                )
                // Asks for a 185-byte MTU and high connection priority before listeners hear of
                // the connection.
                peripheral.requestMtu(185)
                peripheral.requestConnectionPriority(ConnectionPriority.HIGH)
                // Characteristics of each service are fetched but not used further.
                it.flatMap { nextService -> nextService.characteristics }.forEach {}
                // didConnect is sent from here rather than from onConnectedPeripheral, which only
                // logs, so listeners only see a peripheral whose services are known.
                connectionListeners.forEach {
                    it.didConnect(
                        peripheral
                    )
                }
            }
        }

        // Listeners are called whatever the GattStatus is; the status is not passed on.
        override fun onNotificationStateUpdate(
            peripheral: BluetoothPeripheral,
            characteristic: BluetoothGattCharacteristic,
            status: GattStatus
        ) {
            Logger.getInstance(context).debug(
                "",
                "Peripheral did update notification state for characteristic ${CCoreUUID.readableName(
                    characteristic
                )}."
            )
            connectionListeners.forEach {
                it.didUpdateNotificationState(
                    characteristic,
                    peripheral
                )
            }
        }

        // Confirms writes started by writeValueToCar; the value passed on is the one reported by
        // the peripheral callback.
        override fun onCharacteristicWrite(
            peripheral: BluetoothPeripheral,
            value: ByteArray,
            characteristic: BluetoothGattCharacteristic,
            status: GattStatus
        ) {
            Logger.getInstance(context).debug(
                "",
                "Peripheral did write value for characteristic ${CCoreUUID.readableName(
                    characteristic
                )}: ${Converter.bytesToHex(value)}."
            )
            connectionListeners.forEach {
                it.peripheralDidWriteValue(
                    peripheral,
                    characteristic,
                    value
                )
            }
        }

        // BLESSED calls this both for read results from readValueForCar and for incoming
        // notifications, so listeners receive both through peripheralDidUpdateValue.
        override fun onCharacteristicUpdate(
            peripheral: BluetoothPeripheral,
            value: ByteArray,
            characteristic: BluetoothGattCharacteristic,
            status: GattStatus
        ) {
            Logger.getInstance(context).debug(
                "",
                "Peripheral did update value for characteristic ${CCoreUUID.readableName(
                    characteristic
                )}: ${Converter.bytesToHex(value)}."
            )
            connectionListeners.forEach {
                it.peripheralDidUpdateValue(
                    peripheral,
                    characteristic,
                    value
                )
            }
        }
    }

    // PUBLIC METHODS
    fun register(listener: BluetoothHandlerListener) {
        Logger.getInstance(context).debug("BluetoothHandler", "Register Bluetooth handler listener.")
        // If the key is already registered, the existing listener is kept and the new one is
        // dropped with a warning.
        if (listeners.filter { it.bluetoothHandlerReceiverKey == listener.bluetoothHandlerReceiverKey }.count() > 0) {
            Logger.getInstance(context).warn(
                "BluetoothHandler",
                "Newly registered bluetooth handler listener key already exists in the registered listeners."
            )
            return
        }
        listeners.add(listener)
    }

    fun unregister(listener: BluetoothHandlerListener) {
        Logger.getInstance(context).debug(
            "BluetoothHandler",
            "Unregister Bluetooth handler listener with key ${listener.bluetoothHandlerReceiverKey}."
        )
        // Matching is by key, not by identity, so any listener object with the same key removes
        // the registered one.
        listeners.removeAll {
            it.bluetoothHandlerReceiverKey == listener.bluetoothHandlerReceiverKey
        }
    }

    fun registerConnectionListener(listener: BluetoothHandlerConnectionListener) {
        Logger.getInstance(context).d(
            "BluetoothHandler",
            "Register Bluetooth connection listener with key ${listener.sessionKey}."
        )
        // Same rule as register: the first listener with a sessionKey wins and later ones are
        // ignored.
        if (connectionListeners.filter { it.sessionKey == listener.sessionKey }
                .count() > 0) {
            Logger.getInstance(context).warn(
                "BluetoothHandler",
                "Newly registered bluetooth connection handler listener key already exists in the registered connection delegate."
            )
            return
        }
        connectionListeners.add(listener)
    }

    fun unregisterConnectionListener(listener: BluetoothHandlerConnectionListener) {
        Logger.getInstance(context).debug(
            "BluetoothHandler",
            "Unregister Bluetooth connection listener with key ${listener.sessionKey}."
        )
        // Removes by sessionKey, so passing a different object with the same key also unregisters.
        connectionListeners.removeAll {
            it.sessionKey == listener.sessionKey
        }
    }

    // INTERNAL METHODS
    internal fun connect(address: String) {
        // An address not found by an earlier scan is ignored without a log. With no central
        // manager, contains yields null, which does not equal false, so nothing is attempted; an
        // already connected peripheral is not connected again.
        peripherals.firstOrNull { it.address == address }?.let {
            if (centralManager?.connectedPeripherals?.contains(it) == false) {
                centralManager?.connectPeripheral(it, peripheralCallback)
            }
        }
    }

    internal fun disconnect(address: String) {
        // Searches the manager's connected peripherals, not the discovered set, so only a live
        // connection can be cancelled.
        val peripheral = centralManager?.connectedPeripherals?.firstOrNull { it.address == address }
        if (peripheral == null) {
            Logger.getInstance(context).warn(
                "BluetoothHandler",
                "Cannot disconnect from $address, peripheral not connected or not found."
            )
            return
        }
        Logger.getInstance(context).debug(
            "BluetoothHandler",
            "Cancel connection from peripheral ${peripheral.address}."
        )
        // The outcome arrives later through onDisconnectedPeripheral, which passes didDisconnect
        // to the connection listeners.
        centralManager?.cancelConnection(peripheral)
    }

    internal fun startScan(service: UUID) {
        Logger.getInstance(context).debug("BluetoothHandler", "Start scanning for service $service.")
        // Also catches a missing central manager, because null != true; the state stays as it is.
        if (centralManager?.isBluetoothEnabled != true) {
            scanListener?.onScanningFailed(CAppLibError.BLUETOOTH_UNAVAILABLE)
            return
        }
        try {
            centralManager?.scanForPeripheralsWithServices(arrayOf(service))
        }
        catch(e: SecurityException) {
            // A SecurityException from the scan is reported as GPS_UNAVAILABLE and leaves the
            // state unchanged.
            scanListener?.onScanningFailed(CAppLibError.GPS_UNAVAILABLE)
            return
        }
        // Set only after the scan call returned without throwing.
        bluetoothState = State.SCANNING
    }

    internal fun stopScanning() {
        Logger.getInstance(context).debug("BluetoothHandler", "Stop scanning for peripherals.")
        centralManager?.stopScan()
        // Only SCANNING is turned back into ACTIVE; if the adapter went off during the scan,
        // INACTIVE is kept.
        if (bluetoothState == State.SCANNING) {
            bluetoothState = State.ACTIVE
        }
    }

    internal fun writeValueToCar(car: Car, value: ByteArray, characteristic: BluetoothGattCharacteristic) {
        // Without a matching peripheral the write is skipped; findPeripheral has already logged
        // the error.
        val peripheral = findPeripheral(car) ?: return
        // Uses WITH_RESPONSE, so completion is reported through onCharacteristicWrite.
        peripheral.writeCharacteristic(
            characteristic,
            value,
            WriteType.WITH_RESPONSE
        )
    }

    internal fun readValueForCar(car: Car, characteristic: BluetoothGattCharacteristic) {
        val peripheral = findPeripheral(car) ?: return
        // The value comes back asynchronously through onCharacteristicUpdate and
        // peripheralDidUpdateValue.
        peripheral.readCharacteristic(characteristic)
    }

    private fun findPeripheral(car: Car): BluetoothPeripheral? {
        // Matching relies on Car.equals accepting a BluetoothPeripheral and returns the first
        // match from the discovered set, or null after logging.
        return peripherals.firstOrNull { car.equals(it) }.also {
            if (it == null) {
                Logger.getInstance(context)
                    .error("BluetoothHandler", "Peripheral for car $car not found.")
            }
        }
    }
}
