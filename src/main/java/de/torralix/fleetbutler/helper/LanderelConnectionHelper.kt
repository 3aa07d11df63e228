/*
 * Wraps a Landerel BLE `Connection` for one vehicle and turns its callbacks and status reads into
 * the shared `VehicleConnectionHelper` state model. The flow runs in this order. `register()`
 * works through the permission and activation prompts on an `Activity`. `connect()` checks the
 * connection state and credentials, and drops the old connection if the device data changed.
 * `startConnecting()` creates the `Connection` lazily, and its callbacks post state changes and
 * `Status` updates to the main thread. `updateCarState(Status)` converts each `Status` into a
 * `CarState`. `mBluetoothConnectionState` guards against overlapping connects, and the asked flags
 * stop prompts from repeating. Replay requests are queued as one-time `WorkManager` jobs that need
 * a network.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import de.alrilor.devices.common.BleErrorReason
import de.alrilor.devices.common.ConnectionState
import de.alrilor.devices.external.landerel.Connection
import de.alrilor.devices.external.landerel.ReadStatusListener
import de.alrilor.devices.external.landerel.states.Status
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.workers.ReplayCarStateWorker
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.CarState
import de.torralix.fleetbutler_sdk.models.LanderelData
import de.torralix.fleetbutler_sdk.models.EnumReplayReason
import de.torralix.fleetbutler_sdk.models.Location
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Takes the Landerel credentials at construction time; a later booking can replace them through
 * `reloadFromBooking`.
 */
