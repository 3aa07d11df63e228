/*
 * Gates registration for a Bluetooth bike lock behind a fixed chain of readiness checks: BLE
 * support, Bluetooth permission, adapter on, location permission and location services. Each check
 * that fails may prompt the user and then returns, so the base class is registered only on a later
 * call once every check passes. Four asked flags keep each prompt from repeating. A broadcast
 * receiver that watches the adapter is registered while a connection is active, and it calls
 * disconnect whenever the adapter turns on or off. The replay methods copy the current lock state
 * and location into both car state objects, then enqueue a network-bound WorkManager job that
 * carries the offline car state as JSON.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import de.torralix.fleetbutler.workers.ReplayCarStateWorker
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.EnumLockState
import de.torralix.fleetbutler_sdk.models.EnumReplayReason
import de.torralix.fleetbutler_sdk.models.Location
import java.util.Calendar
import java.util.concurrent.TimeUnit

open class BluetoothLockConnectionHelper(context: Context) : VehicleConnectionHelper(context) {
    /**
     * Each asked flag records that register already showed that prompt, so a repeated register
     * call returns early instead of prompting again. All four flags are cleared when a needed
     * check runs with forceShowingNotice, while disconnect clears only mAskedForLocationServices.
     */
    private var mAskedForBluetoothPermissions: Boolean = false
    private var mAskedForBluetoothActivation: Boolean = false
    private var mAskedForLocationPermissions: Boolean = false
    private var mAskedForLocationServices: Boolean = false
    protected val mContext: Context = context
    /**
     * getDefaultAdapter returns null on devices without Bluetooth, and in that case connect never
     * starts a connection.
     */
    protected val mBluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    /**
     * Mirrors the last status passed to setConnected; connect uses it to refuse starting a second
     * connection.
     */
    private var mBikeConnectionStatus: ConnectionStatus = ConnectionStatus.DISCONNECTED
    /**
     * Set by updateLockState; sendReplayState copies LOCKED or UNLOCKED into the car states and
     * leaves them untouched while UNKNOWN.
     */
    private var mLockState: BikeLockState = BikeLockState.UNKNOWN

    override fun register(
        context: Context,
        listener: VehicleConnectionListener,
        isEmbeddedListener: Boolean,
        isByPassingBleReadiness: Boolean
    ) {
        // Any check below that returns leaves super.register uncalled, so the caller has to call
        // register again after the user responds.
        if (!VehicleConnectionHelper.supportsBLE(context)) {
            log("BLE is not supported!")
            return
        }
        val activity = context as? Activity ?: return
        if (isBluetoothPermissionsNeeded(activity, forceShowingNotice = false)) {
            log("Bluetooth permission is needed.")
            if (mAskedForBluetoothPermissions) return
            mAskedForBluetoothPermissions = true
            // When the request helper returns false, execution falls through to the next check
            // instead of stopping.
            if (VehicleConnectionHelper.requestBluetoothPermissions(activity)) {
                log("Asking for Bluetooth permission")
                return
            }
        }
        if (isBluetoothActivationNeeded(activity, forceShowingNotice = false)) {
            log("Bluetooth: off")
            log("Bluetooth activation is needed.")
            // The receiver is registered before prompting, so the adapter turning on later
            // triggers disconnect through onReceive.
            initializeBluetoothStateReceiver()
            // From API 33 the adapter is switched on through a user prompt, and below that
            // enable() is called directly; both paths return without registering.
            if (Build.VERSION.SDK_INT >= 33) {
                if (mAskedForBluetoothActivation) return
                mAskedForBluetoothActivation = true
                if (VehicleConnectionHelper.requestBluetoothActivation(activity)) {
                    log("Asking user to turn on bluetooth...")
                }
                return
            } else {
                log("Turning on bluetooth automatically...")
                mBluetoothAdapter?.enable()
                return
            }
        }
        if (isLocationPermissionNeeded(activity, forceShowingNotice = false)) {
            log("Location permission is needed.")
            if (mAskedForLocationPermissions) return
            mAskedForLocationPermissions = true
            if (VehicleConnectionHelper.requestLocationPermissions(activity)) {
                log("Asking for location permission")
                return
            }
        }
        if (isLocationServicesNeeded(activity, forceShowingNotice = false)) {
            log("Enabling location services is needed.")
            if (mAskedForLocationServices) return
            mAskedForLocationServices = true
            if (VehicleConnectionHelper.requestLocationProvider(activity)) {
                log("Asking for enabling location services.")
                return
            }
        }
        super.register(context, listener, isEmbeddedListener, isByPassingBleReadiness)
    }

    private var mBluetoothStateBroadcastReceiver: BroadcastReceiver? = null
    private fun initializeBluetoothStateReceiver() {
        // Guards against registering the same receiver twice, since both register and connect call
        // this.
        if (mBluetoothStateBroadcastReceiver != null) return
        mBluetoothStateBroadcastReceiver = object : BroadcastReceiver() {
            // Resets the connection whenever the adapter is switched on or off
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                    val state =
                        intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    when (state) {
                        BluetoothAdapter.STATE_ON -> {
                            log("Bluetooth turned on")
                            // Both turning on and turning off end in disconnect, which also
                            // unregisters this receiver; STATE_TURNING_ON and other states are
                            // ignored.
                            disconnect()
                        }
                        BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF -> {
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

    private fun unregisterBroadcastReceiver() {
        if (mBluetoothStateBroadcastReceiver != null) {
            // Clearing the field lets initializeBluetoothStateReceiver register a fresh receiver
            // on the next connect.
            mContext.unregisterReceiver(mBluetoothStateBroadcastReceiver)
            mBluetoothStateBroadcastReceiver = null
        }
    }

    override fun connect() {
        super.connect()
        // Only DISCONNECTED may start a connection; CONNECTING, for example, means an attempt is
        // already underway.
        if (mBikeConnectionStatus != ConnectionStatus.DISCONNECTED) {
            log("Aborting the connection due to another connection in progress. current state: " + mBikeConnectionStatus)
            return
        }
        // Without an adapter the status stays DISCONNECTED and no receiver or connection attempt
        // is started.
        if (mBluetoothAdapter != null) {
            setConnected(ConnectionStatus.CONNECTING)
            initializeBluetoothStateReceiver()
            startConnecting()
        }
    }

    override fun startConnecting() {
        super.startConnecting()
        setConnectingNotification()
    }

    override fun disconnect() {
        super.disconnect()
        // Resetting to DISCONNECTED re-enables connect, and clearing mAskedForLocationServices
        // lets the next register prompt for location services again.
        setConnected(ConnectionStatus.DISCONNECTED)
        unregisterBroadcastReceiver()
        mAskedForLocationServices = false
    }

    /**
     * Returns true once the job is enqueued and false when the car has no id; null is never
     * returned here.
     */
    override fun clientStartReplayState(
        bookingId: Int?, car: Car, replaySecret: String?, location: Location?
    ): Boolean? {
        val carId = car.id
        if (carId != null) {
            sendReplayState(
                bookingId, carId, EnumReplayReason.CLIENT_BOOKING_STARTED, replaySecret, location
            )
            return true
        }
        log("❗ Scheduling replay state canceled: carId is null")
        return false
    }

    /**
     * Start and end both report CENTRAL_LOCK_CHANGED; only the base helper tells them apart by
     * which method is called.
     */
    override fun startReplayState(
        bookingId: Int?, car: Car, replaySecret: String?, location: Location?
    ) {
        replayState(bookingId, car, EnumReplayReason.CENTRAL_LOCK_CHANGED, replaySecret, location)
    }

    override fun endReplayState(
        bookingId: Int?, car: Car, replaySecret: String?, location: Location?
    ) {
        replayState(bookingId, car, EnumReplayReason.CENTRAL_LOCK_CHANGED, replaySecret, location)
    }

    override fun genericReplayState(
        bookingId: Int?, car: Car, replaySecret: String?, location: Location?
    ) {
        replayState(bookingId, car, EnumReplayReason.GENERIC_UPDATE, replaySecret, location)
    }

    override fun replayState(
        bookingId: Int?,
        car: Car,
        reason: EnumReplayReason,
        replaySecret: String?,
        location: Location?
    ) {
        val carId = car.id
        if (carId != null) {
            sendReplayState(bookingId, carId, reason, replaySecret, location)
        } else {
            log("❗ Scheduling replay state canceled: carId is null")
        }
    }

    /**
     * Builds the worker input: booking id only when present, the scheduling time in millis, the
     * reason name, and the replay secret even when it is null.
     */
    private fun sendReplayState(
        bookingId: Int?, carId: Int, reason: EnumReplayReason, replaySecret: String?, location: Location?
    ) {
        val dataBuilder = Data.Builder()
        dataBuilder.putInt("ARGUMENT_CAR_ID_INTEGER", carId)
        if (bookingId != null) {
            dataBuilder.putInt("ARGUMENT_BOOKING_ID_INTEGER", bookingId)
        }
        dataBuilder.putLong("ARGUMENT_TIMESTAMP", Calendar.getInstance().timeInMillis)
        dataBuilder.putString("ARGUMENT_REPLAY_REASON_STRING", reason.toString())
        dataBuilder.putString("ARGUMENT_REPLAY_SECRET", replaySecret)

        // Syncs the in-memory lock state into both car states before serialising, so the JSON
        // reflects the latest lock update.
        when (mLockState) {
            BikeLockState.LOCKED -> {
                mCarState.centralLock = EnumLockState.LOCKED
                mOfflineCarState.centralLock = EnumLockState.LOCKED
                updateOfflineCarStateUpdatedAt()
            }
            BikeLockState.UNLOCKED -> {
                mCarState.centralLock = EnumLockState.UNLOCKED
                mOfflineCarState.centralLock = EnumLockState.UNLOCKED
                updateOfflineCarStateUpdatedAt()
            }
            else -> {
            }
        }

        // A passed location overwrites both states; otherwise the previously stored offline
        // location is sent as it is, even when it is null.
        if (location != null) {
            log("location is passed and set on carState")
            mCarState.location = location
            mOfflineCarState.location = location
            updateOfflineCarStateUpdatedAt()
        } else if (mOfflineCarState.location == null) {
            log("using carState location directly but it's NULL")
        } else {
            log("using carState location directly")
        }

        // The JSON is a snapshot of mOfflineCarState at scheduling time, so later changes do not
        // reach this job.
        dataBuilder.putString(
            "ARGUMENT_CAR_STATE_JSON", mOfflineCarState.toJSON()
        )

        // The job waits until a network connection exists before the worker runs.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val workRequestBuilder = OneTimeWorkRequest.Builder(ReplayCarStateWorker::class.java)
        workRequestBuilder.setInputData(dataBuilder.build())
        workRequestBuilder.setConstraints(constraints)
        // When offline, a further 2-second initial delay is added on top of the network
        // constraint.
        if (!ConnectivityHelper.isConnectedToInternet(mContext)) {
            workRequestBuilder.setInitialDelay(2, TimeUnit.SECONDS)
        }
        log("🔁 Replay state scheduled for: $reason")
        WorkManager
            .getInstance(mContext)
            .enqueue(workRequestBuilder.build())
    }

    /**
     * Called after every change to mOfflineCarState so its updatedAt matches the last
     * modification.
     */
    private fun updateOfflineCarStateUpdatedAt() {
        mOfflineCarState.updatedAt = Calendar.getInstance()
    }

    override fun setNotification(show: Boolean, vehicleType: EnumVehicleType) {
        // The vehicleType argument is ignored; notifications from this helper always use BIKE.
        super.setNotification(show, EnumVehicleType.BIKE)
    }

    override fun setConnected(connectionStatus: ConnectionStatus) {
        // The local copy is stored before super so that connect's guard sees the new status.
        mBikeConnectionStatus = connectionStatus
        super.setConnected(mBikeConnectionStatus)
    }

    fun updateLockState(lockState: BikeLockState?) {
        // A null state is ignored and does not reset the stored state. A non-null state is passed
        // to every listener, even when it has not changed.
        if (lockState == null) {
            return
        }
        mLockState = lockState
        for (listener in mListeners) {
            listener.onUpdateBikeLockState(lockState)
        }
    }

    fun updateLockBatteryState(batteryState: Float?) {
        if (batteryState == null) {
            return
        }
        // The level is truncated, not rounded: 87.9 becomes 87 in both car states and in the
        // listener call.
        mCarState.lockBatteryLevel = batteryState.toInt()
        mOfflineCarState.lockBatteryLevel = batteryState.toInt()
        updateOfflineCarStateUpdatedAt()
        for (listener in mListeners) {
            listener.onUpdateBikeLockBatteryState(batteryState.toInt())
        }
    }

    override fun getBikeLockState(): BikeLockState? = mLockState

    override fun isAbleToConnect(context: Context): Boolean {
        return VehicleConnectionHelper.supportsBLE(context)
    }

    /**
     * With forceShowingNotice true, a needed permission clears all four asked flags so the next
     * register prompts again; register passes false, so its own flags stay set. When nothing is
     * needed, the flags are left as they are. The three checks below follow the same pattern.
     */
    override fun isBluetoothPermissionsNeeded(
        activity: Activity?, forceShowingNotice: Boolean
    ): Boolean {
        if (BluetoothHelper.checkIfNeedsBluetoothPermission(activity)) {
            if (forceShowingNotice) {
                mAskedForBluetoothPermissions = false
                mAskedForBluetoothActivation = false
                mAskedForLocationPermissions = false
                mAskedForLocationServices = false
            }
            return true
        }
        return false
    }

    override fun isBluetoothActivationNeeded(
        activity: Activity?, forceShowingNotice: Boolean
    ): Boolean {
        // Tests mBluetoothAdapter rather than the activity argument.
        if (BluetoothHelper.checkIfNeedsBluetoothActivation(mBluetoothAdapter)) {
            if (forceShowingNotice) {
                mAskedForBluetoothPermissions = false
                mAskedForBluetoothActivation = false
                mAskedForLocationPermissions = false
                mAskedForLocationServices = false
            }
            return true
        }
        return false
    }

    override fun isLocationPermissionNeeded(activity: Activity?, forceShowingNotice: Boolean): Boolean {
        if (LocationManagerHelper.isLocationPermissionNeeded(activity)) {
            if (forceShowingNotice) {
                mAskedForBluetoothPermissions = false
                mAskedForBluetoothActivation = false
                mAskedForLocationPermissions = false
                mAskedForLocationServices = false
            }
            return true
        }
        return false
    }

    override fun isLocationServicesNeeded(activity: Activity?, forceShowingNotice: Boolean): Boolean {
        if (VehicleConnectionHelper.isLocationProviderNeeded(activity)) {
            if (forceShowingNotice) {
                mAskedForBluetoothPermissions = false
                mAskedForBluetoothActivation = false
                mAskedForLocationPermissions = false
                mAskedForLocationServices = false
            }
            return true
        }
        return false
    }

    /**
     * Synchronized on this instance, so openCar and closeCar calls through this helper do not
     * overlap.
     */
    @Synchronized
    override fun openCar(context: Context) {
        super.openCar(context)
        log("Unlock Vehicle")
    }

    @Synchronized
    override fun closeCar(context: Context, closeFinally: Boolean) {
        super.closeCar(context, closeFinally)
        log("Lock Vehicle")
    }
}
