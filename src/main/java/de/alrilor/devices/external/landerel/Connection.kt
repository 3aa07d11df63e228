/*
 * Drives one vehicle session through the library's BluetoothHandler. connect registers listeners
 * and scans for the CCore service, and the first usable discovery becomes car and is connected.
 * didConnect then subscribes to commands from the car and reads three status characteristics whose
 * values feed a Session, and sessionCompleted either moves to CONNECTED or tears the link down.
 * From then on, send and requestState write framed messages, and received turns replies into
 * errors, refreshes or Status objects. close resets all fields and fails any pending reads.
 */
package de.alrilor.devices.external.landerel

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.ScanRecord
import android.content.Context
import android.content.Intent
import ch.landerel.ccorebtlib.CAppLibError
import ch.landerel.ccorebtlib.bluetooth.BLEConfig.CCoreUUID
import ch.landerel.ccorebtlib.bluetooth.BluetoothHandler
import ch.landerel.ccorebtlib.bluetooth.BluetoothHandlerConnectionListener
import ch.landerel.ccorebtlib.bluetooth.BluetoothHandlerScanListener
import ch.landerel.ccorebtlib.bluetooth.CcoreBtStatusHandler
import ch.landerel.ccorebtlib.bluetooth.CommandFromCarReadyHandler
import ch.landerel.ccorebtlib.bluetooth.CommandToCarReadyHandler
import ch.landerel.ccorebtlib.bluetooth.ScanDiscovery
import ch.landerel.ccorebtlib.bluetooth.Session
import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.internal.CarIdentifier
import ch.landerel.ccorebtlib.messaging.MessageDecoder
import ch.landerel.ccorebtlib.messaging.MessageHeader
import ch.landerel.ccorebtlib.messaging.MessageNotification
import ch.landerel.ccorebtlib.messaging.MessageRemoteFunction
import ch.landerel.ccorebtlib.messaging.MessageRemoteFunctionAnswer
import ch.landerel.ccorebtlib.messaging.MessageType
import ch.landerel.ccorebtlib.messaging.MessageVehicleDataResponse
import ch.landerel.ccorebtlib.utils.Converter
import ch.landerel.ccorebtlib.utils.Logger
import com.welie.blessed.BluetoothPeripheral
import com.welie.blessed.HciStatus
import de.alrilor.devices.ble.cloudboxx.states.LockedUnlocked
import de.alrilor.devices.ble.cloudboxx.states.OffOn
import de.alrilor.devices.common.BleErrorReason
import de.alrilor.devices.common.ConnectionState
import de.alrilor.devices.external.landerel.states.Status
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The connection to the Landerel CCore of a reservation, over ch.landerel.ccorebtlib: scans for a
 * CCore, connects, waits until its session reports ready, then sends remote functions (unlock,
 * lock) and vehicle data requests, each signed with the application secret, and reports the answers.
 */
