/*
 * Connects to a CloudBoxx box over Bluetooth LE using the booking's drive data, and turns the
 * box's callbacks into CarState updates. register walks through Bluetooth permission, Bluetooth
 * activation, location permission and location services, and registers the listener only once none
 * of them stops it. connect checks that now lies in the drive's from–until window, marks the state
 * CONNECTING and calls startConnecting. startConnecting builds or reuses a GattCallback from the
 * token and session key, then scans until a device named after the drive uuid appears, and after
 * that calls connectGatt. mBluetoothConnectionState stops overlapping connects, and
 * isDeviceDataUpdated forces a new GattCallback after reloadFromBooking. The replay methods queue
 * a WorkManager job that carries the offline car state as JSON.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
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
import de.alrilor.devices.ble.cloudboxx.GattCallback
import de.alrilor.devices.ble.cloudboxx.states.Card
import de.alrilor.devices.ble.cloudboxx.states.Status
import de.alrilor.devices.common.ConnectionState
import de.torralix.fleetbutler.workers.ReplayCarStateWorker
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.CarState
import de.torralix.fleetbutler_sdk.models.CloudBoxxData
import de.torralix.fleetbutler_sdk.models.EnumOnOffState
import de.torralix.fleetbutler_sdk.models.EnumReplayReason
import de.torralix.fleetbutler_sdk.models.Location
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * CloudBoxx Connection Helper
 * Helper class for CloudBoxx connectivity via Bluetooth LE.
 */
class CloudBoxxConnectionHelper(context: Context, cloudBoxxData: CloudBoxxData) : VehicleConnectionHelper(context) {

  /**
   * Each mAsked flag lets register prompt for its step only once; a later call returns early at
   * that step until a needed-check with forceShowingNotice true clears all four flags, or
   * disconnect clears mAskedForLocationServices.
   */
  private var mAskedForBluetoothPermissions = false
  private var mAskedForBluetoothActivation = false
  private var mAskedForPermissions = false
  private var mAskedForLocationServices = false
  private var mBluetoothStateBroadcastReceiver: BroadcastReceiver? = null
  /**
   * Set on the first matching scan result so that later results for the same device cannot start a
   * second connection; scanForDevice resets it.
   */
  private var deviceIsFound = false
  private var mGattCallback: GattCallback? = null

  protected val mContext: Context = context

  // Attributes
  private var mDeviceData: CloudBoxxData = cloudBoxxData
  /**
   * Set by reloadFromBooking. Both connect and startConnecting read it to throw away the
   * GattCallback built from the old token and session key.
   */
  private var isDeviceDataUpdated = false
  /**
   * Null on hardware without Bluetooth; connect then does nothing beyond super.connect and the
   * checks.
   */
  private val mBluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
  /**
   * Mirrors the last status passed to setConnected; connect only goes on while it is DISCONNECTED.
   */
  private var mBluetoothConnectionState: ConnectionStatus = ConnectionStatus.DISCONNECTED

  /**
   * Acts only when the booking has invers data; a null booking or missing invers data leaves
   * everything as it is.
   */
  override fun reloadFromBooking(booking: Booking?) {
    booking?.deviceData?.invers?.let {
      val newDrive = it.drive
      val currentDrive = mDeviceData.drive
      // An unchanged drive skips the whole reload, super.reloadFromBooking included; a null drive
      // on either side always counts as a change.
      if (newDrive != null && currentDrive != null && newDrive == currentDrive) {
        return
      }
      super.reloadFromBooking(booking)
      log("⚠️Replacing Invers Device Data for the next connection from booking ${booking.id}")
      mDeviceData = it
      // Takes effect on the next connect or startConnecting, which then build a new GattCallback.
      isDeviceDataUpdated = true

      val version: String = ContextDataHelper.getDevicePlayServicesVersion(mContext)?.toString() ?: "Not found!"
      log("Play Services Version: $version")
    }
  }

  /**
   * Checks whether a new token needs to be requested from Invers.
   */
  override fun isRenewAccessTokenNeeded(): Boolean {
    val drive = mDeviceData.drive
    // With no drive, the end falls back to the current time, so the remaining minutes are about
    // zero and a renewal is reported as needed.
    val end = drive?.until ?: Calendar.getInstance()
    return CalendarHelper.getDifferenceInMinutes(Calendar.getInstance(), end) < 1
  }

  /**
   * Checks whether the Token is expired.
   * This doesn't consider other booking status changes.
   */
  override fun isAccessTokenExpired(): Boolean {
    val drive = mDeviceData.drive
    // Same fallback as the renewal check: with no drive the token is treated as expired.
    val end = drive?.until ?: Calendar.getInstance()
    return CalendarHelper.getDifferenceInMinutes(Calendar.getInstance(), end) <= 0
  }