open class LanderelConnectionHelper(context: Context, landerelData: LanderelData) :
    VehicleConnectionHelper(context) {

    /**
     * Used for registering the receiver, for `WorkManager`, for the Play Services lookup and for
     * `Connection.connect`.
     */
    protected val mContext: Context

    /**
     * The BLE connection object, handled by landerel
     */
    private var mConnection: Connection? = null

    /**
     * Credentials read only when `startConnecting` builds a new `Connection`, so replacing them
     * has no effect on an existing `mConnection` until `connect()` drops it.
     */
    private var mDeviceData: LanderelData
    /**
     * Null when the device has no Bluetooth adapter; `connect()` then stops unless BLE readiness
     * is bypassed.
     */
    private val mBluetoothAdapter: BluetoothAdapter?
    private var mBluetoothConnectionState: ConnectionStatus
    /**
     * A non-null value means the receiver is registered. `initializeBluetoothStateReceiver` and
     * `unregisterBroadcastReceiver` keep this pairing, so it is registered at most once.
     */
    private var mBluetoothStateBroadcastReceiver: BroadcastReceiver? = null

    // Loaded values
    private var isDeviceDataUpdated = false

    // Tracking values
    private var mAskedForBluetoothPermissions = false
    /**
     * An asked flag makes `register()` return early on later calls instead of prompting again.
     * Forced `is...Needed` checks clear all four flags, and `disconnect()` clears only
     * `mAskedForLocationServices`.
     */
    private var mAskedForBluetoothActivation = false
    private var mAskedForPermissions = false
    private var mAskedForLocationServices = false
    /**
     * Set on every `register()` call; `shouldByPassBleReadiness` combines it with
     * `isOfferingNonBleFunctions`.
     */
    private var mIsByPassingBleReadiness = false

    init {
        mContext = context
        mDeviceData = landerelData
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Starting at `DISCONNECTED` lets the first `connect()` pass its in-progress guard.
        mBluetoothConnectionState = ConnectionStatus.DISCONNECTED
    }

    /**
     * Clearing the field after unregistering makes a second call a no-op, because Android throws
     * when a receiver that is not registered is unregistered. It also lets
     * `initializeBluetoothStateReceiver` register again later.
     */
    private fun unregisterBroadcastReceiver() {
        if (mBluetoothStateBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBluetoothStateBroadcastReceiver)
            mBluetoothStateBroadcastReceiver = null
        }
    }

    /**
     * The listener is called exactly once per request, either from the success callback or through
     * `requestVehicleStateFailed`, including when no connection exists yet.
     */
    override fun getCarState(
        readCarStateListener: ReadCarStateListener,
        tolerateFailedReading: Boolean
    ) {
        if (mConnection != null) {
            mConnection!!.requestVehicleState(object : ReadStatusListener {
                override fun onReadStatusSuccess(status: Status) {
                    log("Reading Landerel vehicle state successful")
                    updateCarState(status)
                    // The listener receives `mCarState` after the new status has been handed to
                    // `updateCarState`, not the raw `Status`.
                    readCarStateListener.onReadCarState(mCarState)
                }

                override fun onReadStatusFailure(error: String) {
                    requestVehicleStateFailed(readCarStateListener, error, tolerateFailedReading)
                }
            })
        } else {
            requestVehicleStateFailed(readCarStateListener, "Connection object is null", tolerateFailedReading)
        }
    }

    override fun clientStartReplayState(
        bookingId: Int?,
        car: Car,
        replaySecret: String?,
        location: Location?
    ): Boolean? {
        // Always returns false, whatever the arguments are.
        return false
    }

    /**
     * With `tolerateFailedReading` false, the listener gets `mCarState` unchanged from the last
     * successful read.
     */
    private fun requestVehicleStateFailed(
        readCarStateListener: ReadCarStateListener, error: String,
        tolerateFailedReading: Boolean
    ) {
        log("Reading Landerel vehicle state failed: $error")

        if (tolerateFailedReading) {
            // Clears the readings that the failed read could not confirm before the listener sees
            // the state.
            adjustCarStateAfterFailedReading()
        }
        readCarStateListener.onReadCarState(mCarState)
    }

    override fun reloadFromBooking(booking: Booking?) {
        // Returns early when the booking carries the same Landerel data, so an unchanged booking
        // never forces the next connect() to rebuild the connection.
        if (booking == null || booking.deviceData == null || booking.deviceData!!.landerel == null || booking.deviceData!!.landerel == mDeviceData) {
            return
        }

        super.reloadFromBooking(booking)

        val landerelData = booking.deviceData!!.landerel
        log("⚠️Replacing Landerel Data for the next connection from booking " + booking.id)
        mDeviceData = landerelData!!
        // `connect()` consumes this flag. It sets `mConnection` to null so `startConnecting`
        // builds a new `Connection` from `mDeviceData`, and any current connection keeps running
        // until then.
        isDeviceDataUpdated = true


        val playServicesVersion = ContextDataHelper.getDevicePlayServicesVersion(mContext)
        // A null version is logged as `"Not found!"`; the value is only logged.
        val playServicesVersionString = playServicesVersion?.toString() ?: "Not found!"
        log("Play Services Version: $playServicesVersionString")
    }

    /**
     * The checks run in this order: in-progress state, credentials, bypass, adapter, then the
     * device-data rebuild. The bypass path returns before the `isDeviceDataUpdated` check, so on
     * that path an existing `mConnection` is not discarded.
     */
    override fun connect() {
        super.connect()

        // `CONNECTING` and `CONNECTED` both abort, so repeated `connect()` calls are no-ops until
        // `setConnected(DISCONNECTED)` runs.
        if (mBluetoothConnectionState != ConnectionStatus.DISCONNECTED) {
            log("Aborting the connection due to another connection in progress. current state: $mBluetoothConnectionState")
            return
        }

        // Unlike the null check in `startConnecting`, `isNullOrBlank` also rejects empty or
        // whitespace-only secrets and user ids.
        if (mDeviceData.applicationSecret.isNullOrBlank()
            || mDeviceData.userId.isNullOrBlank()
            || mDeviceData.reservationId == null
        ) {
            log("Aborting the connection due to not having applicationSecret or userId or reservationId")
            return
        }
        if (shouldByPassBleReadiness()) {
            log("bypassing ble check and start loading the reservations")
            setConnected(ConnectionStatus.CONNECTING)
            startConnecting()
            return
        }


        // Returns without changing the state, so it stays `DISCONNECTED`.
        if (mBluetoothAdapter == null) {
            return
        }

        // A new connection has to be created with the updated device data
        if (isDeviceDataUpdated) {
            log("⚠️Setting the previous Connection to null since device data got updated")
            mConnection = null
            isDeviceDataUpdated = false
        }
        // The state is set to `CONNECTING` before the receiver and the connection start, so a
        // re-entrant `connect()` is rejected by the guard above.
        setConnected(ConnectionStatus.CONNECTING)
        initializeBluetoothStateReceiver()


        startConnecting()
    }

    /**
     * An existing `mConnection` is reused as it is; a new one is built only when the field is
     * null.
     */
    override fun startConnecting() {
        super.startConnecting()
        setConnectingNotification()


        log("Creating Landerel Connection...")
        if (mConnection == null) {
            val applicationSecret = mDeviceData.applicationSecret
            val userId = mDeviceData.userId
            // The `Connection` constructor takes the reservation id as a string.
            val reservationIdParam =
                if (mDeviceData.reservationId != null) mDeviceData.reservationId.toString() else null
            if (applicationSecret == null || userId == null || reservationIdParam == null) {
                log("Could not create a new Landerel Connection since applicationSecret or userId or reservationId is null")
                // Returning here leaves `mConnection` null, so the `connect` call at the end is
                // skipped.
                return
            }
            log("--- A NEW Landerel Connection IS CREATED! ---")

            mConnection = object : Connection(applicationSecret, userId, reservationIdParam) {
                override fun log(message: String) {
                    this@LanderelConnectionHelper.log(message)
                }

                override fun onConnectionStateChanged(state: ConnectionState) {
                    log("onConnectionStateChanged: " + state.name)
                    // Each callback posts its work to the main looper with a new `Handler`, so
                    // state changes and car-state updates run on the main thread.
                    Handler(Looper.getMainLooper()).post {
                        when (state) {
                            // Intermediate library states leave the helper at the `CONNECTING`
                            // value that `connect()` already set.
                            ConnectionState.INITIALIZING, ConnectionState.PENDING, ConnectionState.CONNECTING -> {}

                            ConnectionState.CONNECTED -> {
                                setConnected(ConnectionStatus.CONNECTED)
                            }

                            ConnectionState.DISCONNECTED -> {
                                // Resetting to `DISCONNECTED` lets the next `connect()` pass its
                                // guard.
                                setConnected(ConnectionStatus.DISCONNECTED)
                            }
                        }
                    }
                }

                override fun onStatusUpdate(status: Status) {
                    Handler(
                        Looper.getMainLooper()
                    ).post { updateCarState(status) }
                }

                override fun onFailedToLoadReservation() {
                    Handler(Looper.getMainLooper()).post {
                        // A failure to load the reservation is reported as a client authentication
                        // error.
                        onClientAuthenticationError()
                    }
                }

                // Maps library error reasons to `EnumBleActionError`. `CARD_2_IS_OUT` and
                // `CARD_3_IS_OUT` both become `CARD_2_IS_OUT`, so `getErrorTextFromBleActionError`
                // names slot 2 for either one.
                override fun onBleError(error: BleErrorReason) {
                    Handler(Looper.getMainLooper()).post {
                        when (error) {
                            BleErrorReason.IGNITION_IS_ON -> {
                                onBleActionError(EnumBleActionError.IGNITION_IS_ON)
                            }

                            BleErrorReason.KEYFOB_IS_OUT -> {
                                onBleActionError(EnumBleActionError.KEYFOB_IS_OUT)
                            }

                            BleErrorReason.CARD_1_IS_OUT -> {
                                onBleActionError(EnumBleActionError.CARD_1_IS_OUT)
                            }

                            BleErrorReason.CARD_2_IS_OUT, BleErrorReason.CARD_3_IS_OUT -> {
                                onBleActionError(EnumBleActionError.CARD_2_IS_OUT)
                            }

                            BleErrorReason.CHARGE_CABLE_IS_OUT -> {
                                onBleActionError(EnumBleActionError.CHARGE_CABLE_IS_OUT)
                            }

                            BleErrorReason.NO_LOGOUT_KEY_REMOVED_AT_LEAST_ONCE -> {
                                onBleActionError(EnumBleActionError.KEY_REMOVED_ONCE)
                            }

                            BleErrorReason.INTERNAL_ERROR -> {
                                onBleActionError(EnumBleActionError.INTERNAL_ERROR)
                            }
                        }
                    }
                }
            }
        }
        if (mConnection != null) {
            // The bypass flag is read at this moment, so it follows the latest `register()` call.
            mConnection!!.connect(mContext, shouldByPassBleReadiness())
        }
    }

    /**
     * Builds a new `CarState` from `status` and then hands it on. Fields missing from `status`
     * stay unset, and a null `status` gives a state carrying only `updatedAt`.
     */
    fun updateCarState(status: Status?) {
        val carState = CarState()

        val lat = if (status != null) status!!.lat else null
        val lng = if (status != null) status!!.lng else null

        if (lat != null && lng != null) {
            log("Location state: Lat:$lat Lng:$lng")
            carState.location = Location()
            carState.location!!.lat = lat
            carState.location!!.lng = lng
        }

        val centralLockState = if (status != null) status!!.centralLock else null
        if (centralLockState != null) {
            log("Central-Lock state: " + centralLockState.name)
            // The same lock state fills both `centralLock` and `immobilizer`.
            carState.centralLock =
                LanderelStateConverter.convertLockState(centralLockState)
            carState.immobilizer =
                LanderelStateConverter.convertLockState(centralLockState)
        }

        var fuelLevel = if (status != null) status!!.fuelLevel else null
        if (fuelLevel != null) {
            fuelLevel = fuelLevel.toFloat()
            log("Fuel-Level: $fuelLevel")
            // `toInt` truncates toward zero, so a fuel level of 42.7 is stored as 42.
            carState.fuel = fuelLevel.toInt()
        }

        var drivenDistance = if (status != null) status!!.drivenDistance else null
        if (drivenDistance != null) {
            drivenDistance = drivenDistance.toFloat()
            // The mileage is set only when the booking has a start mileage. For example, a start
            // mileage of 12000 plus a driven distance of 35.5 gives 12035.5.
            if (booking != null && booking!!.startMileage != null) {
                val mileage = drivenDistance + booking!!.startMileage!!.toFloat()
                log("Mileage: $mileage")
                carState.mileage = mileage
            }
        }

        val deviceMileage = if (status != null) status!!.mileage else null
        // This assignment comes after the computed mileage, so when the device reports mileage it
        // replaces the value derived from the booking.
        if (deviceMileage != null) {
            log("Mileage: $deviceMileage")
            carState.mileage = deviceMileage
        }

        // Ignition
        val ignitionState = if (status != null) status!!.ignition else null
        if (ignitionState != null) {
            log("Ignition state: " + ignitionState.name)
            carState.ignition = LanderelStateConverter.convertOnOffState(ignitionState)
        }

        // Car is charging
        val chargingState = if (status != null) status!!.charge else null
        if (chargingState != null) {
            log("Charging state: " + chargingState.name)
            carState.evCharging = LanderelStateConverter.convertOnOffState(chargingState)
        }

        // `updatedAt` is the time of this conversion, not a time reported by the device.
        carState.updatedAt = Calendar.getInstance()
        updateCarState(carState, true)
    }


    /**
     * Clears the readings that the failed read could not confirm but keeps `centralLock` and
     * `immobilizer` as they were, then refreshes `updatedAt`.
     */
    private fun adjustCarStateAfterFailedReading() {
        mCarState.location = null
        mCarState.fuel = null
        mCarState.mileage = null
        mCarState.ignition = null
        mCarState.evCharging = null
        mCarState.updatedAt = Calendar.getInstance()

        updateCarState(mCarState, true)
    }

    /**
     * `mConnection` is kept, so the next `connect()` reuses it unless the device data changed.
     * Setting `DISCONNECTED` re-enables `connect()`, and the Bluetooth receiver is removed.
     */
    override fun disconnect() {
        super.disconnect()

        if (mConnection != null) {
            mConnection!!.disconnect()
        }
        setConnected(ConnectionStatus.DISCONNECTED)
        unregisterBroadcastReceiver()

        // Only the location-services prompt is re-armed; the other asked flags stay set.
        mAskedForLocationServices = false
    }

    @Synchronized
    override fun openCar(context: Context) {
        super.openCar(context)
        log("Unlock Vehicle")
        if (mConnection != null) {
            mConnection!!.unlock(context)
        } else {
            log("Connection is not initialized yet!")
        }
    }

    @Synchronized
    override fun closeCar(context: Context, closeFinally: Boolean) {
        super.closeCar(context, closeFinally)
        log("Lock Vehicle")
        if (mConnection != null) {
            mConnection!!.lock(context, closeFinally)
        } else {
            log("Connection is not initialized yet!")
        }
    }

    override fun setConnected(connectionStatus: ConnectionStatus) {
        log("Setting connection state to: " + connectionStatus.name)
        // The local copy is updated before `super` so the guard in `connect()` sees the new state.
        mBluetoothConnectionState = connectionStatus
        super.setConnected(connectionStatus)
    }

    /**
     * Uses the same replay reason as `endReplayState`.
     */
    override fun startReplayState(
        bookingId: Int?,
        car: Car,
        replaySecret: String?,
        location: Location?
    ) {
        replayState(
            bookingId,
            car,
            EnumReplayReason.CENTRAL_LOCK_AND_IMMOBILIZER_CHANGED,
            replaySecret,
            location
        )
    }

    override fun endReplayState(
        bookingId: Int?,
        car: Car,
        replaySecret: String?,
        location: Location?
    ) {
        replayState(
            bookingId,
            car,
            EnumReplayReason.CENTRAL_LOCK_AND_IMMOBILIZER_CHANGED,
            replaySecret,
            location
        )
    }

    override fun genericReplayState(
        bookingId: Int?,
        car: Car,
        replaySecret: String?,
        location: Location?
    ) {
        replayState(
            bookingId,
            car,
            EnumReplayReason.GENERIC_UPDATE,
            replaySecret,
            location
        )
    }

    /**
     * Snapshots the state into `WorkManager` input data and queues `ReplayCarStateWorker` to run
     * once, at least 2 seconds later, when a network is connected. Each call queues its own
     * independent job.
     */
    override fun replayState(
        bookingId: Int?,
        car: Car,
        reason: EnumReplayReason,
        replaySecret: String?,
        location: Location?
    ) {
        // Get car id
        val carId = if (car.id != null) car.id!!.toInt() else null
        // Without a car id nothing is scheduled.
        if (carId == null) {
            log("❗ Scheduling replay state canceled: CarId is null")
            return
        }

        // Create arguments map
        val data = Data.Builder()
        data.putInt("ARGUMENT_CAR_ID_INTEGER", carId)
        // When `bookingId` is null the key is left out entirely, so the worker finds no booking
        // entry.
        if (bookingId != null) {
            data.putInt("ARGUMENT_BOOKING_ID_INTEGER", bookingId)
        }
        // The timestamp records when the job was scheduled, not when it runs.
        data.putLong(
            "ARGUMENT_TIMESTAMP",
            Calendar.getInstance().timeInMillis
        )
        data.putString(
            "ARGUMENT_REPLAY_REASON_STRING",
            reason.toString()
        )
        data.putString("ARGUMENT_REPLAY_SECRET", replaySecret)
        // `mOfflineCarState` is serialized now, so later changes to the state do not affect the
        // queued job.
        data.putString("ARGUMENT_CAR_STATE_JSON", mOfflineCarState.toJSON())

        // Create constraints
        val builder = Constraints.Builder()
        // The job waits for any connected network before it runs.
        builder.setRequiredNetworkType(NetworkType.CONNECTED)
        val constraints = builder.build()


        // Create work request
        val replayRequest = OneTimeWorkRequest.Builder(
            ReplayCarStateWorker::class.java
        )
            .setInputData(data.build())
            .setConstraints(constraints)
            .setInitialDelay(2, TimeUnit.SECONDS)
            .build()


        log("🔁 Replay state scheduled for: $reason")
        // Enqueue request
        WorkManager.getInstance(mContext).enqueue(replayRequest)
    }

    /**
     * In bypass mode the listener is registered at once and every check is skipped. Otherwise a
     * context that is not an `Activity` is never registered. Each prompt step returns, so
     * registration happens only on a call where every check passes.
     */
    override fun register(
        context: Context,
        listener: VehicleConnectionListener,
        isEmbeddedListener: Boolean,
        isByPassingBleReadiness: Boolean
    ) {
        mIsByPassingBleReadiness = isByPassingBleReadiness
        if (shouldByPassBleReadiness()) {
            super.register(
                context,
                listener,
                isEmbeddedListener,
                isByPassingBleReadiness
            )
            return
        }

        if (!VehicleConnectionHelper.supportsBLE(context)) {
            log("BLE is not supported!")
            return
        }

        // If the context is an Activity, if should ask for activation, permissions and location services
        if (context is Activity) {
            if (this.isBluetoothPermissionsNeeded(context, false)) {
                log("Bluetooth permission is needed.")
                // Once the permission has been asked for, later calls stop here without
                // registering. If the request call returns false, the flow moves on to the next
                // check.
                if (mAskedForBluetoothPermissions) {
                    return
                }
                mAskedForBluetoothPermissions = true
                if (VehicleConnectionHelper.requestBluetoothPermissions(context)) {
                    log("Asking for Bluetooth permission")
                    return
                }
            }
            // 1. Check bluetooth, enable bluetooth or request permissions
            if (this.isBluetoothActivationNeeded(context, false)) {
                log("Bluetooth: off")
                log("Bluetooth activation is needed.")

                // Registered so that Bluetooth turning on or off triggers `disconnect()`, which
                // resets the state and lets a later `connect()` run.
                initializeBluetoothStateReceiver()

                // Since API 33 we no longer ask for permission to enable bluetooth. To turn on we need to send the user to settings.
                if (Build.VERSION.SDK_INT >= 33) {
                    // On API 33 and above the user is sent to the activation flow at most once
                    // until the flags are cleared.
                    if (!mAskedForBluetoothActivation) {
                        mAskedForBluetoothActivation = true
                        if (VehicleConnectionHelper.requestBluetoothActivation(context)) {
                            log("Asking user to turn on bluetooth...")
                        } else {
                            return
                        }
                    }
                } else {
                    log("Turning on bluetooth automatically...")

                    // Below API 33, Bluetooth is turned on directly without asking the user.
                    if (mBluetoothAdapter != null) {
                        // Deprecated, but still needed below Android 13
                        mBluetoothAdapter.enable()
                    }
                }

                // Registration is always deferred while Bluetooth still needs activation; a later
                // `register()` call has to complete it.
                return
            }

            // 2. Check location permission and request if needed.
            if (this.isLocationPermissionNeeded(context, false)) {
                log("Location permission is needed.")
                // Already asked means return without registering. A false result from the request
                // falls through to the location-services check.
                if (mAskedForPermissions) {
                    return
                }
                mAskedForPermissions = true
                if (VehicleConnectionHelper.requestLocationPermissions(context)) {
                    log("Asking for location permission")
                    return
                }
            }

            // 3. Check location providers, enable them or request them.
            if (this.isLocationServicesNeeded(context, false)) {
                log("Enabling location services is needed.")
                // Same pattern as above. `disconnect()` clears this flag, so the location-services
                // prompt can appear again after a disconnect.
                if (mAskedForLocationServices) {
                    return
                }
                mAskedForLocationServices = true
                if (VehicleConnectionHelper.requestLocationProvider(context)) {
                    log("Asking for enabling location services.")
                    return
                }
            }

            // 4. Register the listener
            super.register(
                context,
                listener,
                isEmbeddedListener,
                isByPassingBleReadiness
            )
        }
    }

    /**
     * Always true, so `shouldByPassBleReadiness` depends only on the flag passed to `register()`.
     */
    override fun isOfferingNonBleFunctions(): Boolean {
        return true
    }

    private fun shouldByPassBleReadiness(): Boolean {
        return this.isOfferingNonBleFunctions() && mIsByPassingBleReadiness
    }

    /**
     * Registers the receiver at most once. Both the on and the off events call `disconnect()`,
     * which unregisters it, so after the first such event the receiver stays gone until it is
     * initialized again. `STATE_TURNING_ON` is ignored.
     */
    private fun initializeBluetoothStateReceiver() {
        if (mBluetoothStateBroadcastReceiver != null) {
            return
        }
        mBluetoothStateBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                    val state =
                        intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    when (state) {
                        BluetoothAdapter.STATE_ON -> {
                            log("Bluetooth turned on")
                            disconnect()
                        }

                        BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF -> {
                            log("Bluetooth turned off")
                            disconnect()
                        }
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        mContext.registerReceiver(mBluetoothStateBroadcastReceiver, filter)
    }
    /**
     * Depends only on BLE support, even when BLE readiness is bypassed.
     */
    override fun isAbleToConnect(context: Context): Boolean {
        return VehicleConnectionHelper.supportsBLE(context)
    }
    /**
     * Returns the same value as `notConnectedToInternetTimeoutValue`.
     */
    override fun connectedToInternetTimeoutValue(): Int {
        return 20000
    }

    override fun notConnectedToInternetTimeoutValue(): Int {
        return 20000
    }

    override fun isClientAuthenticationRequired(): Boolean {
        return true
    }

    override fun isGenericReplayStateOnStateUpdateRequired(): Boolean {
        return true
    }

    // Checks whether an action is needed; forcing the notice resets all "asked" flags.
    override fun isBluetoothPermissionsNeeded(
        activity: Activity?,
        forceShowingNotice: Boolean
    ): Boolean {
        // The asked flags are reset only when the check is positive and `forceShowingNotice` is
        // true. A forced check that finds nothing needed leaves the flags as they are.
        val needsEnablingBluetoothPermissions: Boolean =
            BluetoothHelper.checkIfNeedsBluetoothPermission(activity)
        if (needsEnablingBluetoothPermissions) {
            if (forceShowingNotice) {
                mAskedForBluetoothPermissions = false
                mAskedForBluetoothActivation = false
                mAskedForPermissions = false
                mAskedForLocationServices = false
            }
        }
        return needsEnablingBluetoothPermissions
    }

    override fun isBluetoothActivationNeeded(
        activity: Activity?,
        forceShowingNotice: Boolean
    ): Boolean {
        // Uses the stored adapter and ignores `activity`; a null adapter is passed to the helper
        // as it is. The flag reset follows the same rule as `isBluetoothPermissionsNeeded`.
        val needsEnablingBluetooth: Boolean =
            BluetoothHelper.checkIfNeedsBluetoothActivation(mBluetoothAdapter)
        if (needsEnablingBluetooth) {
            if (forceShowingNotice) {
                mAskedForBluetoothPermissions = false
                mAskedForBluetoothActivation = false
                mAskedForPermissions = false
                mAskedForLocationServices = false
            }
        }
        return needsEnablingBluetooth
    }

    override fun isLocationPermissionNeeded(
        activity: Activity?,
        forceShowingNotice: Boolean
    ): Boolean {
        // Same flag-reset rule as `isBluetoothPermissionsNeeded`.
        val needsEnablingLocationPermissions: Boolean =
            LocationManagerHelper.isLocationPermissionNeeded(activity)
        if (needsEnablingLocationPermissions) {
            if (forceShowingNotice) {
                mAskedForBluetoothPermissions = false
                mAskedForBluetoothActivation = false
                mAskedForPermissions = false
                mAskedForLocationServices = false
            }
        }
        return needsEnablingLocationPermissions
    }

    override fun isLocationServicesNeeded(
        activity: Activity?,
        forceShowingNotice: Boolean
    ): Boolean {
        // Same flag-reset rule as `isBluetoothPermissionsNeeded`.
        val needsEnablingLocationServices: Boolean =
            VehicleConnectionHelper.isLocationProviderNeeded(activity)
        if (needsEnablingLocationServices) {
            if (forceShowingNotice) {
                mAskedForBluetoothPermissions = false
                mAskedForBluetoothActivation = false
                mAskedForPermissions = false
                mAskedForLocationServices = false
            }
        }
        return needsEnablingLocationServices
    }

    companion object {
        /**
         * Turns an `EnumBleActionError` into localized text. The card errors name the car's
         * configured slot through `PrintHelper`. When the booking, its car or that slot is null,
         * they fall back to the generic fuel-card label.
         */
        @JvmStatic
        fun getErrorTextFromBleActionError(
            context: Context,
            bleActionError: EnumBleActionError,
            booking: Booking?
        ): String {
            return when (bleActionError) {
                EnumBleActionError.IGNITION_IS_ON -> {
                    context.getString(R.string.return_requirement_ignition_label)
                }

                EnumBleActionError.KEYFOB_IS_OUT -> {
                    context.getString(R.string.return_requirement_keyfob_label)
                }

                EnumBleActionError.CARD_1_IS_OUT -> {
                    if (booking?.car?.rfidSlot1 != null) {
                        val rfidSlot1 = booking?.car?.rfidSlot1
                        val card1Name = PrintHelper.cardName(context, rfidSlot1)
                        context.getString(
                            R.string.return_requirement_card_label,
                            card1Name
                        )
                    } else {
                        context.getString(R.string.rfid_slot_kind_fuel_card)
                    }
                }

                EnumBleActionError.CARD_2_IS_OUT -> {
                    if (booking?.car?.rfidSlot2 != null) {
                        val rfidSlot2 = booking?.car?.rfidSlot2
                        val card2Name = PrintHelper.cardName(context, rfidSlot2)
                        context.getString(
                            R.string.return_requirement_card_label,
                            card2Name
                        )
                    } else {
                        context.getString(R.string.rfid_slot_kind_fuel_card)
                    }
                }

                EnumBleActionError.CHARGE_CABLE_IS_OUT -> {
                    context.getString(R.string.return_requirement_enforce_connected_label)
                }

                EnumBleActionError.KEY_REMOVED_ONCE -> {
                    context.getString(R.string.error_ble_communication_key_removed_once)
                }

                EnumBleActionError.INTERNAL_ERROR -> {
                    context.getString(R.string.common_error_unknown_external_sdk_error)
                }
            }
        }
    }
}
