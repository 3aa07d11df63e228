/*
 * Runs the screen that starts a booking and unlocks its vehicle over the vehicle connection
 * helper, while a step list and a staged progress bar show how far it has got. onCreate reads the
 * booking, starts a location read and the watchdog, and animates the bar to its first stage. Once
 * the helper is connected, startBooking schedules the start replay state and then unlockVehicle
 * opens the car. The unlock result arrives through onUpdateBikeLockState. When the bar reaches 100
 * and the watchdog is no longer running, handleTimeout picks the failure or success UI. The retry
 * button re-registers the helper after a delay.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.StartBookingStepsAdapter
import de.torralix.fleetbutler.api.WatchDog
import de.torralix.fleetbutler.databinding.ActivityStartBookingStateBinding
import de.torralix.fleetbutler.extensions.adjustToolbarMarginForNotch
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.RemoteLogHelper
import de.torralix.fleetbutler.helper.ReturnRequirementsHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.models.BookingStartStep
import de.torralix.fleetbutler.models.EnumBookingStartStepType
import de.torralix.fleetbutler.viewmodels.StartBookingStateViewModel
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DeviceData
import de.torralix.fleetbutler_sdk.models.EnumBookingState
import de.torralix.fleetbutler_sdk.models.EnumLockState
import de.torralix.fleetbutler_sdk.models.Location
import java.util.Calendar

@AndroidEntryPoint
class StartBookingStateActivity : Hilt_StartBookingStateActivity() {

    /**
     * Publishes the step list through startStepsData, which handleStartStepsChange observes.
     */
    val viewModel: StartBookingStateViewModel by viewModels()

    /**
     * Last non-null fix from readLocation; stays null until a read succeeds and is sent with both
     * replay states.
     */
    private var deviceLocation: Location? = null
    /**
     * Taken from the helper's lastDeviceData in onCreate and used for the initial steps, the
     * connected step and the replay secret.
     */
    private lateinit var deviceData: DeviceData

    /**
     * Cleared in onDestroy so that the delayed initializeVehicleConnectionHelper does nothing
     * after the screen is gone.
     */
    private var mActivityIsRunning = false
    /**
     * Counts watchdog firings and is never reset, so later firings pass true to the error dialog.
     */
    private var numberOfRetries = 0

    internal var watchDog: WatchDog? = null

    private lateinit var binding: ActivityStartBookingStateBinding
    private lateinit var booking: Booking

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivityIsRunning = true
        binding = ActivityStartBookingStateBinding.inflate(layoutInflater)
        setContentView(binding.root)
        PrintHelper.setTransparentStatusBar(window)

        (intent.getParcelableExtra<Parcelable>(ARGUMENT_BOOKING) as? Booking)?.let {
            // A missing extra, or one that is not a Booking, closes the screen instead.
            this.booking = it
        } ?: finishActivity()

        // Read the initial location as early as possible
        // in order to give a maximum probability of success
        readLocation()

        // The listener chains the bar's stages: each stage reached starts the next animation.
        binding.stateProgress.onProgressChangeListener = getProgressChangeListener()

        // Created once and restarted on each retry; setFailedUI, unlockSuccessful, finishActivity
        // and onDestroy cancel it.
        watchDog = getClientOnlyWatchDog()
        watchDog?.start()

        // Hiding close also blocks back and up navigation until a result is shown.
        setCloseVisibility(View.INVISIBLE)
        // First stage: animate from 0 to 20 with duration 3000; getProgressChangeListener
        // continues from there.
        logConnectionProgress(20, 3000.0)
        observeViewModel()
        binding.startBookingStates.layoutManager = LinearLayoutManager(this)
        // Without device data the screen closes. If the helper is already connected, the booking
        // starts at once; otherwise onCarConnectionChanged starts it later.
        mVehicleConnectionHelper?.lastDeviceData?.let { deviceData ->
            this.deviceData = deviceData
            val validReplaySecret = mVehicleConnectionHelper?.isConnected == true
            viewModel.getInitialStartSteps(deviceData, validReplaySecret)
            if (validReplaySecret) startBooking()
        } ?: finishActivity()

        binding.close.setOnClickListener { finishActivity() }

        // Retry handler; setSuccessUI replaces it with the finish handler.
        binding.actionButton.setOnClickListener {
            binding.actionButton.visibility = View.GONE
            reRegisterVehicleConnectionHelper()
        }

        binding.helpNoticeLayout.setOnClickListener {
            showUsageInstructions(booking.car?.vehicleUsageInstructionsUrl)
        }
    }

    private fun observeViewModel() {
        observe(viewModel.startStepsData, ::handleStartStepsChange)
    }

    /**
     * An empty step list closes the screen.
     */
    fun handleStartStepsChange(stepsData: List<BookingStartStep>) {
        if (stepsData.isNotEmpty()) {
            refreshRecyclerView(stepsData)
        } else {
            finishActivity()
        }
    }

    private fun refreshRecyclerView(stepsData: List<BookingStartStep>) {
        // The adapter is created on the first list only; later lists reuse it through setEntries.
        var adapter = binding.startBookingStates.adapter as? StartBookingStepsAdapter

        if (adapter == null) {
            adapter = StartBookingStepsAdapter(stepsData)
            binding.startBookingStates.adapter = adapter
        }

        adapter.setEntries(stepsData)
    }

    private fun startBooking() {
        // Does nothing unless the helper is connected and the booking has a car.
        mVehicleConnectionHelper?.takeIf { it.isConnected }?.let {
            val car = booking.car ?: return

            setCloseVisibility(View.INVISIBLE)

            // The callback runs on success, failure and timeout alike, so a missing fix never
            // blocks the start; deviceLocation may then still hold an older fix or null.
            readLocation(READ_LOCATION_TIMEOUT) {
                log("🔁 Trying to schedule start booking replay state...")
                val success = mVehicleConnectionHelper?.clientStartReplayState(
                    booking.id,
                    car,
                    deviceData.replaySecret,
                    deviceLocation
                ) == true

                if (success) {
                    // Marked RUNNING locally before unlocking, because unlockVehicle and
                    // handleTimeout both require this state.
                    booking.state = EnumBookingState.RUNNING
                    booking.startMileage = mVehicleConnectionHelper?.carState?.mileage
                    BookingHelper.updateOfflineBooking(this, booking)
                    viewModel.setBookingStarted()
                    log("🎉 Booking started.")
                    unlockVehicle()
                } else {
                    startBookingFailed()
                }
            }
        }
    }

    /**
     * The lock result does not come back here; it arrives through onUpdateBikeLockState.
     */
    private fun unlockVehicle() {
        setCloseVisibility(View.INVISIBLE)

        mVehicleConnectionHelper?.takeIf { it.isConnected }?.let {
            if (booking.state == EnumBookingState.RUNNING) {
                if (mVehicleConnectionHelper?.isConnected == true) {
                    // Refreshes deviceLocation without waiting, so that unlockSuccessful can send
                    // a newer fix with the unlock replay state.
                    readLocation()
                    mVehicleConnectionHelper?.openCar(this)
                }
            }
        }
    }

    private fun connectionFailed() {
        setFailedUI(EnumBookingStartStepType.BLE_CONNECTION)
    }

    private fun startBookingFailed() {
        setFailedUI(EnumBookingStartStepType.START_BOOKING)
    }

    private fun unlockFailed() {
        setFailedUI(EnumBookingStartStepType.UNLOCK_VEHICLE)
    }

    /**
     * Cancelling the watchdog stops it firing again. The bar is reset to 0 so that setStartUI can
     * animate from the first stage again on retry.
     */
    private fun setFailedUI(stepType: EnumBookingStartStepType) {
        watchDog?.cancel()
        viewModel.setFailedState(stepType)
        binding.stateTitle.text = getString(R.string.connection_progress_unlock_failure_title)
        binding.stateIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_warning_24dp))
        binding.stateProgress.visibility = View.GONE
        binding.stateProgress.progress = 0f
        binding.stateProgress.setProgressWithAnimation(0f, 1L)
        // Connection and start failures show a plain retry label; an unlock failure shows the
        // unlock-specific label. Both run reRegisterVehicleConnectionHelper.
        binding.actionButton.text = getString(
            if (stepType == EnumBookingStartStepType.BLE_CONNECTION || stepType == EnumBookingStartStepType.START_BOOKING) {
                R.string.common_retry
            } else {
                R.string.connection_progress_retry_unlock_button
            }
        )
        binding.actionButton.visibility = View.VISIBLE
        // The help notice is shown only when the car has a non-blank instructions URL.
        binding.helpNoticeLayout.visibility =
            if (!booking.car?.vehicleUsageInstructionsUrl.isNullOrBlank()) View.VISIBLE else View.GONE
        setCloseVisibility(View.VISIBLE)
    }

    /**
     * Rebuilds the initial steps with the helper's current connection state and restarts the bar
     * at stage 20.
     */
    private fun setStartUI() {
        setCloseVisibility(View.INVISIBLE)
        val validReplaySecret = mVehicleConnectionHelper?.isConnected == true
        viewModel.getInitialStartSteps(deviceData, validReplaySecret)
        logConnectionProgress(20, 3000.0)
        binding.stateProgress.visibility = View.VISIBLE
        binding.stateTitle.text = getString(R.string.connection_progress_pending_title)
        binding.stateIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bluetooth_searching))
        binding.helpNoticeLayout.visibility = View.GONE
    }

    private fun setSuccessUI() {
        setCloseVisibility(View.INVISIBLE)
        binding.startBookingStates.visibility = View.GONE
        binding.stateTitle.text = getString(R.string.connection_progress_unlock_success_title)
        binding.stateIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_check_white))
        binding.stateProgress.visibility = View.GONE
        binding.helpNoticeLayout.visibility =
            if (!booking.car?.vehicleUsageInstructionsUrl.isNullOrBlank()) View.VISIBLE else View.GONE
        binding.actionButton.visibility = View.VISIBLE
        binding.actionButton.text = getString(
            if (TeamHelper.featureAdvertiseDamageAssessment()) {
                R.string.booking_connection_log_next_step_damage_report_button_title
            } else {
                R.string.common_next
            }
        )
        // The action button now finishes with RESULT_OK instead of retrying.
        binding.actionButton.setOnClickListener { setSuccessfulResultAndFinish() }
    }

    /**
     * Cancelling the watchdog first lets onProgressCompleted proceed. Animating to 100 over 500
     * cuts short a slower stage, for example the 80000 stage from 90.
     */
    private fun unlockSuccessful() {
        watchDog?.cancel()

        logConnectionProgress(100, 500.0)

        viewModel.setVehicleUnlocked()
        log("🎉 Vehicle unlocked.")

        val car = booking.car ?: return

        log("🔁 Trying to schedule unlock replay state...")
        mVehicleConnectionHelper?.startReplayState(
            booking.id,
            car,
            deviceData.replaySecret,
            deviceLocation
        )
    }

    private fun onProgressCompleted() {
        if (watchDog?.isRunning == true) {
            return
        }
        binding.stateProgress.visibility = View.GONE
        val timeout = handleTimeout()

        if (!timeout) {
            setSuccessUI()
        }
    }

    /**
     * The match is on exact float values. Each stage reached is bumped by 0.1, so later callbacks
     * no longer match it, and the next stage starts. Durations: 20→40 takes 4500, 40→60 takes
     * 8000, 60→80 takes 16000, 80→90 takes 12000 and 90→100 takes 80000.
     */
    private fun getProgressChangeListener() = fun(progress: Float) {
        when (progress) {
            100f -> onProgressCompleted()
            20f -> {
                binding.stateProgress.progress = 20.1f
                logConnectionProgress(40, 4500.0)
            }
            40f -> {
                binding.stateProgress.progress = 40.1f
                logConnectionProgress(60, 8000.0)
            }
            60f -> {
                binding.stateProgress.progress = 60.1f
                logConnectionProgress(80, 16000.0)
            }
            80f -> {
                binding.stateProgress.progress = 80.1f
                logConnectionProgress(90, 12000.0)
            }
            90f -> {
                binding.stateProgress.progress = 90.1f
                logConnectionProgress(100, 80000.0)
            }
        }
    }

    /**
     * Animates only upward. If the bar is already at or past the target and sits exactly at 100,
     * completion runs directly. For example, unlockSuccessful at 100 calls onProgressCompleted
     * again.
     */
    private fun logConnectionProgress(progress: Int, duration: Double) {
        if (binding.stateProgress.progress >= progress) {
            if (binding.stateProgress.progress == 100F) {
                onProgressCompleted()
            }
        } else {
            binding.stateProgress.setProgressWithAnimation(progress.toFloat(), duration.toLong())
        }
    }

    /**
     * Returns true after showing a failure UI. The order is: no connected helper is a connection
     * failure, a booking not RUNNING is a start failure, and a lock not UNLOCKED is an unlock
     * failure. Returns false only when all three checks pass.
     */
    private fun handleTimeout(): Boolean {
        mVehicleConnectionHelper?.takeIf { it.isConnected }?.let {
            if (booking.state != EnumBookingState.RUNNING) {
                startBookingFailed()
                return true
            } else if (booking.carState?.centralLock != EnumLockState.UNLOCKED) {
                unlockFailed()
                return true
            }
        } ?: connectionFailed().also {
            return true
        }
        return false
    }

    /**
     * Back and up navigation follow the close button, which is visible only on failure.
     */
    private fun isBackAllowed(): Boolean {
        return binding.close.visibility == View.VISIBLE
    }

    private fun setCloseVisibility(visibility: Int) {
        binding.close.visibility = visibility
        // The label is looked up by id because the binding is not used for it.
        findViewById<View>(R.id.close_label).visibility = visibility
    }

    /**
     * Listeners are removed and the UI reset first. The helper is set up again after 1000 on the
     * main looper, and only if the activity is still running by then.
     */
    private fun reRegisterVehicleConnectionHelper() {
        removeCurrentConnectionListeners()

        setStartUI()
        watchDog?.start()

        Handler(Looper.getMainLooper()).postDelayed(
            {
                initializeVehicleConnectionHelper()
            },
            1_000
        )
    }

    private fun removeCurrentConnectionListeners() {
        mVehicleConnectionHelper?.unregister(this, this)
    }

    private fun initializeVehicleConnectionHelper() {
        if (!mActivityIsRunning) return

        // Check if the booking is no longer valid
        if (BookingHelper.isObsolete(this, booking)) {
            return
        }

        // Hook into the vehicle and acquire controls
        mVehicleConnectionHelper = VehicleConnectionHelper.getInstance(this, booking)
        val bookingStartable = BookingHelper.isStartable(booking)

        // Startable or running bookings register without bypassing BLE readiness. If client
        // authentication is required, the bypass follows isOfferingNonBleFunctions. In any other
        // case nothing is registered.
        when {
            bookingStartable || BookingHelper.isRunning(booking) -> registerVehicleConnectionHelper(
                booking,
                false
            )
            mVehicleConnectionHelper?.isClientAuthenticationRequired == true -> registerVehicleConnectionHelper(
                booking,
                mVehicleConnectionHelper?.isOfferingNonBleFunctions == true
            )
        }
    }

    private fun registerVehicleConnectionHelper(
        booking: Booking,
        isByPassingBleReadiness: Boolean
    ) {
        mVehicleConnectionHelper?.reloadFromBooking(booking)
        mVehicleConnectionHelper?.register(this, this, false, isByPassingBleReadiness)
    }

    private fun showUsageInstructions(usageInstructionsUrl: String?) {
        WebRoutesHelper.openUrlInChromeTab(this, usageInstructionsUrl, false, false)
    }

    override fun onCarConnectionChanged(connected: VehicleConnectionHelper.ConnectionStatus?) {
        super.onCarConnectionChanged(connected)

        // Only CONNECTED triggers work here; other statuses are left to the parent class.
        if (connected == VehicleConnectionHelper.ConnectionStatus.CONNECTED) {
            viewModel.setConnected(deviceData)
            startBooking()
        }
    }

    override fun onUpdateBikeLockState(bikeLockState: VehicleConnectionHelper.BikeLockState) {
        super.onUpdateBikeLockState(bikeLockState)
        // The mapped lock state is what handleTimeout checks for UNLOCKED.
        booking.carState?.centralLock = ReturnRequirementsHelper.getLockStateFromBikeLockState(bikeLockState)

        if (bikeLockState == VehicleConnectionHelper.BikeLockState.UNLOCKED) {
            booking.carState?.updatedAt = Calendar.getInstance()
            unlockSuccessful()
        }
        // A blocked bolt shows the unlock failure UI plus an error dialog.
        if (bikeLockState == VehicleConnectionHelper.BikeLockState.CANCELED_OPEN_DUE_TO_BLOCKED_BOLT) {
            unlockFailed()
            ErrorHelper.onApiError(
                this,
                getString(R.string.movelo_communicator_open_blocked_bolt_error_message),
                true
            )
        }
    }

    override fun onResume() {
        super.onResume()
        mActivityIsRunning = true
    }

    override fun onBackPressed() {
        if (isBackAllowed()) {
            super.onBackPressed()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        if (isBackAllowed()) {
            finishActivity()
        }
        // Always returns false; navigation happens only through finishActivity when back is
        // allowed.
        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        adjustToolbarMarginForNotch(window, binding.close)
    }

    override fun onDestroy() {
        super.onDestroy()
        mActivityIsRunning = false
        watchDog?.cancel()
    }

    private fun setSuccessfulResultAndFinish() {
        // This local named booking is the result Intent; the booking object is passed under
        // RESULT_BOOKING.
        val booking = Intent()
        booking.putExtra(RESULT_BOOKING, this.booking)
        setResult(RESULT_OK, booking)
        finishActivity()
    }

    private fun finishActivity() {
        watchDog?.cancel()
        finish()

        // The custom exit animation is applied only below SDK 34.
        if (Build.VERSION.SDK_INT < 34) {
            @Suppress("DEPRECATION")
            overridePendingTransitionExit()
        }
    }

    @Suppress("DEPRECATION")
    override fun overridePendingTransitionExit() {
        if (Build.VERSION.SDK_INT < 34) {
            overridePendingTransition(0, R.anim.slide_to_bottom)
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "start_booking_state")
    }

    /**
     * A timeout of 0 is the default used by calls that do not wait. Each of the three outcomes
     * logs and invokes the callback. A null location leaves the earlier deviceLocation in place.
     */
    private fun readLocation(timeoutMillis: Long = 0L, callback: ((Location?) -> Unit)? = null) {
        log("Trying to read user's location with timeout: $timeoutMillis ...")
        LocationManagerHelper.requestSingleUpdate(this, object :
            LocationManagerHelper.LocationCallback {
            override fun onNewLocationAvailable(location: Location?) {
                log("Reading user's location -> ${if (location != null) "success" else "null"}")
                if (location != null) {
                    this@StartBookingStateActivity.deviceLocation = location
                }
                callback?.invoke(location)
            }

            override fun onReadLocationFailed() {
                log("Reading user's location -> failure")
                callback?.invoke(null)
            }

            override fun onReadLocationTimeout() {
                log("Reading user's location -> timeout")
                callback?.invoke(null)
            }
        }, timeoutMillis)
    }

    private fun getClientOnlyWatchDog(): WatchDog {
        // Each firing shows the no-connection error and then runs handleTimeout. The flag passed
        // to the dialog stays false for the first two firings (counts 0 and 1) and is true from
        // the third on.
        return object : WatchDog(30000) {
            override fun onReset() {
                log("🐶 Watchdog fired")
                if (numberOfRetries >= 2) {
                    ErrorHelper.showNoConnectionPossibleErrorWithHints(
                        this@StartBookingStateActivity,
                        true
                    )
                } else {
                    ErrorHelper.showNoConnectionPossibleErrorWithHints(
                        this@StartBookingStateActivity,
                        false
                    )
                    numberOfRetries++
                }
                handleTimeout()
            }
        }
    }

    private fun log(message: String) {
        val tag = this::class.java.simpleName
        // The hash code lets log lines from separate instances be told apart.
        RemoteLogHelper.log(Log.DEBUG, message, tag, this.hashCode())
    }

    companion object {
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
        const val RESULT_BOOKING = "RESULT_BOOKING"

        /**
         * Passed to readLocation by startBooking, so the start waits at most this long for a fix.
         */
        private const val READ_LOCATION_TIMEOUT = 1000L
    }
}