  /**
   * Registers a listener for the car state observation
   *
   * @param context                  Should be an activity context to show permission requests dialogs
   * @param listener                 The listener to be registered
   * @param isEmbeddedListener       Marks a listener as embedded.
   * [mEmbeddedVehicleConnectionListener]
   */
  override fun register(
    context: Context, listener: VehicleConnectionListener, isEmbeddedListener: Boolean, isByPassingBleReadiness: Boolean
  ) {
    // Abort if BLE is not supported on this device
    if (!supportsBLE(context)) {
      log("BLE is not supported!")
      return
    }

    // Only an Activity context gets past this point; any other context returns without registering
    // the listener.
    if (context is Activity) {
      if (isBluetoothPermissionsNeeded(context, false)) {
        log("Bluetooth permission is needed.")
        // After one prompt, register returns here until the flag is reset. If
        // requestBluetoothPermissions returns false, the checks go on to the next step.
        if (mAskedForBluetoothPermissions) return
        mAskedForBluetoothPermissions = true
        if (requestBluetoothPermissions(context)) {
          log("Asking for Bluetooth permission")
          return
        }
      }

      if (isBluetoothActivationNeeded(context, false)) {
        log("Bluetooth: off")
        log("Bluetooth activation is needed.")
        // The receiver is registered before prompting, so the switch to STATE_ON reaches
        // disconnect and resets the state.
        initializeBluetoothStateReceiver()
        // From API 33 the user is asked once; older versions turn the adapter on directly. In
        // either case register returns, and the listener is registered on a later call once
        // Bluetooth is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          if (!mAskedForBluetoothActivation) {
            mAskedForBluetoothActivation = true
            if (!requestBluetoothActivation(context)) return
            log("Asking user to turn on bluetooth...")
          }
        } else {
          log("Turning on bluetooth automatically...")
          mBluetoothAdapter?.enable()
        }
        return
      }

      if (isLocationPermissionNeeded(context, false)) {
        log("Location permission is needed.")
        if (mAskedForPermissions) return
        mAskedForPermissions = true
        if (requestLocationPermissions(context)) {
          log("Asking for location permission")
          return
        }
      }