open class Connection(
    private val applicationSecret: String,
    private val userId: String,
    private val reservationId: String
) {
    /**
     * Null until connect reaches the Bluetooth check, and disconnect does nothing while it is
     * null. close never clears it.
     */
    private var handler: BluetoothHandler? = null
    /**
     * The discovered vehicle, non-null from discovery until close. It guards against further
     * discoveries and is the target of every write.
     */
    private var car: Car? = null
    /**
     * Set only in didConnect. characteristic searches its services, so any lookup before then
     * finds nothing.
     */
    private var peripheral: BluetoothPeripheral? = null
    /**
     * The readiness tracker of the current link. It is replaced on each didConnect and nulled by
     * close, so results from an older session are dropped by identity.
     */
    private var session: Session? = null
    private var state = ConnectionState.DISCONNECTED
    /**
     * The last header index sent. header increments it first, so the first message carries 1.
     */
    private var messageIndex = 0
    /**
     * Starts at a random int, so request ids differ between connections. It is incremented before
     * use and wraps from Int.MAX_VALUE to Int.MIN_VALUE.
     */
    private var requestCounter = SecureRandom().nextInt()
    /**
     * Listeners of vehicle data requests, keyed by the hex of their request id. A null value marks
     * a refresh started by the connection itself, whose answer goes only to onStatusUpdate.
     */
    private val pendingReads = mutableMapOf<String, ReadStatusListener?>()

    open fun log(message: String) {}

    /**
     * changeState calls this hook after updating the field, so an override already sees the new
     * state.
     */
    open fun onConnectionStateChanged(state: ConnectionState) {}

    open fun onStatusUpdate(status: Status) {}

    open fun onFailedToLoadReservation() {}

    open fun onBleError(error: BleErrorReason) {}

    /**
     * Starts only from DISCONNECTED. A reservation id that is not an integer fails here, because
     * send later converts it with toInt.
     */
    fun connect(context: Context, isByPassingBleReadiness: Boolean) {
        if (state != ConnectionState.DISCONNECTED) {
            log("Landerel connection already $state")
            return
        }
        if (reservationId.toIntOrNull() == null) {
            log("Landerel reservation $reservationId is not valid")
            onFailedToLoadReservation()
            return
        }
        val bluetoothHandler = BluetoothHandler.getInstance(context)
        handler = bluetoothHandler
        // The bypass flag skips only this Bluetooth-off check. DISCONNECTED is still reported, so
        // callers get a state callback either way.
        if (!isByPassingBleReadiness && bluetoothHandler.bluetoothState == BluetoothHandler.State.INACTIVE) {
            log("Landerel connection not started: Bluetooth is off")
            changeState(ConnectionState.DISCONNECTED)
            return
        }
        // PENDING covers the scan. Both listeners are set before startScan, so the first discovery
        // already reaches scanListener.
        changeState(ConnectionState.PENDING)
        bluetoothHandler.scanListener = scanListener
        bluetoothHandler.registerConnectionListener(connectionListener)
        bluetoothHandler.startScan(CCoreUUID.SERVICE.uuid)
    }

    fun disconnect() {
        val bluetoothHandler = handler ?: return
        // Only a running scan needs stopping. After discovery, the link is closed through car's
        // address instead.
        if (state == ConnectionState.PENDING) {
            bluetoothHandler.stopScanning()
        }
        car?.let { bluetoothHandler.disconnect(it.address) }
        // close runs immediately. The later didDisconnect then finds car null and is ignored.
        close()
    }

    fun unlock(context: Context) {
        send(MessageRemoteFunction.Function.UNLOCK)
    }

    fun lock(context: Context, closeFinally: Boolean) {
        send(if (closeFinally) MessageRemoteFunction.Function.LOCK_AND_LOGOUT else MessageRemoteFunction.Function.LOCK)
    }

    fun requestVehicleState(listener: ReadStatusListener) {
        requestState(listener)
    }

    /**
     * listener is null for refreshes the connection starts itself. When not CONNECTED, nothing is
     * written and only a real listener is told.
     */
    private fun requestState(listener: ReadStatusListener?) {
        if (state != ConnectionState.CONNECTED) {
            listener?.onReadStatusFailure("Not connected")
            return
        }
        val requestId = nextRequestId()
        // Registered before the write, so even an immediate response finds its listener.
        pendingReads[Converter.bytesToHex(requestId)] = listener
        write(header(MessageType.VEHICLE_DATA_REQUEST).encoded() + requestId)
    }

    /**
     * When not CONNECTED, the command is dropped with only a log line; nothing is queued for
     * later.
     */
    private fun send(function: MessageRemoteFunction.Function) {
        if (state != ConnectionState.CONNECTED) {
            log("Landerel connection not ready, $function not sent")
            return
        }
        val requestId = nextRequestId()
        // The reservation id as bytes, followed by the user id encoded as UTF-8.
        val parameters = Converter.intToBytes(reservationId.toInt()) + userId.toByteArray()
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(applicationSecret.toByteArray(), "HmacSHA256"))
        // The MAC covers the request id, function byte and parameters in that order, keyed with
        // the secret's UTF-8 bytes, and only the first 14 of its 32 bytes are sent. The same
        // request id and parameters also go into the message, so they must stay identical to what
        // was signed.
        val authentication = mac.doFinal(requestId + function.value.toByte() + parameters).copyOf(14)
        log("Sending $function")
        write(MessageRemoteFunction(header(MessageType.REMOTE_FUNCTION), requestId, function, authentication, parameters).encoded())
    }

    private fun write(value: ByteArray) {
        // Drops the message silently when no car is known, or with a log from characteristic when
        // the command characteristic is missing.
        val target = car ?: return
        val characteristic = characteristic(CCoreUUID.COMMAND_TO_CAR) ?: return
        handler?.writeValueToCar(target, value, characteristic)
    }

    private fun header(type: MessageType): MessageHeader {
        // car!! holds here because header is reached only in CONNECTED, which requires a
        // discovered car until close clears both.
        val identifier = car!!.identifier
        // Keeps the index in 15 bits. For example, (32767 + 1) and 0x7FFF is 0, so the message
        // after 32767 carries 0.
        messageIndex = (messageIndex + 1) and 0x7FFF
        return MessageHeader(type, messageIndex, identifier.organisationId.toString(), identifier.vehicleId.toString())
    }

    /**
     * Pre-increment, so the stored counter always equals the id last handed out.
     */
    private fun nextRequestId(): ByteArray = Converter.intToBytes(++requestCounter)

    private fun characteristic(uuid: CCoreUUID): BluetoothGattCharacteristic? {
        // Returns null before didConnect, when the CCore service is absent, or when the service
        // lacks this characteristic.
        val found = peripheral?.services?.firstOrNull { it.uuid == CCoreUUID.SERVICE.uuid }?.getCharacteristic(uuid.uuid)
        if (found == null) {
            log("Landerel characteristic $uuid not found")
        }
        return found
    }

    private fun changeState(newState: ConnectionState) {
        state = newState
        log("Landerel connection state: $newState")
        onConnectionStateChanged(newState)
    }

    private fun close() {
        handler?.let {
            it.unregisterConnectionListener(connectionListener)
            // Clears the scan listener only if it is still this connection's, so one set by
            // another user of the handler stays in place.
            if (it.scanListener === scanListener) {
                it.scanListener = null
            }
        }
        car = null
        peripheral = null
        session = null
        // Every waiting caller is failed before the map is cleared, so no listener is left without
        // an answer.
        pendingReads.values.forEach { it?.onReadStatusFailure("Disconnected") }
        pendingReads.clear()
        changeState(ConnectionState.DISCONNECTED)
    }

    private fun sessionCompleted(completed: Session) {
        // Ignores completions from a session that close or a newer didConnect has replaced.
        if (completed !== session) {
            return
        }
        if (completed.isReady) {
            changeState(ConnectionState.CONNECTED)
            // A refresh with no listener, so onStatusUpdate gets the state right after connecting.
            requestState(null)
        } else {
            log("Landerel CCore not ready: status ${completed.ccoreBtStatusOk}, from car ${completed.commandFromCarReady}, to car ${completed.commandToCarReady}")
            onBleError(BleErrorReason.INTERNAL_ERROR)
            // A CCore that reports not ready ends the connection. The three readiness flags are
            // logged for diagnosis.
            disconnect()
        }
    }

    private fun received(raw: ByteArray) {
        when (val message = MessageDecoder.decode(raw)) {
            is MessageNotification -> if (message.error.toInt() != 0) {
                log("Landerel notification error ${message.error}")
                onBleError(BleErrorReason.fromCode(message.error.toInt()))
            }
            is MessageRemoteFunctionAnswer -> {
                // The first answer parameter read as an unsigned byte, so 0xFF becomes 255 rather
                // than -1. It is null when there are no parameters.
                val result = message.parameters?.firstOrNull()?.toInt()?.and(0xFF)
                log("Landerel answer to ${message.function}: $result")
                when {
                    message.function == null || result == null -> onBleError(BleErrorReason.INTERNAL_ERROR)
                    // Success triggers a fresh state read, so the new lock state reaches
                    // onStatusUpdate.
                    result == 0 -> requestState(null)
                    else -> onBleError(BleErrorReason.fromCode(result))
                }
            }
            is MessageVehicleDataResponse -> {
                // Removing by request id answers each listener at most once. An unknown or
                // repeated id yields a null listener, and the status still reaches onStatusUpdate.
                val listener = pendingReads.remove(Converter.bytesToHex(message.requestId))
                val data = message.vehicleData
                if (data == null) {
                    listener?.onReadStatusFailure("Invalid vehicle data")
                } else {
                    val status = statusOf(data)
                    onStatusUpdate(status)
                    listener?.onReadStatusSuccess(status)
                }
            }
            else -> log("Landerel message ignored: ${Converter.bytesToHex(raw)}")
        }
    }

    /**
     * Vehicle data: byte 0 central lock, 1 ignition, 2 charging (as the CloudBoxx state bytes),
     * 3 fuel level in percent, 4-7 and 8-11 latitude and longitude (floats), 12-15 mileage and
     * 16-19 driven distance (unsigned, in tenths of a kilometre). Values past the end are null.
     */
    private fun statusOf(data: ByteArray): Status {
        // ByteBuffer reads big-endian by default, so bytes 00 00 30 39 at offset 12 give 12345,
        // which is a mileage of 1234.5.
        val buffer = ByteBuffer.wrap(data)
        // Masking to a Long keeps the value unsigned. For example, FF FF FF FF gives 4294967295
        // rather than -1 before the division by 10.
        fun tenths(offset: Int) = if (data.size >= offset + 4) (buffer.getInt(offset).toLong() and 0xFFFFFFFFL) / 10f else null
        // NaN and infinite coordinates become null, as does any field whose four bytes do not fit;
        // a 10-byte frame, for example, has no longitude.
        fun coordinate(offset: Int) = if (data.size >= offset + 4) buffer.getFloat(offset).takeIf { it.isFinite() } else null
        return Status(
            centralLock = data.getOrNull(0)?.let { LockedUnlocked.fromByte(it) },
            ignition = data.getOrNull(1)?.let { OffOn.fromByte(it) },
            charge = data.getOrNull(2)?.let { OffOn.fromByte(it) },
            fuelLevel = data.getOrNull(3)?.let { (it.toInt() and 0xFF).toFloat() },
            lat = coordinate(4),
            lng = coordinate(8),
            mileage = tenths(12),
            drivenDistance = tenths(16)
        )
    }

    private val scanListener = object : BluetoothHandlerScanListener {
        override fun onDiscover(peripheral: BluetoothPeripheral, scanRecord: ScanRecord, rssi: Int) {
            // Takes only the first usable advertisement while PENDING. Later results are ignored
            // once car is set or the state has moved on.
            if (state != ConnectionState.PENDING || car != null) {
                return
            }
            // Records that ScanDiscovery rejects with IllegalArgumentException are logged and
            // skipped, as are records without manufacturer data.
            val discovery = try {
                ScanDiscovery(peripheral.address, scanRecord.bytes)
            } catch (e: IllegalArgumentException) {
                log("Landerel scan result ignored: ${e.message}")
                return
            }
            val data = discovery.manufacturerData ?: return
            log("Landerel CCore found: $discovery")
            // The vehicle and organisation ids from the advertisement later fill every message
            // header.
            car = Car(CarIdentifier(data.vehicleId, data.organisationId), peripheral.address)
            handler?.stopScanning()
            // The state leaves PENDING before connecting, so any late scan result fails the check
            // above.
            changeState(ConnectionState.CONNECTING)
            handler?.connect(peripheral.address)
        }

        override fun onScanningFailed(error: CAppLibError) {
            log("Landerel scan failed: $error")
            // A failed scan ends the attempt through close, which reports DISCONNECTED.
            close()
        }
    }

    private val connectionListener = object : BluetoothHandlerConnectionListener {
        // A fresh random key for each Connection instance.
        override val sessionKey: String = UUID.randomUUID().toString()

        override fun didConnect(peripheral: BluetoothPeripheral) {
            // Events for any peripheral other than this connection's car are ignored.
            if (car?.equals(peripheral) != true) {
                return
            }
            this@Connection.peripheral = peripheral
            changeState(ConnectionState.INITIALIZING)
            // A new Session replaces any older one, so sessionCompleted can tell them apart by
            // identity.
            session = Session(::sessionCompleted)
            val fromCar = characteristic(CCoreUUID.COMMAND_FROM_CAR)
            val statuses = listOf(CCoreUUID.STATUS_CCORE_BT, CCoreUUID.COMMAND_FROM_CAR_READY, CCoreUUID.COMMAND_TO_CAR_READY)
                .mapNotNull { characteristic(it) }
            // All four characteristics must exist. mapNotNull drops missing ones, so fewer than
            // three statuses means one is absent.
            if (fromCar == null || statuses.size < 3) {
                onBleError(BleErrorReason.INTERNAL_ERROR)
                disconnect()
                return
            }
            peripheral.setNotify(fromCar, true)
            // car!! holds because the equality check above passed. Each value read comes back
            // through peripheralDidUpdateValue into the session.
            statuses.forEach { handler?.readValueForCar(car!!, it) }
        }

        override fun didDisconnect(peripheral: BluetoothPeripheral, status: HciStatus) {
            if (car?.equals(peripheral) == true) {
                log("Landerel CCore disconnected: $status")
                close()
            }
        }

        override fun didUpdateNotificationState(characteristic: BluetoothGattCharacteristic, peripheral: BluetoothPeripheral) {}

        override fun peripheralDidWriteValue(peripheral: BluetoothPeripheral, characteristic: BluetoothGattCharacteristic, value: ByteArray) {}

        override fun peripheralDidUpdateValue(peripheral: BluetoothPeripheral, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            // Once close has nulled the session, every value is dropped, including command
            // messages.
            val current = session ?: return
            when (CCoreUUID.of(characteristic)) {
                CCoreUUID.STATUS_CCORE_BT -> CcoreBtStatusHandler(current)(value)
                CCoreUUID.COMMAND_FROM_CAR_READY -> CommandFromCarReadyHandler(current)(value)
                CCoreUUID.COMMAND_TO_CAR_READY -> CommandToCarReadyHandler(current)(value)
                CCoreUUID.COMMAND_FROM_CAR -> received(value)
                else -> {}
            }
        }
    }

    companion object {
        /**
         * Offers the library's log to the apps that can send text.
         *
         * @throws IllegalStateException When no connection has been made yet, so there is no log.
         */
        @JvmStatic
        fun pushInternalLogs(context: Context) {
            // Throws instead of sending an empty text when the library has no default logger.
            val logger = Logger.default ?: throw IllegalStateException("No Landerel connection has been made yet")
            val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, logger.dump())
            // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a non-activity context such as
            // the application.
            context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