      if (isLocationServicesNeeded(context, false)) {
        log("Enabling location services is needed.")
        if (mAskedForLocationServices) return
        mAskedForLocationServices = true
        if (requestLocationProvider(context)) {
          log("Asking for enabling location services.")
          return
        }
      }
      // Reached only when every check passed, or when its request call returned false.
      super.register(context, listener, isEmbeddedListener, isByPassingBleReadiness)
    }
  }

  override fun connect() {
    super.connect()

    // Any status other than DISCONNECTED, CONNECTING included, blocks a second scan or connection.
    if (mBluetoothConnectionState != ConnectionStatus.DISCONNECTED) {
      log("Aborting the connection due to another connection in progress. current state: $mBluetoothConnectionState")
      return
    }

    // Token validation
    val drive = mDeviceData.drive
    // The token is only used inside the drive's from–until window; a null drive or a time outside
    // it aborts.
    if (drive != null && CalendarHelper.isWithinRange(Calendar.getInstance(), drive.from, drive.until)) {
      // Connect to Invers box
      if (mBluetoothAdapter != null) {
        // Drops the callback that holds the old credentials so that startConnecting builds one
        // from the new drive.
        if (isDeviceDataUpdated) {
          log("⚠️Setting the previous GattCallback to null since device data got updated")
          mGattCallback = null
          isDeviceDataUpdated = false
        }
        // Setting CONNECTING first makes repeated connect calls stop at the state guard while the
        // scan runs.
        setConnected(ConnectionStatus.CONNECTING)
        initializeBluetoothStateReceiver()
        startConnecting()
      }
    } else {
      log("Aborting the connection due to null or invalid token.")
    }
  }

  /**
   * Sets the state back to DISCONNECTED so connect can run again. It unregisters the receiver,
   * clears only the location-services prompt flag and stops the scan. The GattCallback is
   * disconnected but kept for reuse by the next startConnecting.
   */
  override fun disconnect() {
    super.disconnect()
    setConnected(ConnectionStatus.DISCONNECTED)
    unregisterBroadcastReceiver()
    mAskedForLocationServices = false
    stopScan()

    mGattCallback?.disconnect()
  }

  /**
   * Does nothing beyond super.openCar until startConnecting has built a GattCallback.
   */
  @Synchronized
  override fun openCar(context: Context) {
    super.openCar(context)
    log("Unlock Vehicle")
    mGattCallback?.unlock()
  }

  /**
   * Like openCar, this sends lock only through an existing GattCallback.
   */
  @Synchronized
  override fun closeCar(
    context: Context,
    closeFinally: Boolean
  ) {
    super.closeCar(context, closeFinally)
    log("Lock Vehicle")
    mGattCallback?.lock()
  }

  /**
   * Registers a broadcast receiver to monitor state changes of the bluetooth
   */
  private fun initializeBluetoothStateReceiver() {
    // The guard keeps connect and register from registering the same receiver twice.
    if (mBluetoothStateBroadcastReceiver != null) return

    mBluetoothStateBroadcastReceiver = object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
          val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
          when (state) {
            // Bluetooth turning on and turning off are both handled by disconnect, which also
            // unregisters this receiver; this receiver itself does not reconnect.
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

    // Register for bluetooth adapter state changes.
    val filter = IntentFilter()
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
    mContext.registerReceiver(mBluetoothStateBroadcastReceiver, filter)
  }

  /**
   * Clearing the field lets initializeBluetoothStateReceiver register a fresh receiver later.
   */
  private fun unregisterBroadcastReceiver() {
    mBluetoothStateBroadcastReceiver?.let {
      mContext.unregisterReceiver(it)
      mBluetoothStateBroadcastReceiver = null
    }
  }

  /**
   * Checks only BLE hardware support, not permissions or adapter state.
   */
  override fun isAbleToConnect(context: Context): Boolean {
    return supportsBLE(context)
  }

  override fun isBluetoothPermissionsNeeded(activity: Activity?, forceShowingNotice: Boolean): Boolean {
    val permissionNeeded = BluetoothHelper.checkIfNeedsBluetoothPermission(activity)
    // Like the three checks below, it resets all four asked flags only when the step is needed and
    // forceShowingNotice is true, so that register prompts again; when the step is not needed, the
    // flags stay as they are.
    if (permissionNeeded) {
      if (forceShowingNotice) {
        mAskedForBluetoothPermissions = false
        mAskedForBluetoothActivation = false
        mAskedForPermissions = false
        mAskedForLocationServices = false
      }
      return true
    }
    return false
  }

  override fun isBluetoothActivationNeeded(activity: Activity?, forceShowingNotice: Boolean): Boolean {
    val permissionNeeded = BluetoothHelper.checkIfNeedsBluetoothActivation(mBluetoothAdapter)
    if (permissionNeeded) {
      if (forceShowingNotice) {
        mAskedForBluetoothPermissions = false
        mAskedForBluetoothActivation = false
        mAskedForPermissions = false
        mAskedForLocationServices = false
      }
      return true
    }
    return false
  }

  override fun isLocationPermissionNeeded(activity: Activity?, forceShowingNotice: Boolean): Boolean {
    val permissionNeeded = LocationManagerHelper.isLocationPermissionNeeded(activity)
    if (permissionNeeded) {
      if (forceShowingNotice) {
        mAskedForBluetoothPermissions = false
        mAskedForBluetoothActivation = false
        mAskedForPermissions = false
        mAskedForLocationServices = false
      }
      return true
    }
    return false
  }

  override fun isLocationServicesNeeded(activity: Activity?, forceShowingNotice: Boolean): Boolean {
    val needed = isLocationProviderNeeded(activity)
    if (needed) {
      if (forceShowingNotice) {
        mAskedForBluetoothPermissions = false
        mAskedForBluetoothActivation = false
        mAskedForPermissions = false
        mAskedForLocationServices = false
      }
      return true
    }
    return false
  }

  override fun startConnecting() {
    super.startConnecting()

    setConnectingNotification()

    // An existing callback is reused across reconnects. A missing token or session key returns
    // before scanning.
    if (mGattCallback == null || isDeviceDataUpdated) {
      val token = mDeviceData.drive?.token
      val sessionKey = mDeviceData.drive?.sessionKey
      if (token == null || sessionKey == null) {
        log("Could not create a new GattCallback since token or sessionKey is null")
        return
      }

      log("--- A NEW GATT CALLBACK IS CREATED! ---")
      mGattCallback = object : GattCallback(token, sessionKey) {
        override fun log(message: String) {
          this@CloudBoxxConnectionHelper.log(message)
        }

        override fun onConnectionStateChanged(state: ConnectionState) {
          // Posts to the main looper, so status changes and car state updates run on the main
          // thread whichever thread the callback uses.
          Handler(Looper.getMainLooper()).post {
            when (state) {
              ConnectionState.CONNECTED -> setConnected(ConnectionStatus.CONNECTED)
              ConnectionState.DISCONNECTED -> setConnected(ConnectionStatus.DISCONNECTED)
              ConnectionState.CONNECTING -> setConnected(ConnectionStatus.CONNECTING)
              // INITIALIZING and PENDING leave the current status unchanged.
              ConnectionState.INITIALIZING -> {
                // in this state we do not need to change connection state
              }

              ConnectionState.PENDING -> {
                // in this state we do not need to change connection state
              }
            }
          }
        }

        override fun onDriveUpdate(fuelLevel: Int, speed: Int, mileage: Double) {
          Handler(Looper.getMainLooper()).post {
            updateCarState(WrappedStatus(fuelLevel = fuelLevel, speed = speed, mileage = mileage))
          }
        }

        override fun onPositionUpdate(lat: Float, lng: Float) {
          Handler(Looper.getMainLooper()).post { updateCarState(WrappedStatus(lat = lat, lng = lng)) }
        }

        override fun onCardUpdate(vararg cards: Card) {
          // Cards are mapped by position: index 0 is the keyfob, 1 is card1, 2 is card2, and any
          // further cards are ignored. Each card is posted as its own partial update.
          for (index in cards.indices) {
            when (index) {
              0 -> Handler(Looper.getMainLooper()).post { updateCarState(WrappedStatus(keyfob = cards[0])) }
              1 -> Handler(Looper.getMainLooper()).post { updateCarState(WrappedStatus(card1 = cards[1])) }
              2 -> Handler(Looper.getMainLooper()).post { updateCarState(WrappedStatus(card2 = cards[2])) }
            }
          }
        }

        override fun onStatusUpdate(status: Status) {
          Handler(Looper.getMainLooper()).post { updateCarState(WrappedStatus(status = status)) }
        }
      }
    }

    scanForDevice()
  }

  private fun scanForDevice() {
    log("Start scanning...")
    deviceIsFound = false
    // No scan filters are given, so every advertiser is reported; the name match happens in
    // mScanCallback.
    val scanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
    mBluetoothAdapter?.bluetoothLeScanner?.startScan(null, scanSettings, mScanCallback)
  }

  override fun setConnected(connectionStatus: ConnectionStatus) {
    log("Setting connection state to: ${connectionStatus.name}")
    mBluetoothConnectionState = connectionStatus
    super.setConnected(connectionStatus)
  }

  /**
   * Builds a fresh CarState holding only the fields present in the wrapper, stamps updatedAt and
   * hands it on with true. One callback fills only one group of fields.
   */
  private fun updateCarState(wrappedStatus: WrappedStatus) {
    val carState = CarState().apply {
      location = Location()
    }
    wrappedStatus.status?.let {
      carState.ignition = CloudBoxxStateConverter.convertOnOffState(it.ignition)
      carState.immobilizer = CloudBoxxStateConverter.convertLockState(it.immobilizer)
      carState.centralLock = CloudBoxxStateConverter.convertLockState(it.central_lock_last_command)
      carState.doors = CloudBoxxStateConverter.convertClosedOpenState(it.doors)
      carState.lights = CloudBoxxStateConverter.convertOnOffState(it.lights)
      carState.handbrake = CloudBoxxStateConverter.convertLockState(it.handbrake)
      carState.evCharging = CloudBoxxStateConverter.convertOnOffState(it.charge)
      // Quick charge ON overrides evCharging. For example, charge OFF with quickCharge ON gives
      // ON, while charge ON with quickCharge OFF stays ON.
      CloudBoxxStateConverter.convertOnOffState(it.quickCharge).let { qc ->
        if (qc == EnumOnOffState.ON) {
          carState.evCharging = qc
        }
      }
    }
    wrappedStatus.keyfob?.let {
      carState.keyfob = CloudBoxxStateConverter.convertCardState(it)
    }
    wrappedStatus.card1?.let {
      carState.card1 = CloudBoxxStateConverter.convertCardState(it)
    }
    wrappedStatus.card2?.let {
      carState.card2 = CloudBoxxStateConverter.convertCardState(it)
    }
    // Location was created in apply so these setters have a target; updates other than position
    // keep an empty Location.
    wrappedStatus.lat?.let {
      carState.location?.lat = it
    }
    wrappedStatus.lng?.let {
      carState.location?.lng = it
    }
    wrappedStatus.fuelLevel?.let {
      carState.fuel = it
    }
    wrappedStatus.speed?.let {
      carState.speed = it
    }
    wrappedStatus.mileage?.let {
      // CarState stores mileage as a Float, so the Double is narrowed.
      carState.mileage = it.toFloat()
    }
    carState.updatedAt = Calendar.getInstance()
    updateCarState(carState, true)
  }

  private fun startBleConnecting(deviceAddress: String) {

    setConnectingNotification()

    log("Creating CloudBoxx Connection...")
    // connectGatt is called with autoConnect false and LE transport. mGattCallback receives all
    // GATT events, including the connection state that drives setConnected.
    val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress)
    device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
  }

  private fun stopScan() {
    log("stopScan()")
    mBluetoothAdapter?.bluetoothLeScanner?.stopScan(mScanCallback)
  }

  private val mScanCallback: ScanCallback = object : ScanCallback() {
    override fun onScanResult(callbackType: Int, result: ScanResult?) {
      super.onScanResult(callbackType, result)

      result?.device?.let { device ->
        if (device.name == mDeviceData.drive?.uuid && !deviceIsFound) {
          deviceIsFound = true
          log("Device found")
          stopScan()
          // The connection starts 500 ms after stopScan, on the main thread.
          Handler(Looper.getMainLooper()).postDelayed({
            startBleConnecting(device.address)
          }, 500)
        }
      }
    }
  }

  /**
   * Each field stays null unless the callback that built the wrapper reported it; updateCarState
   * copies only non-null fields.
   */
  private data class WrappedStatus(
    var status: Status? = null,
    var keyfob: Card? = null,
    var card1: Card? = null,
    var card2: Card? = null,
    var lat: Float? = null,
    var lng: Float? = null,
    var fuelLevel: Int? = null,
    var speed: Int? = null,
    var mileage: Double? = null
  )

  /**
   * Client-started replay returns false.
   */
  override fun clientStartReplayState(
    bookingId: Int?,
    car: Car,
    replaySecret: String?,
    location: Location?
  ): Boolean? {
    // unsupported
    return false
  }

  /**
   * Triggers state replay functionality to let the client restore
   * its state by the specific reason
   */
  override fun startReplayState(bookingId: Int?, car: Car, replaySecret: String?, location: Location?) {
    // Start and end replays both use CENTRAL_LOCK_AND_IMMOBILIZER_CHANGED and pass no location,
    // while genericReplayState uses GENERIC_UPDATE.
    val reason: EnumReplayReason = EnumReplayReason.CENTRAL_LOCK_AND_IMMOBILIZER_CHANGED
    replayState(bookingId, car, reason, replaySecret, null)
  }

  /**
   * Triggers state replay functionality to let the client restore
   * its state by the specific reason
   */
  override fun endReplayState(bookingId: Int?, car: Car, replaySecret: String?, location: Location?) {
    // Schedule a replay of the car state with specific reason
    val reason: EnumReplayReason = EnumReplayReason.CENTRAL_LOCK_AND_IMMOBILIZER_CHANGED
    replayState(bookingId, car, reason, replaySecret, null)
  }

  override fun genericReplayState(bookingId: Int?, car: Car, replaySecret: String?, location: Location?) {
    val reason: EnumReplayReason = EnumReplayReason.GENERIC_UPDATE
    replayState(bookingId, car, reason, replaySecret, location)
  }

  /**
   * Performs the replay of the car state in the background
   */
  override fun replayState(bookingId: Int?, car: Car, reason: EnumReplayReason, replaySecret: String?, location: Location?) {
    // Without a car id, no work is queued.
    val carId = car.id ?: run {
      log("❗ Scheduling replay state canceled: CarId is null")
      return
    }

    // Creates input arguments for the CarStateWorker
    val input = Data.Builder()
    input.putInt("ARGUMENT_CAR_ID_INTEGER", carId)
    bookingId?.let {
      // The booking id key is written only when a booking id is present.
      input.putInt("ARGUMENT_BOOKING_ID_INTEGER", it)
    }
    input.putLong("ARGUMENT_TIMESTAMP", Calendar.getInstance().timeInMillis)
    input.putString("ARGUMENT_REPLAY_REASON_STRING", reason.toString())
    input.putString("ARGUMENT_REPLAY_SECRET", replaySecret)

    // Put the car state to this worker
    val state = mOfflineCarState
    // The offline car state is sent as JSON, so the worker can replay it.
    input.putString("ARGUMENT_CAR_STATE_JSON", state.toJSON())

    // Enqueue the worker to replay state
    val carStateWorkRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(ReplayCarStateWorker::class.java)
      .setInputData(input.build())
      .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
      .setInitialDelay(2, TimeUnit.SECONDS)
      .build()
      .also { log("🔁 Replay state scheduled for: $reason") }
    WorkManager.getInstance(mContext).enqueue(carStateWorkRequest) ?: log("❗ Scheduling replay state canceled: CarId is null")
  }
}
