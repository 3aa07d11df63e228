/*
 * Shows one booking's details screen: a map of the vehicle or its parking area, a bottom action
 * area whose control depends on the booking state, and rows whose taps arrive as view-model events
 * and open other screens. Booking data flows from BookingViewModel.bookingData into
 * handleGetBookingResults, which redraws the map and the action area and reloads the vehicle
 * connection helper. Starting a booking runs from the slider into startBooking. That method checks
 * permissions, the access token and the PIN. It then hands off to a separate start screen, waits
 * for a Bluetooth unlock guarded by a WatchDog, or asks the view model for a remote start.
 * Car-state callbacks and view-model events both end in onBookingStarted. The flags mStarted,
 * mShouldOpenOnConnect, mListenForOpenEvent and mIsRemoteOpenRunning coordinate these paths, and
 * the connection helper is registered from onResume and unregistered in onStop.
 */
package de.torralix.fleetbutler.activities

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.afollestad.materialdialogs.MaterialDialog
import com.github.florent37.tutoshowcase.TutoShowcase
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ncorti.slidetoact.SlideToActView
import com.tapadoo.alerter.Alerter
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.WatchDog
import de.torralix.fleetbutler.data.ErrorsHandler
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.databinding.ActivityBookingDetailsBinding
import de.torralix.fleetbutler.events.BookingRowsEvent
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler.extensions.adjustToolbarMarginForNotch
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setIsAnimating
import de.torralix.fleetbutler.fragments.ConnectionProgressFragment
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.AppBarStateChangeListener
import de.torralix.fleetbutler.helper.AppLinksHelper
import de.torralix.fleetbutler.helper.BiometricHelper
import de.torralix.fleetbutler.helper.BookingActionHelper
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.CalendarHelper
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.LanderelConnectionHelper
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.CustomTextProvider
import de.torralix.fleetbutler.helper.DamageHelper
import de.torralix.fleetbutler.helper.DeviceDataHelper
import de.torralix.fleetbutler.helper.DownloadHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.helper.FAQHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.helper.OnBoardCardsHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.RemoteLogHelper
import de.torralix.fleetbutler.helper.ReturnRequirementsHelper
import de.torralix.fleetbutler.helper.StaticRedirectsHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.helper.UserPinHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.models.RemoteErrorWrapper
import de.torralix.fleetbutler.viewmodels.BookingViewModel
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.BookingAction
import de.torralix.fleetbutler_sdk.models.BookingNotification
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.CarState
import de.torralix.fleetbutler_sdk.models.DamageProtocol
import de.torralix.fleetbutler_sdk.models.EnumBookingState
import de.torralix.fleetbutler_sdk.models.EnumLocationKind
import de.torralix.fleetbutler_sdk.models.EnumLockState
import de.torralix.fleetbutler_sdk.models.EnumNearVehicleState
import de.torralix.fleetbutler_sdk.models.EnumVehicleType
import de.torralix.fleetbutler_sdk.models.Location
import de.torralix.fleetbutler_sdk.models.RfidSlot
import de.torralix.fleetbutler_sdk.models.ValidationError
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.Executors
import javax.inject.Inject

/**
 * Besides being the screen, the activity is the ConfirmationErrorListener that receives validation
 * errors from a cancel request. It is also the VehicleConnectionListener handed to
 * VehicleConnectionHelper.register, so lock-state and connection changes arrive in the override
 * methods near the end of the class.
 */
@AndroidEntryPoint
class BookingDetailsActivity : Hilt_BookingDetailsActivity(), BaseActivity.ConfirmationErrorListener, VehicleConnectionHelper.VehicleConnectionListener {
    /**
     * Injected handler for remote errors; it receives booking-load failures through observe,
     * LoadingDataError events, and remote-start failures that are neither no-connection nor
     * proximity errors.
     */
    @Inject
    lateinit var errorsHandler: ErrorsHandler

    /**
     * Inflated in onCreate; every view access in this class goes through it, so nothing may touch
     * it before setContentView has run.
     */
    private lateinit var binding: ActivityBookingDetailsBinding

    /**
     * Stays null until the first getMapAsync callback in handleMapLayout; later booking results
     * reuse the same instance, so the map is configured only once.
     */
    private var googleMap: GoogleMap? = null

    /**
     * Kept current by the AppBarLayout offset listener; the toolbar tap opens the vehicle location
     * only while the bar is not fully collapsed.
     */
    private var appBarState = AppBarStateChangeListener.State.EXPANDED

    /**
     * Current overlay on the map; showVehicleCurrentLocation removes the circle and polygon,
     * showParkingArea removes the marker, and showUnknownLocation removes all three.
     */
    private var vehicleMarker: Marker? = null

    /**
     * The circle is kept and updated in place, while the polygon is removed and re-added on each
     * parking-area redraw.
     */
    private var parkingAreaCircle: Circle? = null
    private var parkingAreaPolygon: Polygon? = null

    /**
     * Last device position from readLocation, sendGenericReplayState or a proximity read; it
     * serves as fallback location for remote starts and is sent with replay states.
     */
    private var mDeviceLocation: Location? = null

    /**
     * Obtained in initializeVehicleConnectionHelper, which first runs from onResume; it is null
     * before that and for obsolete bookings, which is why every use is null-guarded.
     */
    private var mVehicleConnectionHelper: VehicleConnectionHelper? = null
    /**
     * Created in onCreate only when the view model already holds booking data; each log and state
     * call below is skipped while it is null.
     */
    private var mConnectionProgressFragment: ConnectionProgressFragment? = null
    /**
     * Kept so requestToRenewAccessToken does not stack a second token dialog while one is still
     * showing.
     */
    private var mInvalidTokenDialog: AlertDialog? = null

    /**
     * Armed in startBooking when the client can unlock the vehicle itself; cancelled on a
     * successful start, on BLE errors, when a new start begins, and in onDestroy.
     */
    private var mWatchDog: WatchDog? = null
    /**
     * Becomes true once the booking counts as started; onBookingStarted returns early when it is
     * already set, so a second unlock report (for example Bluetooth and remote both succeeding) is
     * handled only once.
     */
    private var mStarted = false
    /**
     * True between remoteOpen and its BookingStarted or BookingStartFailed event; while set,
     * setStartBookingFailedUIState leaves the slider alone because the remote start may still
     * succeed.
     */
    private var mIsRemoteOpenRunning = false
    /**
     * Set by startBooking so that onCarConnectionChanged calls startBooking again when the vehicle
     * connects; cleared when a start fails or succeeds.
     */
    private var mShouldOpenOnConnect = false

    /**
     * Set just before openCar is sent; while true, an unlocked car or bike state is taken as proof
     * the booking started.
     */
    private var mListenForOpenEvent = false
    /**
     * Set when the end-booking screen returns code 33 and closeCar is sent; cleared by the first
     * locked state that arrives, so the closed end-booking screen opens once.
     */
    private var mListenForCloseEvent = false

    /**
     * Counts no-connection failures of remote starts and client-only watchdog timeouts; once it
     * has reached 2, the no-connection error is shown with its flag set to true instead of false.
     */
    private var mNumberOfRetries = 0
    /**
     * Mileage typed into StartBookingActivity; passed on with every remote start, and reset to
     * null when that screen returns without the extra.
     */
    private var mEnteredCurrentMileageForNoHardwareBooking: Float? = null

    /**
     * Name and DownloadManager id of the last calendar download; the receiver accepts a completion
     * only for this id and then looks the file up by this name. The value -1 means no download is
     * pending.
     */
    private var mCalendarEventFileName = ""
    private var mDownloadReference: Long = -1
    /**
     * Set in onCreate and onResume and cleared only in onDestroy; it gates opening
     * BookingStartedStepsActivity, helper initialization and BLE error dialogs.
     */
    private var mActivityIsRunning = false

    /**
     * True from the moment the slide completes until the slider resets, the running state is shown
     * or the start success animation ends; while set, extend and cancel requests are ignored.
     */
    private var isBookingInteractionsLocked = false
    var successMaterialDialog: MaterialDialog? = null
    /**
     * Notch-adjusted toolbar top margin from onAttachedToWindow; also used as the map's top
     * padding, which falls back to 24dp if the map loads first.
     */
    private var calculatedMarginTop: Int? = null

    val viewModel: BookingViewModel by viewModels()

    /**
     * A getter, so each read builds a new listener object. It is handed to BookingActionHelper for
     * booking actions and QR-code actions, and it brackets the handling with the global progress
     * indicator.
     */
    private val bookingActionListener: BookingActionHelper.BookingActionListener
        get() = object : BookingActionHelper.BookingActionListener {
            override fun onBookingActionHandlingStarted() {
                showGlobalProgress()
            }

            override fun onBookingActionHandlingFinished(message: String?) {
                dismissGlobalProgress()
                // The action went through, so the error of an earlier attempt no longer applies.
                Alerter.clearCurrent(this@BookingDetailsActivity)
                // A blank or null message finishes silently, without a success dialog.
                if (!message.isNullOrBlank()) {
                    successMaterialDialog = AcknowledgementHelper.showSuccessDialog(this@BookingDetailsActivity, message, null)
                }
            }

            override fun onBookingActionHandlingFailed(message: String?) {
                dismissGlobalProgress()
                // Failures with no message only hide the progress indicator.
                if (!message.isNullOrBlank()) ErrorHelper.showError(this@BookingDetailsActivity, message)
            }

            override fun onReceivedCreateBookingNotification(appUserNotification: AppUserNotification, staticLinkData: Uri?) {
                // Ignored
            }
        }

    /**
     * Also a getter producing a fresh object per read; onCreate passes one instance into
     * ConnectionProgressFragment.newInstance, which calls back here.
     */
    private val connectionProgressListener: ConnectionProgressFragment.ConnectionProgressListener
        get() = object : ConnectionProgressFragment.ConnectionProgressListener {
            override fun onViewReady() {}
            override fun onDoneButtonClicked() {
                changeConnectionLogOverlayVisibility(false)
            }

            // Called when the fragment's progress run ends: a started booking moves on to the
            // success UI, otherwise the overlay hides and the slider is reset unless a watchdog or
            // remote start is still pending.
            override fun onProgressCompleted() {
                if (mStarted) {
                    setConnectionLogSuccessState()
                } else {
                    setStartBookingFailedUIState()
                }
            }

            override fun onUsageInstructionsClicked() {
                // The URL is read from the current view-model data at tap time, not from when the
                // fragment was built.
                val url = viewModel.bookingData.value?.data?.car?.vehicleUsageInstructionsUrl
                showUsageInstructions(url)
            }
        }

    // Result launcher

    private val driversLogsActivityResultLauncher = registerForActivityResult(StartActivityForResult()) {
        // Whatever the logs screen returns, the booking is fetched again with the flag set to
        // true.
        viewModel.getBooking(true)
    }
    private val bookingStartedStepsActivityResultLauncher =  registerForActivityResult(StartActivityForResult()) { _ ->

    }
    /**
     * Result codes from EndBookingActivity: 22 carries the finished booking and applies it through
     * onBookingFinished; 33 arms the close listener and asks the helper to close the vehicle, so
     * the closed state later reopens the end screen via onUpdateCarState or onUpdateBikeLockState;
     * 11 finishes this activity. Any other code is ignored.
     */
    private val endBookingActivityResultLauncher = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
        val resultCode = result.resultCode
        when (resultCode) {
            22 -> result.data?.let { data ->
                (data.getParcelableExtra<Booking>(ARGUMENT_BOOKING))?.let {
                    onBookingFinished(it)
                }
            }
            33 -> {
                mListenForCloseEvent = true
                mVehicleConnectionHelper?.closeCar(this@BookingDetailsActivity, true)
            }
            11 -> overridePendingTransitionAndFinish()
        }
    }
    private val startBookingActivityResultLauncher = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            // The extra is read only when present, so a result without it clears any mileage from
            // an earlier attempt instead of reusing it.
            mEnteredCurrentMileageForNoHardwareBooking = if (
                result.data != null &&
                result.data!!.hasExtra("ARGUMENT_MILEAGE")
            ) result.data?.getFloatExtra("ARGUMENT_MILEAGE", 0f) else null
            // Shows the connection overlay before startBooking so progress logs have somewhere to
            // appear.
            setStartBookingStartState()
            startBooking()
        }
    }
    /**
     * StartBookingStateActivity handles client-only communications; a returned booking means the
     * start succeeded, otherwise the UI falls back to the failed state.
     */
    private val startBookingStateActivityResultLauncher = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
        if (
            result.resultCode == RESULT_OK &&
            result.data != null &&
            (result.data?.getParcelableExtra<Booking>("RESULT_BOOKING") != null)) {
            // Marks the start before the success state so the overlay's fade-out also proceeds.
            // Because setStartBookingStartState skips the overlay for client-only devices,
            // setStartBookingSuccessState finds it hidden and opens the steps screen right away.
            mStarted = true
            setStartBookingSuccessState()
            // Same lock-then-initIntentData order as in onBookingStarted and onBookingFinished,
            // with the locally returned booking as the new data.
            viewModel.lockRemoteUpdates()
            viewModel.initIntentData(
                result.data?.getParcelableExtra<Booking>("RESULT_BOOKING")!!,
                false
            )
        } else {
            setStartBookingFailedState()
        }
    }
    private val confirmPurchaseActivityResultLauncher = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
        if (
            result.resultCode == RESULT_OK &&
            result.data != null &&
            result.data!!.hasExtra("RESULT_CONFIRMED_BOOKING")
        ) {
            // Uses the id of the booking still shown, before initIntentData swaps in the confirmed
            // one; a booking marked this way makes onCreate open the end-booking screen directly
            // until onBookingFinished clears the mark.
            BookingHelper.setIsFinishingBookingState(
                this,
                viewModel.bookingData.value?.data?.id
            )
            val parcelableExtra = result.data!!.getParcelableExtra<Booking>("RESULT_CONFIRMED_BOOKING")
            parcelableExtra?.let { confirmedBooking ->
                viewModel.initIntentData(confirmedBooking, false)
                BookingHelper.updateOfflineBooking(this, confirmedBooking)
                // The acknowledgement appears only when the confirmed booking could be read from
                // the result.
                AcknowledgementHelper.showAcknowledgement(
                    this@BookingDetailsActivity,
                    getString(R.string.booking_switch_mode_success_message),
                    3000,
                    AcknowledgementHelper.EnumAlertContext.SUCCESS)
            }
        }
    }
    private val imageCaptureActivityResultLauncher = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK && result.data != null) {
            // The scanner returns its text as a string extra; only strings that parse to a QR_CODE
            // app link are forwarded to the booking action handling, and others are dropped
            // silently.
            val stringExtra = result.data?.getStringExtra("ARGUMENT_SCANNED_QR_CODE")
            if (stringExtra != null) {
                val parsedData = Uri.parse(stringExtra)
                if (parsedData != null) {
                    if (AppLinksHelper.getAppLinksType(parsedData) == AppLinksHelper.EnumAppLinksType.QR_CODE) {
                        BookingActionHelper.handleQrCodeActions(this, parsedData, bookingActionListener)
                    }
                }
            }
        }
    }
    private val chooseTimeRangeModalActivityResultLauncher = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK && result.data != null) {
            // Either bound may come back as null; the view model receives both as they are.
            viewModel.updateBookingTime(
                result.data!!.getSerializableExtra("ARGUMENT_SELECTED_FROM") as Calendar?,
                result.data!!.getSerializableExtra("ARGUMENT_SELECTED_UNTIL") as Calendar?
            )
        }
    }
    private val createBookingActivityResultLauncher = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK && result.data != null) {
            val parcelableExtra = result.data!!.getParcelableExtra<Booking>("RESULT_BOOKING")
            // A booking created from "book again" replaces the one shown on this screen.
            parcelableExtra?.let { viewModel.initIntentData(it, false) }
        }
    }
    private val userPinActivityResultLauncher =
        registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == 1) {
                // A result code of 1 from the PIN screen is the only case that unlocks the slider
                // here.
                unlockSliderWithAnimation()
            }
        }
    /**
     * DownloadManager broadcasts completion for every download, so the id check filters for the
     * one started by saveBookingInCalendar; a missing id defaults to -1, which is rejected before
     * comparison.
     */
    private val mCalendarEventDownloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (id != -1L && id == mDownloadReference) {
                val downloadedFile = DownloadHelper.getDownloadedFile(this@BookingDetailsActivity, mCalendarEventFileName)
                // If the finished file cannot be found, nothing is exported and no message is
                // shown.
                if (downloadedFile != null) {
                    CalendarHelper.exportToSystemCalendar(this@BookingDetailsActivity, downloadedFile)
                }
            }
        }
    }
    private val onSlideToStartBookingListener: SlideToActView.OnSlideToActAnimationEventListener = object : SlideToActView.OnSlideToActAnimationEventListener {
        // Locks extend and cancel as soon as the completion animation starts, before startBooking
        // runs.
        override fun onSlideCompleteAnimationStarted(view: SlideToActView, threshold: Float) {
            isBookingInteractionsLocked = true
        }

        override fun onSlideCompleteAnimationEnded(view: SlideToActView) {
            log("☝️ [User-Interaction] completed_sliding")
            // Overlay first, then the progress spinner, then the start attempt; startBooking may
            // fail immediately and reset the slider again.
            setStartBookingStartState()
            binding.startBookingProgress.visibility = View.VISIBLE
            startBooking()
        }

        override fun onSlideResetAnimationStarted(view: SlideToActView) {
            // The spinner and the interaction lock are released 500 after the reset begins,
            // through a main-thread handler, so they outlast the reset animation.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                binding.startBookingProgress.visibility = View.GONE
                isBookingInteractionsLocked = false
            }, 500)
            // If a PIN is required again by the time the slider resets, it is covered by the PIN
            // button once more.
            if (UserPinHelper.isPinEntryNeeded(this@BookingDetailsActivity)) {
                lockSliderWithAnimation()
            }
        }

        override fun onSlideResetAnimationEnded(view: SlideToActView) {
            // When the vehicle is not connected and no start is waiting for a connection, the
            // helper is torn down and initialized again after a short delay.
            if (!(mVehicleConnectionHelper?.isConnected ?: false) && !mShouldOpenOnConnect) {
                reRegisterVehicleConnectionHelper()
            }
        }
    }

    // Lifecycle methods overrides
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here as well as in onResume so a helper initialization triggered before the first
        // resume is not skipped.
        mActivityIsRunning = true

        observeViewModel()
        binding = ActivityBookingDetailsBinding.inflate(layoutInflater)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        setContentView(binding.root)
        // MapView needs every lifecycle call forwarded; this class passes onCreate, onResume,
        // onPause, onStop, onDestroy, onLowMemory and onSaveInstanceState through to binding.map.
        binding.map.onCreate(savedInstanceState)
        PrintHelper.setTransparentStatusBar(this.window)

        binding.toolbar.setOnClickListener {
            // The toolbar sits over the map, so tapping it acts like tapping the map while the bar
            // is expanded.
            if (appBarState != AppBarStateChangeListener.State.COLLAPSED) handleShowVehicleLocationEvent()
        }

        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }

        binding.appBarLayout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                appBarState = state
            }
        })

        // Registered for the system download-complete broadcast; the matching unregisterReceiver
        // is in onDestroy.
        ContextCompat.registerReceiver(
            this@BookingDetailsActivity, mCalendarEventDownloadReceiver, IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE
            ), ContextCompat.RECEIVER_EXPORTED
        )

        // Get parcelable objects from intent
        val bookingObject: Booking?
        val isBookingAgain: Boolean
        // A fresh launch reads the booking and the book-again flag from the intent; a recreated
        // activity reads the booking saved in onSaveInstanceState and always forces the book-again
        // flag to false.
        if (savedInstanceState == null) {
            bookingObject = intent.getParcelableExtra(ARGUMENT_BOOKING)
            isBookingAgain = intent.getBooleanExtra(ARGUMENT_ALLOW_BOOKING_AGAIN, false)
        } else {
            bookingObject = savedInstanceState.getParcelable(ARGUMENT_BOOKING)
            isBookingAgain = false
        }
        // With no booking in either source, an empty Booking is used so the view model still
        // starts out with data.
        viewModel.initIntentData(bookingObject ?: Booking(), isBookingAgain)
        viewModel.getDamageProtocol()

        // Runs only if initIntentData left data in bookingData right away; the fragment is then
        // placed into the overlay frame.
        viewModel.bookingData.value?.data?.let { booking ->
            val connectionProgressListener = connectionProgressListener
            mConnectionProgressFragment = ConnectionProgressFragment.newInstance(
                connectionProgressListener,
                BookingHelper.isNoHardwareBooking(booking),
                booking.car?.vehicleUsageInstructionsUrl?.isNotBlank() == true
            )
            mConnectionProgressFragment?.let {
                supportFragmentManager.beginTransaction().replace(binding.connectionOverlayFrame.id, it).commit()
            }

            // A booking flagged as finishing by the confirm-purchase result skips straight to the
            // end-booking screen with isClosed true.
            if (BookingHelper.isFinishing(this, booking.id)) {
                showEndBookingActivity(true, false)
            }
        }

        // Pull-to-refresh uses the false flag, while the drivers-logs result uses true.
        binding.refreshLayout.setOnRefreshListener { viewModel.getBooking(false) }
    }
    

    private fun observeViewModel() {
        // Only the booking stream gets errorsHandler; events and general events are passed no
        // error handler.
        observe(
            viewModel.bookingData,
            {
                handleGetBookingResults(it)
            },
            errorsHandler)
        observe(
            viewModel.events,
            {
                handleEvents(it)
            })
        observe(
            viewModel.generalEvents,
            {
                handleGeneralEvents(it)
            })
    }

    /**
     * Loading shows the refresh spinner; Success redraws the map and the action area from the view
     * model's derived states and refreshes the helper's booking copy; Failure only stops the
     * spinner, leaving the previous UI in place.
     */
    private fun handleGetBookingResults(remoteResource: RemoteResource<Booking>) {
        when (remoteResource) {
            is RemoteResource.Loading -> binding.refreshLayout.isRefreshing = true
            is RemoteResource.Success -> {
                binding.refreshLayout.isRefreshing = false
                // May be null; both layout handlers return early in that case, while
                // reloadFromBooking still receives it.
                val booking = remoteResource.data
                handleMapLayout(booking, viewModel.bookingLocationState)
                handleBookingActionLayout(booking, viewModel.bookingActionState)
                mVehicleConnectionHelper?.reloadFromBooking(booking)
            }
            is RemoteResource.Failure -> {
                binding.refreshLayout.isRefreshing = false
            }
        }
    }

    private fun handleEvents(wrappedContent: Event<BookingRowsEvent>) {
        // Each Event wraps one BookingRowsEvent; event types not listed fall through to the empty
        // else branch.
        when (val event= wrappedContent.content) {
            is BookingRowsEvent.ShowVehicleLocation -> handleShowVehicleLocationEvent(event.booking)
            is BookingRowsEvent.ExtendBooking -> handleExtendBookingEvent(event.booking, event.isUntilClicked)
            is BookingRowsEvent.ShowAllNotifications -> showAllNotifications(event.booking.notifications)
            is BookingRowsEvent.PerformBookingAction -> performBookingAction(event.booking.bookingActions?.get(0)?.id)
            is BookingRowsEvent.ShowAllBookingActions -> showBookingActionsList(event.booking.bookingActions)
            is BookingRowsEvent.ShowQrCodeReader -> showQrCodeReader(event.booking.bookingActions?.get(0)?.name)
            is BookingRowsEvent.SwitchBookingMode -> showSwitchBooking(event.booking, event.car)
            is BookingRowsEvent.TimeUpdateSuccess -> {
                // The booking with the new times is stored offline before the success notice is
                // shown.
                BookingHelper.updateOfflineBooking(this, event.booking)
                AcknowledgementHelper.showAcknowledgement(
                    this@BookingDetailsActivity,
                    getString(R.string.booking_booking_time_adjustment_success_text),
                    3000,
                    AcknowledgementHelper.EnumAlertContext.SUCCESS)
            }
            is BookingRowsEvent.ShowCleanlinessReport -> showCleanlinessReport(event.booking)
            is BookingRowsEvent.SaveBookingInCalendar -> saveBookingInCalendar(event.booking)
            is BookingRowsEvent.ShowCardInformation -> {
                // Shows the first entry from CarHelper.getAllCards when that entry is not null.
                event.booking.car?.let { car ->
                    CarHelper.getAllCards(car)[0]?.let { rfidSlot ->
                        showCardInformation(event.booking, rfidSlot)
                    }
                }
            }
            is BookingRowsEvent.ShowNoFuelCardInformation -> {
                event.booking.car?.let { car ->
                    OnBoardCardsHelper.showCardInformation(this, null, null, car, null, false, false)
                }
            }
            is BookingRowsEvent.ShowOnboardCardsSelectionView -> showOnboardCardsSelectionView(event.booking)
            is BookingRowsEvent.NavigateToReturnArea -> navigateToReturnArea(event.booking)
            is BookingRowsEvent.ShowAllReturnAreas -> showAllReturnAreas(event.booking)
            is BookingRowsEvent.ShowPickupDescription -> {
                event.booking.car?.location?.pickupDescription?.let {
                    AcknowledgementHelper.showAlertDialog(
                        this@BookingDetailsActivity,
                        getString(R.string.location_pickup_title),
                        it
                    )
                }
            }
            is BookingRowsEvent.ShowReturnDescription -> {
                event.booking.car?.location?.returnDescription?.let {
                    AcknowledgementHelper.showAlertDialog(
                        this@BookingDetailsActivity,
                        getString(R.string.location_return_title),
                        it
                    )
                }
            }
            is BookingRowsEvent.ShowDriversLogs -> showDriversLogs(event.booking)
            is BookingRowsEvent.ShowCard1Information -> {
                event.booking.car?.rfidSlot1?.let { rfidSlot ->
                    showCardInformation(event.booking, rfidSlot)
                }
            }
            is BookingRowsEvent.ShowCard2Information -> {
                event.booking.car?.rfidSlot2?.let { rfidSlot ->
                    showCardInformation(event.booking, rfidSlot)
                }
            }
            is BookingRowsEvent.ShowAllVehicleFeatures -> showAllVehicleFeatures(event.booking)
            is BookingRowsEvent.ShowLegaDocuments -> showLegaDocuments(event.booking)
            is BookingRowsEvent.ShowBookingFees -> showFees()
            is BookingRowsEvent.ShowInsurances -> showInsurances(event.booking, event.title)
            is BookingRowsEvent.ShowProblemReport -> showProblemReport(event.booking)
            is BookingRowsEvent.ShowFaqList -> showFaqList(event.booking, event.filterState)
            is BookingRowsEvent.ShowHelpCenter -> StaticRedirectsHelper.openHelpCenter(this)
            is BookingRowsEvent.ShowUsageInstructions -> {
                showUsageInstructions(event.booking.car?.vehicleUsageInstructionsUrl)
            }
            is BookingRowsEvent.ShowCancelBooking -> showCancelBooking()
            is BookingRowsEvent.ShowReportDamage -> showReportDamage(event.booking, event.damageProtocol)
            is BookingRowsEvent.ShowMoreTextDialog -> showMoreTextDialog(event.title, event.description)
            is BookingRowsEvent.DamageProtocolFetched -> {
                // The overlay offers damage assessment only if the team feature is enabled, even
                // when a protocol was fetched.
                if (TeamHelper.featureAdvertiseDamageAssessment()) {
                    mConnectionProgressFragment?.isDamageProtocolSupported = true
                }
            }
            is BookingRowsEvent.BookingStarted -> onRemoteOpenSuccess()
            is BookingRowsEvent.BookingStartFailed -> onRemoteOpenFailed(event.error)
            else -> {}
        }
    }

    private fun handleGeneralEvents(wrappedContent: Event<GeneralEvent>) {
        when (val event = wrappedContent.content) {
            is GeneralEvent.LoadingDataInProgress -> showGlobalProgress()
            is GeneralEvent.LoadingDataFinished -> dismissGlobalProgress()
            is GeneralEvent.LoadingDataError -> {
                // The progress indicator is hidden before the error is handled, so an error
                // display is not covered by it.
                dismissGlobalProgress()
                errorsHandler.handleRemoteError(event.remoteErrorWrapper)
            }
            else -> {}
        }
    }

    private fun handleMapLayout(booking: Booking?, bookingLocationState: BookingViewModel.EnumBookingLocationState){
        if (booking == null) return

        // Hidden first on every result; each update path below makes it visible again only once it
        // has coordinates to show.
        binding.map.visibility = View.GONE
        // NO_LOCATION leaves the map hidden and skips loading the map entirely.
        if (bookingLocationState == BookingViewModel.EnumBookingLocationState.NO_LOCATION) return

        if (googleMap == null) {
            binding.map.getMapAsync { map ->
                googleMap = map
                // Top padding keeps map content below the notch-adjusted toolbar; gestures and the
                // map toolbar are disabled so the map acts only as a static preview.
                googleMap?.setPadding(0, calculatedMarginTop ?: PrintHelper.dpToPx(24), 0,0 )
                googleMap?.uiSettings?.setAllGesturesEnabled(false)
                googleMap?.uiSettings?.isMapToolbarEnabled = false

                MapHelper.setStyleOnMap(this@BookingDetailsActivity, googleMap, R.raw.map_style_json_colored)

                // Uses the booking and state captured by this call, even if newer data arrived
                // while the map was loading.
                updateMap(booking, bookingLocationState)
            }

        } else {
            updateMap(booking, bookingLocationState)
        }
        googleMap?.setOnMapClickListener {
            handleShowVehicleLocationEvent()
        }
    }

    /**
     * Any state other than the three handled ones hides the map again.
     */
    private fun updateMap(booking: Booking, bookingLocationState: BookingViewModel.EnumBookingLocationState) {
        when (bookingLocationState) {
            BookingViewModel.EnumBookingLocationState.CURRENT_LOCATION -> showVehicleCurrentLocation(booking)
            BookingViewModel.EnumBookingLocationState.PARKING_AREA -> showParkingArea(booking)
            BookingViewModel.EnumBookingLocationState.NOT_AVAILABLE_LOCATION -> showUnknownLocation(booking)
            else -> binding.map.visibility = View.GONE
        }
    }

    private fun showVehicleCurrentLocation(booking: Booking) {
        // Missing latitude or longitude returns early, leaving the map hidden from
        // handleMapLayout.
        val lat = booking.car?.location?.lat?.toDouble()
                ?: return
        val lng = booking.car?.location?.lng?.toDouble()
                ?: return
        binding.map.visibility = View.VISIBLE
        binding.grayedOutMapOverlay.visibility = View.GONE
        parkingAreaCircle?.remove()
        parkingAreaCircle = null
        parkingAreaPolygon?.remove()
        parkingAreaPolygon = null
        val position = LatLng(lat, lng)
        // The marker and its vehicle-type icon are created once, with CAR as the default type;
        // later results only move the marker when the position changed.
        if (vehicleMarker == null) {
            vehicleMarker = googleMap?.addMarker(MarkerOptions().position(position))
            vehicleMarker?.setIcon(
                CustomGraphicsProvider.legacyVehicleMapMarker(
                    this@BookingDetailsActivity,
                    booking.car?.vehicleType ?: EnumVehicleType.CAR
                )
            )
        } else if (vehicleMarker!!.position != position) {
            vehicleMarker?.position = position
        }
        // Recenters at zoom 16 on the marker, so an unchanged position still resets any camera
        // movement.
        vehicleMarker?.position?.let { googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 16f)) }
    }

    private fun showParkingArea(booking: Booking) {
        // Uses the area's center coordinates, not the vehicle's; without them the map stays
        // hidden.
        val lat = booking.car?.location?.centerLat?.toDouble()
                ?: return
        val lng = booking.car?.location?.centerLng?.toDouble()
                ?: return
        binding.map.visibility = View.VISIBLE
        val center = LatLng(lat, lng)
        val radius = booking.car?.location?.radius
        binding.grayedOutMapOverlay.visibility = View.GONE
        vehicleMarker?.remove()
        vehicleMarker = null

        val polygon = booking.car?.location?.polygon
        // A non-empty polygon takes priority over the radius; points missing a coordinate are
        // skipped, so for example three points with one lacking lng produce a two-point polygon.
        if (!polygon.isNullOrEmpty()) {
            val polygonOptions = PolygonOptions()
            for (point in polygon) {
                val latPar = point.lat?.toDouble()
                val lngPar = point.lng?.toDouble()
                if (latPar != null && lngPar != null) {
                    polygonOptions.add(LatLng(latPar, lngPar))
                }
            }
            polygonOptions.strokeWidth(2f).strokeColor(ContextCompat.getColor(this, R.color.colorAccent)).fillColor(ContextCompat.getColor(this, R.color.twentyAlphaAccentColor))
            // The old polygon is removed before the new one is added, so repeated results do not
            // pile up shapes.
            parkingAreaPolygon?.remove()
            parkingAreaPolygon = googleMap?.addPolygon(polygonOptions)
            // Fits the camera to the polygon using display width minus 32dp, a height of 170dp and
            // 16dp of padding, passed to MapHelper.moveMapToPolygon.
            parkingAreaPolygon?.let { MapHelper.moveMapToPolygon(this@BookingDetailsActivity, it, googleMap, false, PrintHelper.dpToPx(PrintHelper.getDisplayWidth(this, true) - 32), PrintHelper.dpToPx(170), PrintHelper.dpToPx(16)) }
        } else if (radius != null) {
            val circleOptions = CircleOptions()
                    .center(center)
                    .radius(radius.toDouble())
                    .strokeWidth(2f)
                    .strokeColor(ContextCompat.getColor(this@BookingDetailsActivity, R.color.colorAccent))
                    .fillColor(ContextCompat.getColor(this@BookingDetailsActivity, R.color.twentyAlphaAccentColor))
            // The circle is created once and then updated in place, and the zoom is derived from
            // the circle through MapHelper.getZoomLevelFromCircle.
            if (parkingAreaCircle == null) {
                parkingAreaCircle = googleMap?.addCircle(circleOptions)
            } else {
                parkingAreaCircle?.center = center
                parkingAreaCircle?.radius = radius.toDouble()
            }
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(center, MapHelper.getZoomLevelFromCircle(parkingAreaCircle, true)))
        }
    }

    /**
     * Clears all overlays and centers the map without a marker, graying it out to show the vehicle
     * position is unknown.
     */
    private fun showUnknownLocation(booking: Booking) {
        binding.map.visibility = View.VISIBLE
        parkingAreaCircle?.remove()
        parkingAreaCircle = null
        parkingAreaPolygon?.remove()
        parkingAreaPolygon = null
        vehicleMarker?.remove()
        vehicleMarker = null
        var center: LatLng? = null
        val lat = booking.car?.location?.lat?.toDouble()
        val lng = booking.car?.location?.lng?.toDouble()
        // Centers on the car's coordinates only when its location kind is EXPECTED_PICKUP;
        // otherwise it tries the device's last known location, then the center of the default map
        // bounds.
        if (lat != null && lng != null && booking.car?.location?.kind == EnumLocationKind.EXPECTED_PICKUP) {
            center = LatLng(lat, lng)
        } else {
            val location = LocationManagerHelper.requestLastKnownLocation(this)
            if (location != null) {
                center = LatLng(location.latitude, location.longitude)
            } else {
                val defaultMapBound = MapHelper.getDefaultMapBound(this)
                if (defaultMapBound != null) center = defaultMapBound.center
            }
        }
        // With no center from any source, the map stays visible but its camera and gray overlay
        // are left unchanged.
        center?.let {
            binding.grayedOutMapOverlay.visibility = View.VISIBLE
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 11f))
        }
    }

    private fun handleBookingActionLayout(booking: Booking?, bookingActionState: BookingViewModel.EnumBookingActionState) {
        // Every action control is hidden first and the bottom layout made visible, so exactly the
        // controls of the current state remain.
        if (booking == null) return
        binding.startBookingAction.visibility = View.GONE
        binding.bookingActionButton.visibility = View.GONE
        binding.intermediateActionsLayout.visibility = View.GONE
        binding.enterPinButton.visibility = View.GONE
        binding.bottomActionLayout.visibility = View.VISIBLE
        binding.dummyTapView.visibility = View.GONE

        when (bookingActionState) {
            BookingViewModel.EnumBookingActionState.STARTABLE -> {
                setNormalStartableState(booking)
                // If a PIN or biometric check is due, the slider is covered by the PIN button, and
                // that button starts authentication.
                if (UserPinHelper.isPinEntryNeeded(this@BookingDetailsActivity)) {
                    lockSliderWithAnimation()
                    binding.enterPinButton.setOnClickListener { showAuthentication() }
                }
            }
            BookingViewModel.EnumBookingActionState.STARTABLE_NO_HARDWARE -> setNoHardwareStartableState()
            BookingViewModel.EnumBookingActionState.STARTABLE_IN_FUTURE -> setStartableInFutureState(booking)
            BookingViewModel.EnumBookingActionState.RUNNING -> setRunningState(false)
            BookingViewModel.EnumBookingActionState.RUNNING_INTERMEDIATE -> setRunningState(true)
            BookingViewModel.EnumBookingActionState.BOOK_AGAIN -> setBookAgainState()
            BookingViewModel.EnumBookingActionState.NO_ACTION -> binding.bottomActionLayout.visibility = View.GONE
        }
    }

    private fun setNormalStartableState(booking: Booking) {
        binding.startBookingAction.visibility = View.VISIBLE
        binding.startBookingSlider.text =  CustomTextProvider.startBookingSliderText(
            this@BookingDetailsActivity,
            booking.car?.vehicleType
        )
        // dummyTapView is shown only in this startable state.
        binding.dummyTapView.visibility = View.VISIBLE
        binding.startBookingSlider.onSlideToActAnimationEventListener = onSlideToStartBookingListener
        showSliderShowCaseTutorial(booking, false)
    }

    private fun setNoHardwareStartableState() {
        setBookingActionButtonVisibleState(true, getString(R.string.start_booking_button_title))
        binding.bookingActionButton.setOnClickListener { showNoHardwareStartBooking() }
    }

    /**
     * Disabled button stating when the booking becomes startable, with date and time both taken
     * from startableAt, plus a warning icon.
     */
    private fun setStartableInFutureState(booking: Booking) {
        setBookingActionButtonVisibleState(
            false,
            getString(
                R.string.booking_start_booking_in_future_button,
                PrintHelper.getVeryShortDateString(booking.startableAt),
                PrintHelper.getTimeString(booking.startableAt)
            ),
            R.drawable.ic_warning_outline_gray_24dp
        )
    }

    private fun setRunningState(isSupportingIntermediate: Boolean) {
        // Clears what a just-finished slide left behind: slider animation, spinner and the
        // interaction lock.
        binding.startBookingSlider.setIsAnimating(false)
        binding.startBookingProgress.visibility = View.GONE
        isBookingInteractionsLocked = false
        // Intermediate-capable bookings get two buttons: the intermediate actions screen and
        // ending the booking; other running bookings get the single end button.
        if (isSupportingIntermediate) {
            binding.intermediateActionsLayout.visibility = View.VISIBLE
            binding.intermediateAction.setOnClickListener({ showIntermediateActions() })
            binding.bookingSecondaryAction.setOnClickListener({ endBooking() })
        } else {
            setBookingActionButtonVisibleState(true, getString(R.string.end_booking_button_title))
            binding.bookingActionButton.setOnClickListener { endBooking() }
        }
    }

    private fun setBookAgainState() {
        setBookingActionButtonVisibleState(true, getString(R.string.booking_book_again_button))
        binding.bookingActionButton.setOnClickListener { showBookAgain() }
    }

    private fun setBookingActionButtonVisibleState(isEnabled: Boolean, title: String, @DrawableRes iconDrawableId: Int? = null){
        binding.bookingActionButton.visibility = View.VISIBLE
        binding.bookingActionButton.isEnabled = isEnabled
        
        // Enabled buttons use accent background with primary text, disabled ones primary
        // background with dark gray text.
        if (isEnabled) {
            binding.bookingActionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
            binding.bookingActionButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        } else {
            binding.bookingActionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            binding.bookingActionButton.setTextColor(ContextCompat.getColor(this, R.color.colorDarkGray))
        }
        binding.bookingActionButton.text = title


        // The button is reused across states, so passing a null icon removes the drawable a
        // previous state may have set.
        binding.bookingActionButton.setCompoundDrawablesWithIntrinsicBounds(iconDrawableId?.let{ ContextCompat.getDrawable(this, it)}, null, null, null)
    }

    private fun unlockSliderWithAnimation() {
        viewModel.bookingData.value?.data?.let { booking ->
            val constraintSet = ConstraintSet()
            // Clearing the PIN button's right constraint lets ChangeBounds animate it away over
            // 400, starting after a 200 delay.
            constraintSet.clone(binding.bottomActionLayout)
            constraintSet.clear(binding.enterPinButton.id, ConstraintSet.RIGHT)

            val changeBounds = ChangeBounds()
            changeBounds.startDelay = 200
            changeBounds.duration = 400
            changeBounds.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                    // Text is emptied as the button starts shrinking so it does not wrap during
                    // the animation.
                    binding.enterPinButton.text = ""
                }

                override fun onTransitionEnd(transition: Transition) {
                    // At the end the button is gone, the slider tutorial may show and the slider
                    // pulses to draw attention.
                    binding.enterPinButton.visibility = View.GONE
                    showSliderShowCaseTutorial(booking, false)
                    ViewAnimator.animate(binding.startBookingSlider).pulse().duration(400).start()
                }

                override fun onTransitionPause(transition: Transition) {
                    // Do nothing
                }

                override fun onTransitionResume(transition: Transition) {
                    // Do nothing
                }

                override fun onTransitionCancel(transition: Transition) {
                    // Do nothing
                }
            })
            TransitionManager.beginDelayedTransition(binding.bottomActionLayout, changeBounds)
            constraintSet.applyTo(binding.bottomActionLayout)
        }
    }

    private fun lockSliderWithAnimation() {
        viewModel.bookingData.value?.data?.let { booking ->
            binding.enterPinButton.visibility = View.VISIBLE

            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.bottomActionLayout)
            constraintSet.clear(binding.enterPinButton.id, ConstraintSet.RIGHT)
            // Anchors the PIN button's right edge to the start action's right edge with 8dp
            // margin, so it stretches over the slider.
            constraintSet.connect(
                binding.enterPinButton.id,
                ConstraintSet.RIGHT,
                binding.startBookingAction.id,
                ConstraintSet.RIGHT,
                PrintHelper.dpToPx(8)
            )

            val changeBounds = ChangeBounds()
            changeBounds.duration = 400
            changeBounds.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {}
                override fun onTransitionEnd(transition: Transition) {
                    // The label becomes the start title when biometrics are allowed, else the
                    // locked-slider title, and is set only after the button has finished growing.
                    binding.enterPinButton.text = getString(
                        if (UserPinHelper.isBiometricAllowed(
                                this@BookingDetailsActivity
                            )
                        ) R.string.common_start else R.string.booking_pin_locked_slider_title
                    )
                    ViewAnimator.animate(binding.enterPinButton).pulse().duration(400).start()
                    showSliderShowCaseTutorial(booking, true)
                }

                override fun onTransitionPause(transition: Transition) {
                    // Do nothing
                }

                override fun onTransitionResume(transition: Transition) {
                    // Do nothing
                }

                override fun onTransitionCancel(transition: Transition) {
                    // Do nothing
                }
            })
            TransitionManager.beginDelayedTransition(binding.bottomActionLayout, changeBounds)
            constraintSet.applyTo(binding.bottomActionLayout)
        }
    }

    private fun showSliderShowCaseTutorial(booking: Booking, isPinTutorial: Boolean) {
        // Shown only while the slider is visible.
        if (binding.startBookingSlider.visibility == View.VISIBLE) {
            val tutoShowcase = TutoShowcase.from(this)
            tutoShowcase.setFitsSystemWindows(true)

            val isBiometricTutorial = isPinTutorial && UserPinHelper.isBiometricAllowed(
                this
            )

            // The locked variants use the biometric or the PIN layout; the unlocked variant picks
            // bike, kick scooter or generic layout by vehicle type.
            tutoShowcase
                .setContentView(
                    if (isPinTutorial) {
                        if (isBiometricTutorial) R.layout.layout_tutorial_biometric_locked_slider
                        else R.layout.layout_tutorial_locked_slider
                    }
                    else {
                        when {
                            CarHelper.isBike(booking.car?.vehicleType) -> R.layout.layout_tutorial_slider_bike
                            CarHelper.isKickScooter(booking.car?.vehicleType) -> R.layout.layout_tutorial_slider_kickscooter
                            else -> R.layout.layout_tutorial_slider
                        }
                    }
                )
                .on(if (isPinTutorial) binding.enterPinButton else binding.startBookingSlider)
                .addRoundRect()
                .onClick { tutoShowcase.dismiss() }
                .showOnce(if (isPinTutorial) SHOWCASE_LOCKED_SLIDER_TUTORIAL else SHOWCASE_SLIDER_TUTORIAL, true)
        }
    }

    private fun readLocation() {
        LocationManagerHelper.requestSingleUpdate(
            this@BookingDetailsActivity,
            object : LocationManagerHelper.LocationCallback {
                // Only stores the location; failures and timeouts keep whatever was stored before.
                override fun onNewLocationAvailable(location: Location?) {
                    mDeviceLocation = location
                }

                override fun onReadLocationFailed() {
                    // Ignored
                }

                override fun onReadLocationTimeout() {
                    // Ignored
                }
            })
    }

    /**
     * Reads the device location once and, when both the helper and a car exist, schedules a
     * generic replay state with the booking's replay secret.
     */
    private fun sendGenericReplayState() {
        viewModel.bookingData.value?.data?.let { booking ->
            log("Trying to read user's location...")
            LocationManagerHelper.requestSingleUpdate(
                this@BookingDetailsActivity,
                object : LocationManagerHelper.LocationCallback {
                    override fun onNewLocationAvailable(location: Location?) {
                        log("Reading user's location ->" + if (location == null) "null" else "success")
                        // The stored location is overwritten even with null, so a failed read
                        // clears the previous value for later remote starts.
                        mDeviceLocation = location
                        val car = booking.car
                        if (mVehicleConnectionHelper != null && car != null) {
                            val access = booking.deviceData?.replaySecret
                            log("🔁 Trying to schedule a generic replay state...")
                            mVehicleConnectionHelper?.genericReplayState(
                                booking.id,
                                car,
                                access,
                                mDeviceLocation
                            )

                            // Update model
                            val latitude = location?.lat
                            val longitude = location?.lng
                            // A location with both coordinates is written into the car's location
                            // as floats and pushed back through initIntentData, so the map redraws
                            // at the phone's position.
                            if (latitude != null && longitude != null) {
                                booking.car?.location?.lat = latitude.toFloat()
                                booking.car?.location?.lng = longitude.toFloat()
                                viewModel.initIntentData(booking, false)
                            }
                        }
                    }

                    // A failed read only logs; no replay state is scheduled.
                    override fun onReadLocationFailed() {
                        log("Reading user's location -> failure")
                    }

                    override fun onReadLocationTimeout() {
                        // Ignored
                    }
                })
        }
    }

    private fun handleShowVehicleLocationEvent(passedBooking: Booking? = null) {
        // Uses the booking from the event, or else the current view-model data; with neither it
        // does nothing.
        val booking = passedBooking ?: viewModel.bookingData.value?.data ?: return
        val lat = booking.car?.location?.lat?.toDouble()
        val lng = booking.car?.location?.lng?.toDouble()
        val vehicleLocation = if (lat != null && lng != null) LatLng(lat, lng) else null
        val lastNavLat = booking.car?.location?.navigationalLat?.toDouble()
        val lastNavLng = booking.car?.location?.navigationalLng?.toDouble()
        val navigationalLocation = if (lastNavLat != null && lastNavLng != null)
            LatLng(lastNavLat, lastNavLng)
        else
            null
        when (viewModel.bookingLocationState) {
            // Active bookings open the vehicle's coordinates; inactive ones open the navigational
            // coordinates instead. A missing pair passes null to MapHelper.
            BookingViewModel.EnumBookingLocationState.CURRENT_LOCATION -> showLocationOnGoogleMaps(if (!BookingHelper.isActive(booking)) navigationalLocation else vehicleLocation)
            // Parking areas always open the navigational point.
            BookingViewModel.EnumBookingLocationState.PARKING_AREA -> showLocationOnGoogleMaps(navigationalLocation)
            else -> { /* Ignored */
            }
        }
    }

    private fun showLocationOnGoogleMaps(location: LatLng?) {
        MapHelper.openGoogleMapsIntent(this, location, getString(R.string.location_kind_last_known))
    }

    private fun handleExtendBookingEvent(booking: Booking, isUntilClicked: Boolean) {
        // Silently ignored while a start is in progress or when the booking cannot be extended.
        if (isBookingInteractionsLocked) return
        if (!BookingHelper.isExtendable(booking)) return
        openTimeRangePicker(booking, isUntilClicked)
    }

    private fun openTimeRangePicker(booking: Booking, isUntilClicked: Boolean) {
        val intent = Intent(this@BookingDetailsActivity, ChooseTimeRangeModalActivity::class.java)
        intent.putExtra("ARGUMENT_FROM_DATE", booking.from)
        intent.putExtra("ARGUMENT_UNTIL_DATE", booking.until)
        intent.putExtra("ARGUMENT_BOOKING_ID", booking.id)
        intent.putExtra("ARGUMENT_CAR_ID", booking.car?.id)
        intent.putExtra("ARGUMENT_OPENED_WITHOUT_CALENDAR", true)
        // Running bookings cannot change their start, so the picker's from part is disabled.
        intent.putExtra(
            "ARGUMENT_DISABLE_FROM_PART_MODE",
            BookingHelper.isRunning(booking)
        )
        // Opens the picker on the until part when the until field was tapped.
        intent.putExtra(
            "ARGUMENT_DEFAULT_ON_UNTIL_MODE",
            isUntilClicked
        )

        intent.putExtra(
            "ARGUMENT_IS_VEHICLE_CLASS",
            BookingHelper.isClassVehicle(booking)
        )
        intent.putExtra(
            "ARGUMENT_IS_PRIVATE",
            booking.isPrivate ?: false
        )
        intent.putExtra("ARGUMENT_LATEST_PRICING", booking.pricing)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        chooseTimeRangeModalActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    private fun showAllNotifications(notifications: List<BookingNotification?>?) {
        // A null list opens nothing; the list is copied into an ArrayList because the parcelable
        // extra requires one.
        if (notifications == null) return
        val intent = Intent(this@BookingDetailsActivity, BookingNotificationsActivity::class.java)
        intent.putParcelableArrayListExtra(
            "ARGUMENT_BOOKING_NOTIFICATIONS",
            ArrayList(notifications)
        )
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun showQrCodeReader(actionName: String?) {
        val intent = Intent(this@BookingDetailsActivity, ImageCaptureActivity::class.java)
        intent.putExtra("info_text", actionName)
        intent.putExtra(
            "ARGUMENT_CAMERA_PERMISSION_TEXT",
            getString(R.string.camera_permission_qr_code_scanner_info_text)
        )
        intent.putExtra("feature_qr_code_scan", true)
        imageCaptureActivityResultLauncher.launch(intent)
    }

    private fun performBookingAction(actionId: Int?) {
        if (actionId != null) {
            BookingActionHelper.handleBookingAction(
                this@BookingDetailsActivity,
                actionId.toString(),
                bookingActionListener
            )
        }
    }

    private fun showBookingActionsList(bookingActionsList: List<BookingAction?>?) {
        if (bookingActionsList == null) return
        val intent = Intent(this@BookingDetailsActivity, BookingActionsActivity::class.java)
        intent.putParcelableArrayListExtra(
            "ARGUMENT_BOOKING_ACTIONS",
            ArrayList(bookingActionsList)
        )
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun showSwitchBooking(booking: Booking, car: Car) {
        // Connection listeners are removed before leaving for the purchase screen.
        removeCurrentConnectionListeners()
        val intent = Intent(this@BookingDetailsActivity, ConfirmPurchaseActivity::class.java)
        intent.putExtra(
            "ARGUMENT_CONFIRMATION_CONTEXT",
            ConfirmPurchaseActivity.EnumConfirmationContext.STATION_BASED_BOOKING
        )
        intent.putExtra("ARGUMENT_CAR", car)
        intent.putExtra("ARGUMENT_TAKEOVER_BOOKING_ID", booking.id)
        // The new booking runs from now until the current booking's end, with the private flag
        // inverted.
        intent.putExtra("ARGUMENT_FROM", Calendar.getInstance())
        intent.putExtra("ARGUMENT_UNTIL", booking.until)
        intent.putExtra("ARGUMENT_IS_PRIVATE", !(booking.isPrivate ?: false))
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        confirmPurchaseActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    private fun showCleanlinessReport(booking: Booking) {
        val intent = Intent(this@BookingDetailsActivity, CleanlinessActivity::class.java)
        intent.putExtra("ARGUMENT_BOOKING_ID", booking.id)
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun saveBookingInCalendar(booking: Booking) {
        // The current time in milliseconds makes the file name unique; for example 12345 gives
        // CALENDAR_12345_EVENT.ics, which the receiver later looks up.
        mCalendarEventFileName = "CALENDAR_" + Calendar.getInstance().timeInMillis + "_EVENT.ics"
        val reference =
            DownloadHelper.downloadFile(this@BookingDetailsActivity, booking.calendarUrl, mCalendarEventFileName, true)
        // The reference is updated only when DownloadHelper returns an id.
        if (reference != null) mDownloadReference = reference
    }

    private fun showOnboardCardsSelectionView(booking: Booking) {
        booking.car?.let { car ->
            val availableChargeCards =
                CarHelper.getAllCards(car)
            // Besides the cards, the view gets the mileage, whether the vehicle is connected over
            // the helper, and whether the booking is running.
            OnBoardCardsHelper.showOnboardCardsSelectionView(
                this@BookingDetailsActivity,
                availableChargeCards,
                booking.id,
                car,
                booking.carState?.mileage,
                mVehicleConnectionHelper?.isConnected ?: false,
                booking.state == EnumBookingState.RUNNING
            )
        }
    }

    private fun showCardInformation(booking: Booking, rfidSlot: RfidSlot) {
        booking.car?.let { car ->
            OnBoardCardsHelper.showCardInformation(
                this,
                rfidSlot,
                booking.id,
                car,
                booking.carState?.mileage,
                mVehicleConnectionHelper?.isConnected ?: false,
                booking.state == EnumBookingState.RUNNING
            )
        }
    }

    private fun showAllReturnAreas(booking: Booking) {
        // Nothing opens when the booking has no return areas.
        booking.returnRequirements?.areas?.let { areas ->
            val intent = Intent(this@BookingDetailsActivity, ReturnLocationsActivity::class.java)
            intent.putParcelableArrayListExtra(
                "ARGUMENT_RETURN_AREAS",
                ArrayList(areas)
            )
            startActivity(intent)
            overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }
    }

    private fun navigateToReturnArea(booking: Booking) {
        // Navigates to the center of the first return area, preferring its navigational
        // coordinates over its plain ones; with neither pair complete nothing happens.
        booking.returnRequirements?.areas?.get(0)?.center?.let { center ->
            val latitudeForNav = center.navigationalLat?.toDouble()
            val longitudeForNav = center.navigationalLng?.toDouble()
            val latitude = center.lat?.toDouble()
            val longitude = center.lng?.toDouble()
            if (latitudeForNav != null && longitudeForNav != null) {
                val latLng = LatLng(latitudeForNav, longitudeForNav)
                MapHelper.navigateWithGoogleMaps(this@BookingDetailsActivity, latLng, false)
            } else if (latitude != null && longitude != null) {
                val latLng = LatLng(latitude, longitude)
                MapHelper.navigateWithGoogleMaps(this@BookingDetailsActivity, latLng, false)
            }
        }
    }

    private fun showDriversLogs(booking: Booking) {
        val intent = Intent(this@BookingDetailsActivity, DriversLogsActivity::class.java)
        intent.putExtra("ARGUMENT_BOOKING", booking)
        // Launched for a result so the booking is refetched on return.
        driversLogsActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun showAllVehicleFeatures(booking: Booking) {
        booking.car?.carFeatures?.let { features ->
            val intent = Intent(this@BookingDetailsActivity, CarFeaturesActivity::class.java)
            intent.putExtra("ARGUMENT_CAR_FEATURES", ArrayList(features))
            startActivity(intent)
            overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }
    }

    private fun showLegaDocuments(booking: Booking) {
        val legalDocuments =
            CarHelper.getAttachmentsList(this@BookingDetailsActivity, booking.car?.legalDocuments, booking.car?.insurances)
        val intent = Intent(this@BookingDetailsActivity, LegalDocumentsActivity::class.java)
        intent.putParcelableArrayListExtra("ARGUMENT_LEGAL_DOCUMENTS", legalDocuments)
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun showFees() {
        val intent = Intent(this, PricingDetailsActivity::class.java)
        intent.putExtra("ARGUMENT_SHOW_FEES", true)
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun showInsurances(booking: Booking, title: String?) {
        // A null sorted list means no screen opens.
        val insurances = CarHelper.getSortedInsurancesList(booking.car?.insurances)
                ?: return
        val intent = Intent(this@BookingDetailsActivity, InsuranceDetailsActivity::class.java)
        intent.putParcelableArrayListExtra(
            "ARGUMENT_INSURANCES_LIST",
            insurances
        )
        // This screen always reports the minimum age as fulfilled.
        intent.putExtra(
            "ARGUMENT_IS_MINIMUM_AGE_FULFILLED",
            true
        )
        intent.putExtra(
            "ARGUMENT_REQUIRED_MINIMUM_AGE",
            booking.car?.minimumAgeInsuranceRequirement
        )
        intent.putExtra("ARGUMENT_INSURANCE_TITLE", title)
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    private fun showProblemReport(booking: Booking) {
        val intent = Intent(this@BookingDetailsActivity, SubmitProblemActivity::class.java)
        intent.putExtra("ARGUMENT_SCOPE", "booking")
        intent.putExtra("ARGUMENT_BOOKING_ID", booking.id)
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.fade_in, R.anim.hold)
    }

    private fun showFaqList(booking: Booking, listFilterName: FAQOverviewActivity.EnumFAQListFilterState) {
        // Returns without opening anything if the car has no FAQ or the FAQ has no items.
        val vehicleFAQ = FAQHelper.getVehicleFAQ(this@BookingDetailsActivity, booking.car)
                ?: return
        val faqItems = vehicleFAQ.faqItems
                ?: return
        val intent = Intent(this@BookingDetailsActivity, FAQOverviewActivity::class.java)
        intent.putParcelableArrayListExtra("ARGUMENT_FAQ_ITEMS_LIST",
                ArrayList(faqItems)
        )
        intent.putExtra("ARGUMENT_FILTER", listFilterName.filterName)
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    private fun showUsageInstructions(usageInstructionsUrl: String?) {
        WebRoutesHelper.openUrlInChromeTab(this, usageInstructionsUrl, false, false)
    }

    private fun showCancelBooking() : AlertDialog? {
        // Returns null without showing a dialog while a start is in progress.
        if (isBookingInteractionsLocked) return null
        return MaterialAlertDialogBuilder(this@BookingDetailsActivity, R.style.WhiteLabelAlertDialog)
            .setMessage(getString(R.string.booking_cancel_booking_text))
            .setPositiveButton(getString(R.string.common_yes)) { _: DialogInterface?, _: Int -> viewModel.cancelBooking(false) }
            .setNegativeButton(getString(R.string.common_no)) { dialog: DialogInterface, _: Int -> dialog.cancel() }
            .show()
    }

    override fun onConfirmationError(validationError: ValidationError) {
        onBookingCancelConfirmationError(validationError)
    }

    private fun onBookingCancelConfirmationError(validationError : ValidationError) {
        MaterialAlertDialogBuilder(this@BookingDetailsActivity, R.style.WhiteLabelAlertDialog)
            .setMessage(validationError.errorMessage)
            .setPositiveButton(getString(R.string.common_yes)) { _: DialogInterface?, _: Int -> viewModel.cancelBooking(true) }
            .setNegativeButton(getString(R.string.common_no)) { dialog: DialogInterface, _: Int -> dialog.cancel() }
            .show()
    }

    private fun showReportDamage(booking: Booking, damageProtocol: DamageProtocol) {
        // Null categories return early; an empty list opens the plain damages screen and a filled
        // one opens the protocol screen with the protocol attached.
        val hasNoCategories = damageProtocol.categories?.isEmpty() ?: return
        if (hasNoCategories) {
            val intent = Intent(this@BookingDetailsActivity, DamagesActivity::class.java)
            intent.putExtra("ARGUMENT_BOOKING", booking)
            startActivity(intent)
            overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        } else {
            val intent = Intent(this@BookingDetailsActivity, DamageProtocolActivity::class.java)
            intent.putExtra("ARGUMENT_DAMAGE_PROTOCOL", damageProtocol)
            intent.putExtra("ARGUMENT_BOOKING", booking)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
            overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
        }
    }

    private fun showMoreTextDialog(title: String?, description: String?) {
        if (title != null && description != null) {
            AcknowledgementHelper.showAlertDialog(this@BookingDetailsActivity, title, description)
        }
    }

    private fun showIntermediateActions() {
        viewModel.bookingData.value?.data?.let {
            val intent =
                Intent(this@BookingDetailsActivity, IntermediateActionActivity::class.java)
            intent.putExtra("ARGUMENT_BOOKING", it)
            startActivity(intent)
            overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
        }
    }

    private fun endBooking() {
        // An expired access token shows the renew dialog instead of the end-booking screen; the
        // user must renew and tap again.
        if (mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isAccessTokenExpired) {
            requestToRenewAccessToken(false)
            return
        }
        showEndBookingActivity(false, false)
    }

    private fun showEndBookingActivity(isClosed: Boolean, isClosedViaBle: Boolean) {
        viewModel.bookingData.value?.data?.let {
            val intent =
                Intent(this@BookingDetailsActivity, EndBookingActivity::class.java)
            intent.putExtra("ARGUMENT_BOOKING", it)
            intent.putExtra("ARGUMENT_IS_CLOSED", isClosed)
            // The via-BLE flag can be true only together with isClosed.
            intent.putExtra("ARGUMENT_IS_CLOSED_VIA_BLE", isClosed && isClosedViaBle)
            endBookingActivityResultLauncher.launch(intent)
            overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
        }
    }

    private fun showNoHardwareStartBooking(){
        viewModel.bookingData.value?.data?.let {
            val intent = Intent(this@BookingDetailsActivity, StartBookingActivity::class.java)
            intent.putExtra("ARGUMENT_BOOKING", it)
            startBookingActivityResultLauncher.launch(intent)
            overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
        }
    }

    private fun showBookAgain() {
        viewModel.bookingData.value?.data?.let {
            val intent =
                Intent(this@BookingDetailsActivity, CreateBookingActivity::class.java)
            intent.putExtra("ARGUMENT_CAR", it.car)
            intent.putExtra("ARGUMENT_IS_PRIVATE", it.isPrivate)
            intent.putExtra("ARGUMENT_WITH_COST_CENTER", !TeamHelper.onlyPrivateBookingsPossible() && TeamHelper.featureCostCenters())
            intent.putExtra("ARGUMENT_WITH_CUSTOMER_REFERENCE", !TeamHelper.onlyPrivateBookingsPossible() && TeamHelper.featureCustomerReference())
            intent.putExtra(
                "ARGUMENT_SHOULD_DIRECTLY_SHOW_AVAILABILITY",
                true
            )
            createBookingActivityResultLauncher.launch(intent)
            overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }
    }

    private fun showAuthentication() {
        // Biometric check when allowed, otherwise PIN entry; both paths end in
        // unlockSliderWithAnimation on success.
        if (UserPinHelper.isBiometricAllowed(this)) biometricAuthentication()
        else pinAuthentication()
    }

    private fun pinAuthentication() {
        val intent = Intent(this, UserPinActivity::class.java)
        intent.putExtra("ARGUMENT_PIN_ENTRY_MODE", true)
        userPinActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    private fun biometricAuthentication() {
        // Callbacks run on this background executor, which is why success hops back to the UI
        // thread before touching views.
        val executor = Executors.newSingleThreadExecutor()
        val callback : BiometricPrompt.AuthenticationCallback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // Any error other than the user pressing the negative button falls back to PIN
                // entry.
                if (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    pinAuthentication()
                }
            }
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                runOnUiThread {
                    // The success time is saved before unlocking, so the pin-entry check can count
                    // from it.
                    UserPinHelper.saveLastSuccessfulPinEntryTimestamp(this@BookingDetailsActivity)
                    unlockSliderWithAnimation()
                }
            }
        }
        val biometricPrompt = BiometricPrompt(this, executor, callback)
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.biometric_scan_booking_dialog_title))
            .setSubtitle(getString(R.string.biometric_scan_booking_dialog_subtitle))
            .setDescription("")
            .setNegativeButtonText(getString(R.string.common_cancel))
            .build()

        // Without a stored cipher key name, nothing happens and no prompt appears.
        BiometricHelper.getLastUsedCipherKeyName(this)?.let {
            val encryptionCryptoObject = BiometricHelper(it).encryptionCryptoObject
            if(encryptionCryptoObject != null) {
                biometricPrompt.authenticate(promptInfo, encryptionCryptoObject)
            } else {
                UserPinHelper.setIsBiometricAllowed(this, false)
                // No dialog is built once the activity is finishing.
                if(isFinishing) return

                val alertDialogBuilder =
                    MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
                alertDialogBuilder.setTitle(getString(R.string.biometric_manipulation_error_title))
                alertDialogBuilder.setMessage(getString(R.string.biometric_manipulation_error_message_text))
                alertDialogBuilder.setPositiveButton(getString(R.string.common_ok)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                val alertDialog = alertDialogBuilder.create()
                alertDialog.setOnDismissListener { pinAuthentication() }
                alertDialog.show()
            }
        }
    }

    private fun setStartBookingStartState() {
        val deviceData = viewModel.bookingData.value?.data?.deviceData
        // Client-only communications use StartBookingStateActivity, so no connection overlay is
        // shown.
        if (DeviceDataHelper.isClientOnlyCommunications(deviceData)) return

        setConnectionLogStartState()
        changeConnectionLogOverlayVisibility(true)
    }

    private fun setConnectionLogStartState() {
        // All the connection-log forwarders below do nothing when the fragment was never created.
        if (mConnectionProgressFragment != null) mConnectionProgressFragment!!.setConnectionLogStartState(
            false
        )
    }

    /**
     * A failed start only hides the overlay.
     */
    private fun setConnectionLogFailedState() {
        changeConnectionLogOverlayVisibility(false)
    }

    private fun setConnectionLogSuccessState() {
        if (mConnectionProgressFragment != null) mConnectionProgressFragment!!.setConnectionLogSuccessState(
            true
        )
    }

    private fun logConnectionChange(logText: String, commandDrawable: Drawable?) {
        if (mConnectionProgressFragment != null) mConnectionProgressFragment!!.logConnectionChange(
            logText,
            commandDrawable
        )
    }

    private fun logConnectionProgress(progress: Int, duration: Double) {
        if (mConnectionProgressFragment != null) mConnectionProgressFragment!!.logConnectionProgress(
            progress,
            duration
        )
    }

    private fun changeConnectionLogOverlayVisibility(isVisible: Boolean) {
        if (isVisible) {
            setConnectionLogStartState()
            // Showing resets the log before a 300 fade-in; the frame becomes visible when the fade
            // starts.
            ViewAnimator.animate(binding.connectionOverlayFrame).fadeIn().duration(300).onStart {
                binding.connectionOverlayFrame.visibility = View.VISIBLE
            }.start()
        } else {
            ViewAnimator.animate(binding.connectionOverlayFrame).fadeOut().duration(300).onStop {
                binding.connectionOverlayFrame.visibility = View.GONE
                // setStartBookingSuccessState returns while the overlay is visible, so a started
                // booking continues here once the fade-out completes.
                if (mStarted) {
                    setStartBookingSuccessState()
                }
            }.start()
        }
    }

    private fun setStartBookingSuccessState() {
        // The success step waits while the overlay is visible;
        // changeConnectionLogOverlayVisibility calls it again after hiding.
        if (binding.connectionOverlayFrame.visibility == View.VISIBLE) {
            return
        }

        // A destroyed activity does not open the steps screen.
        if (mActivityIsRunning) {
            val intent = Intent(this, BookingStartedStepsActivity::class.java)
            intent.putExtra("ARGUMENT_BOOKING", viewModel.bookingData.value?.data)
            // The steps screen gets the damage protocol stored offline for this car.
            intent.putExtra("ARGUMENT_DAMAGE_PROTOCOL", DamageHelper.getOfflineRemoteDamageProtocol(this, viewModel.bookingData.value?.data?.car?.id))
            bookingStartedStepsActivityResultLauncher.launch(intent)
            overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)

            // The slider fades out, and only after that are the spinner and interaction lock
            // cleared.
            ViewAnimator.animate(binding.startBookingSlider).fadeOut().duration(300).onStop {
                binding.startBookingSlider.setIsAnimating(false)
                binding.startBookingProgress.visibility = View.GONE
                isBookingInteractionsLocked = false
            }.start()
        }
    }

    private fun setStartBookingFailedState() {
        // Failing a start also drops a pending start-on-connect, so a later connection does not
        // restart it.
        mShouldOpenOnConnect = false
        setStartBookingFailedUIState()
    }

    private fun setStartBookingFailedUIState() {
        setConnectionLogFailedState()
        // While a watchdog runs or a remote start is pending, the slider is left in progress
        // because another path may still succeed.
        if (mWatchDog != null && mWatchDog!!.isRunning) return
        if (mIsRemoteOpenRunning) return
        binding.startBookingSlider.resetSlider()
        binding.startBookingProgress.visibility = View.GONE
    }

    private fun startBooking() {
        // Does nothing without booking data. The checks run in a fixed order, and each failing
        // check resets the UI and returns before any connection attempt.
        viewModel.bookingData.value?.data?.let { booking ->
            if (mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isAbleToConnect(
                    this
                )
            ) {
                if (mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isLocationPermissionNeeded(
                        this,
                        true
                    )
                ) {
                    setStartBookingFailedState()
                    return
                }
                if (mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isLocationServicesNeeded(
                        this,
                        true
                    )
                ) {
                    setStartBookingFailedState()
                    return
                }
                if (mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isBluetoothPermissionsNeeded(
                        this,
                        true
                    )
                ) {
                    setStartBookingFailedState()
                    return
                }
                if (mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isBluetoothActivationNeeded(
                        this,
                        true
                    )
                ) {
                    setStartBookingFailedState()
                    return
                }
            }
            // An expired token fails the attempt and starts a silent renewal; the user must slide
            // again afterwards.
            if (mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isAccessTokenExpired) {
                setStartBookingFailedState()
                requestToRenewAccessToken(true)
                return
            }

            // If a PIN is still due, the start is refused; the slider reset then covers it with
            // the PIN button again.
            if (UserPinHelper.isPinEntryNeeded(this@BookingDetailsActivity)) {
                setStartBookingFailedState()
                return
            }

            val deviceData = viewModel.bookingData.value?.data?.deviceData
            // Client-only communications are fully handed to StartBookingStateActivity, whose
            // result is handled in startBookingStateActivityResultLauncher.
            if (DeviceDataHelper.isClientOnlyCommunications(deviceData)) {
                val intent = Intent(this, StartBookingStateActivity::class.java)
                intent.putExtra("ARGUMENT_BOOKING", booking)
                startBookingStateActivityResultLauncher.launch(intent)
                overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
                return
            }

            logConnectionChange(
                getString(R.string.booking_connection_log_overlay_via_bluetooth_title),
                ContextCompat.getDrawable(this@BookingDetailsActivity, R.drawable.ic_bluetooth_searching)
            )
            // Clears mStarted so this attempt's success is not swallowed by onBookingStarted's
            // early return, and arms start-on-connect.
            mStarted = false
            binding.startBookingProgress.visibility = View.VISIBLE
            mShouldOpenOnConnect = true
            // Any watchdog from an earlier attempt is cancelled before a new one is chosen.
            mWatchDog?.cancel()

            logConnectionProgress(20, 3000.0)

            // Client unlock gets a watchdog: with remote unlock also supported it falls back to a
            // remote start when it fires, otherwise it reports an error. Remote-only bookings
            // start remotely at once, and bookings supporting neither fail with an error.
            if (BookingHelper.supportsClientUnlock(booking)) {
                mWatchDog = if (BookingHelper.supportsRemoteUnlock(booking)) getRemoteSupportingWatchDog() else getClientOnlyWatchDog()
                mWatchDog?.start()
            } else if (BookingHelper.supportsRemoteUnlock(booking)) {
                startBookingRemote()
            } else {
                ErrorHelper.onApiError(
                    this@BookingDetailsActivity,
                    getString(R.string.common_error_no_connection_to_car_possible_info), true
                )
                setStartBookingFailedState()
            }

            // Already connected: reads the location, arms the open listener and sends openCar.
            // Disconnected: the helper is re-registered, and once it connects
            // onCarConnectionChanged re-enters this method and reaches openCar. For example a
            // first slide while disconnected re-registers, and the CONNECTED callback then runs
            // startBooking a second time.
            if (mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isConnected) {
                readLocation()
                mListenForOpenEvent = true
                mVehicleConnectionHelper?.openCar(this@BookingDetailsActivity)
            } else if (mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isDisconnected) {
                reRegisterVehicleConnectionHelper()
            }
        }
    }

    private fun startBookingRemote() {
        logConnectionChange(
            getString(R.string.booking_connection_log_overlay_via_cellular_title),
            ContextCompat.getDrawable(this@BookingDetailsActivity, R.drawable.ic_wifi_bars_24dp)
        )

        // With the proximity feature, a connected vehicle sends the stored device location marked
        // CONNECTED; otherwise a fresh location is read first, and a failed read falls back to the
        // stored one.
        if (TeamHelper.featureRequiresClientProximityForRemoteUnlock()) {
            if (mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isConnected) {
                remoteOpen(mDeviceLocation, EnumNearVehicleState.CONNECTED)
            } else {
                log("Trying to read user's location...")
                LocationManagerHelper.requestSingleUpdate(
                    this@BookingDetailsActivity,
                    object : LocationManagerHelper.LocationCallback {
                        override fun onNewLocationAvailable(location: Location?) {
                            log("Reading user's location ->" + if (location == null) "null" else "success")
                            remoteOpen(location, null)
                        }

                        override fun onReadLocationFailed() {
                            log("Reading user's location -> failure")
                            log("Trying last known location...")
                            remoteOpen(mDeviceLocation, null)
                        }

                        // On a timeout no remote start is sent; only the watchdog or a new slide
                        // can continue.
                        override fun onReadLocationTimeout() {
                            // Ignored
                        }
                    })
            }
        } else {
            // Without the proximity feature, no location is sent.
            remoteOpen(null, null)
        }
    }

    private fun remoteOpen(clientLocation: Location?, nearVehicleState: EnumNearVehicleState?) {
        log("📡 Starting remote openCar")
        viewModel.startBooking(clientLocation, nearVehicleState, mEnteredCurrentMileageForNoHardwareBooking)
        // Set after the request is made; the BookingStarted or BookingStartFailed event clears it.
        mIsRemoteOpenRunning = true
    }

    private fun onRemoteOpenSuccess() {
        mIsRemoteOpenRunning = false
        onBookingStarted(false)
    }

    private fun onRemoteOpenFailed(remoteError: RemoteErrorWrapper) {
        mIsRemoteOpenRunning = false
        setStartBookingFailedState()

        // NO_CONNECTION failures increment the retry count: with the count at 0 or 1 the error is
        // shown with false and the count rises, and from 2 on it is shown with true.
        if (remoteError.error === Callback.Error.NO_CONNECTION) {
            if (mNumberOfRetries >= 2) {
                ErrorHelper.showNoConnectionPossibleError(this, true)
            } else {
                ErrorHelper.showNoConnectionPossibleError(this, false)
                mNumberOfRetries++
            }
        } else if (remoteError.error == null ||
            !ErrorHelper.handleProximityError(this, remoteError.error, remoteError.json)) {

            errorsHandler.handleRemoteError(remoteError)
        }
    }

    private fun onBookingStarted(isViaBle: Boolean) {
        // Entered from the remote-start event and from unlocked BLE states; the listening flags
        // are cleared even when the booking was already marked started.
        viewModel.bookingData.value?.data?.let { booking ->
            mListenForOpenEvent = false
            mShouldOpenOnConnect = false
            if (mStarted) {
                return
            }
            mStarted = true

            setStartBookingSuccessState()

            // The progress bar jumps to 100 and the watchdog is cancelled so it cannot report a
            // failure afterwards.
            logConnectionProgress(100, 500.0)
            mWatchDog?.cancel()

            val car = booking.car
            // Only a Bluetooth start schedules a start replay state, using the replay secret and
            // the last device location.
            if (isViaBle && mVehicleConnectionHelper != null && car != null) {
                val access = booking.deviceData?.replaySecret
                log("🔁 Trying to schedule start booking replay state...")
                mVehicleConnectionHelper?.startReplayState(
                    booking.id,
                    car,
                    access,
                    mDeviceLocation
                )
            }
            // The booking is marked running locally, remote updates are locked, and the start
            // mileage is taken from the helper's car state; the mutated booking then goes into the
            // view model and offline storage.
            booking.state = EnumBookingState.RUNNING
            viewModel.lockRemoteUpdates()
            booking.startMileage = mVehicleConnectionHelper?.carState?.mileage
            viewModel.initIntentData(booking, false)

            BookingHelper.updateOfflineBooking(this@BookingDetailsActivity, booking)

            log("🎉 Booking started.")
        }
    }

    private fun onBookingFinished(booking: Booking) {
        // Same lock-then-initIntentData order as after a start; the finishing mark is removed so
        // onCreate no longer jumps to the end screen.
        viewModel.lockRemoteUpdates()
        viewModel.initIntentData(booking, false)
        BookingHelper.updateOfflineBooking(this@BookingDetailsActivity, booking)
        BookingHelper.removeIsFinishingBookingState(this@BookingDetailsActivity, booking.id)
    }

    private fun showDemoHelp() {
        viewModel.bookingData.value?.data?.let { booking ->
            val builder = MaterialAlertDialogBuilder(this@BookingDetailsActivity, R.style.WhiteLabelAlertDialog)
            builder.setTitle(R.string.booking_demo_booking_title)
            // The message is filled with the demo URL and PIN from the booking's device data.
            builder.setMessage(
                getString(
                    R.string.booking_demo_booking_info_text,
                    booking.deviceData?.demo?.demoUrl,
                    booking.deviceData?.demo?.pin
                )
            )
            builder.setPositiveButton(android.R.string.ok) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
            builder.show()
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "booking")
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The computed margin sets the status-bar overlay's height and later serves as the map's
        // top padding.
        calculatedMarginTop = adjustToolbarMarginForNotch(
            this.window,
            binding.toolbar
        )
        val params = binding.statusBarOverlay.layoutParams
        calculatedMarginTop?.let {
            params.height = it
            binding.statusBarOverlay.layoutParams = params
        }
    }

    public override fun onResume() {
        super.onResume()
        mActivityIsRunning = true
        binding.map.onResume()
        // Each resume refetches the booking and initializes the connection helper again, since
        // onStop unregisters its listeners.
        viewModel.getBooking(false)
        initializeVehicleConnectionHelper()
    }

    public override fun onPause() {
        binding.map.onPause()
        super.onPause()
    }

    public override fun onDestroy() {
        // A NullPointerException from MapView.onDestroy is logged and swallowed so the receiver is
        // still unregistered and the watchdog cancelled.
        try {
            binding.map.onDestroy()
        } catch (e: NullPointerException) {
            Log.e(javaClass.simpleName, "Error while attempting MapView.onDestroy(), ignoring exception", e)
        }

        super.onDestroy()
        mActivityIsRunning = false
        unregisterReceiver(mCalendarEventDownloadReceiver)
        mWatchDog?.cancel()
    }

    public override fun onLowMemory() {
        super.onLowMemory()
        binding.map.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.map.onSaveInstanceState(outState)
        // Saved under the key onCreate reads when savedInstanceState is not null.
        outState.putParcelable(ARGUMENT_BOOKING, viewModel.bookingData.value?.data)
    }

    override fun onStop() {
        binding.map.onStop()
        super.onStop()
        // Listeners are removed after the map stops; onResume re-registers them through
        // initializeVehicleConnectionHelper.
        removeCurrentConnectionListeners()
    }

    override fun onBackPressed() {
        // Back navigation is blocked while the start spinner is visible.
        if (isBackAllowed()) super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        if (isBackAllowed()) overridePendingTransitionAndFinish()
        // Returns false whether or not the activity finished.
        return false
    }

    private fun isBackAllowed() = binding.startBookingProgress.visibility == View.GONE

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Without booking data no menu is inflated; the demo item is visible only for unfinished
        // demo bookings.
        viewModel.bookingData.value?.data?.let { booking ->
            menuInflater.inflate(R.menu.booking, menu)
            val demoHelp = menu.findItem(R.id.action_demo)
            demoHelp.isVisible = !BookingHelper.isFinished(booking.state) &&
                    BookingHelper.isDemo(booking)
            return true
        } ?: return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_demo -> {
                showDemoHelp()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initializeVehicleConnectionHelper() {
        // Skips when the activity has been destroyed or the booking is obsolete.
        if (!mActivityIsRunning) return
        viewModel.bookingData.value?.data?.let { booking ->
            if (BookingHelper.isObsolete(this, booking)) return
            mVehicleConnectionHelper = VehicleConnectionHelper.getInstance(this, booking)
            // Startable and running bookings always register; other bookings register only when
            // the helper requires client authentication, bypassing BLE readiness if it offers
            // non-BLE functions.
            if (BookingHelper.isStartable(booking) || BookingHelper.isRunning(booking)) {
                registerVehicleConnectionHelper(booking, false)
            } else if (mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isClientAuthenticationRequired) {
                registerVehicleConnectionHelper(booking, mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isOfferingNonBleFunctions)
            }
        }
    }

    private fun registerVehicleConnectionHelper(
        booking: Booking,
        isByPassingBleReadiness: Boolean
    ) {
        // The helper gets the current booking before this activity registers as its listener.
        mVehicleConnectionHelper?.reloadFromBooking(booking)
        mVehicleConnectionHelper?.register(this, this, false, isByPassingBleReadiness)
        // A needed token renewal runs silently right after registering.
        if (mVehicleConnectionHelper != null && mVehicleConnectionHelper!!.isRenewAccessTokenNeeded) {
            requestToRenewAccessToken(true)
        }
    }

    private fun requestToRenewAccessToken(isSilent: Boolean) {
        // Silent renewal skips the dialog; the visible path shows one dialog at most and none
        // while finishing.
        if (isSilent) {
            renewAccessToken(true)
        } else if (!isFinishing) {
            if (mInvalidTokenDialog == null || !mInvalidTokenDialog!!.isShowing) {
                val alertDialogBuilder =
                    MaterialAlertDialogBuilder(this@BookingDetailsActivity, R.style.WhiteLabelAlertDialog)
                alertDialogBuilder.setTitle(getString(R.string.renew_token_dialog_title))
                alertDialogBuilder.setMessage(getString(R.string.renew_token_dialog_message))
                alertDialogBuilder.setPositiveButton(getString(R.string.renew_token_dialog_button)) { dialogInterface, _ ->
                    renewAccessToken(false)
                    dialogInterface.dismiss()
                }
                alertDialogBuilder.setNegativeButton(getString(R.string.common_cancel)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                mInvalidTokenDialog = alertDialogBuilder.create()
                mInvalidTokenDialog?.show()
            }
        }
    }

    private fun renewAccessToken(isSilent: Boolean) {
        viewModel.bookingData.value?.data?.id?.let { bookingId ->
            mVehicleConnectionHelper?.renewAccessToken(
                bookingId,
                object : VehicleConnectionHelper.RenewAccessTokenListener {
                    override fun onSuccess(booking: Booking) {
                        // The view-model update is posted to the main looper; re-registering and
                        // offline storage run directly in the callback.
                        Handler(Looper.getMainLooper()).post {
                            viewModel.initIntentData(
                                booking,
                                false
                            )
                        }
                        reRegisterVehicleConnectionHelper()
                        BookingHelper.updateOfflineBooking(this@BookingDetailsActivity, booking)
                        if (!isSilent) {
                            AcknowledgementHelper.showAcknowledgement(
                                this@BookingDetailsActivity,
                                getString(R.string.renew_token_success_text),
                                3000,
                                AcknowledgementHelper.EnumAlertContext.SUCCESS)
                        }
                        log("Access token got renewed.")
                    }

                    override fun onFailure(error: Callback.Error) {
                        // A failure is ignored unless the token is expired or client
                        // authentication is required.
                        if ((mVehicleConnectionHelper == null || !mVehicleConnectionHelper!!.isAccessTokenExpired) && (mVehicleConnectionHelper == null || !mVehicleConnectionHelper!!.isClientAuthenticationRequired)) {
                            return
                        }

                        // No connection reopens the renew dialog so the user can retry;
                        // NOT_AUTHENTICATED shows the support error only while the vehicle is not
                        // connected.
                        if (error === Callback.Error.NO_CONNECTION) {
                            requestToRenewAccessToken(false)
                        } else if (error === Callback.Error.NOT_AUTHENTICATED) {
                            if (mVehicleConnectionHelper != null && !mVehicleConnectionHelper!!.isConnected) {
                                ErrorHelper.showCallCustomerSupportError(this@BookingDetailsActivity)
                            }
                        }
                        log("Renewing access token failed. $error")
                    }
                })
        }
    }

    private fun reRegisterVehicleConnectionHelper() {
        // Listeners are removed right away and the helper is initialized again 1000 later on the
        // main thread.
        removeCurrentConnectionListeners()
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ initializeVehicleConnectionHelper() }, 1000)
    }

    private fun removeCurrentConnectionListeners() {
        mVehicleConnectionHelper?.unregister(this, this)
    }

    // Interface implementation VehicleConnectionListener
    override fun onUpdateCarState(carState: CarState, changedCarState: CarState) {
        // Rows are updated from the car state before any open or close logic runs.
        viewModel.updateCarStateDependantRows(carState, changedCarState)

        // Logic for open/start process
        if (mListenForOpenEvent) {
            // A start counts only when both central lock and immobilizer report UNLOCKED in the
            // changed state.
            if (changedCarState.centralLock == EnumLockState.UNLOCKED &&
                changedCarState.immobilizer == EnumLockState.UNLOCKED) {
                onBookingStarted(true)
            }
        }

        // Logic for close/end process
        if (mListenForCloseEvent) {
            // Both must report LOCKED; the flag is cleared first so the end screen opens only once
            // per close request.
            if (changedCarState.centralLock == EnumLockState.LOCKED &&
                changedCarState.immobilizer == EnumLockState.LOCKED) {
                mListenForCloseEvent = false
                showEndBookingActivity(true, true)
            }
        }
    }

    override fun onUpdateBikeLockState(bikeLockState: VehicleConnectionHelper.BikeLockState) {
        viewModel.bookingData.value?.data?.let { booking ->
            booking.carState?.centralLock = ReturnRequirementsHelper.getLockStateFromBikeLockState(bikeLockState)

            // Logic for open/start process
            if (mListenForOpenEvent && bikeLockState == VehicleConnectionHelper.BikeLockState.UNLOCKED) {
                booking.carState?.updatedAt = Calendar.getInstance()
                onBookingStarted(true)
            }

            // A blocked bolt on open or close, or movement during close, fails the start UI and
            // shows the matching error.
            if (bikeLockState == VehicleConnectionHelper.BikeLockState.CANCELED_OPEN_DUE_TO_BLOCKED_BOLT) {
                setStartBookingFailedState()
                ErrorHelper.onApiError(
                    this@BookingDetailsActivity,
                    getString(R.string.movelo_communicator_open_blocked_bolt_error_message),
                    true
                )
            }

            // Logic for close/end process
            if (mListenForCloseEvent && bikeLockState == VehicleConnectionHelper.BikeLockState.LOCKED) {
                mListenForCloseEvent = false
                showEndBookingActivity(true, true)
            }

            if (bikeLockState == VehicleConnectionHelper.BikeLockState.CANCELED_CLOSE_DUE_TO_BLOCKED_BOLT) {
                setStartBookingFailedState()
                ErrorHelper.onApiError(
                    this@BookingDetailsActivity,
                    getString(R.string.movelo_communicator_close_blocked_bolt_error_message),
                    true
                )
            }

            if (bikeLockState == VehicleConnectionHelper.BikeLockState.CANCELED_CLOSE_DUE_TO_MOVEMENT) {
                setStartBookingFailedState()
                ErrorHelper.onApiError(
                    this@BookingDetailsActivity,
                    getString(R.string.movelo_communicator_close_movement_error_message),
                    true
                )
            }
            viewModel.initIntentData(booking, false)
        }
    }

    override fun onUpdateBikeLockBatteryState(lockBatteryState: Int) {
        // Not used
    }

    override fun onClientAuthenticationError() {
        requestToRenewAccessToken(false)
        setStartBookingFailedState()
    }

    override fun onBleActionError(error: VehicleConnectionHelper.EnumBleActionError) {
        viewModel.bookingData.value?.data?.let { booking ->
            if (!mActivityIsRunning) return
            // INTERNAL_ERROR cancels the watchdog and fires its reset at once, so the fallback
            // (remote start or failure report) runs immediately; other errors fail the start and
            // show a dialog with the error text.
            if (error == VehicleConnectionHelper.EnumBleActionError.INTERNAL_ERROR) {
                mWatchDog?.cancel()
                mWatchDog?.onFireReset()
            } else {
                mWatchDog?.cancel()
                setStartBookingFailedState()
                AcknowledgementHelper.showAlertDialog(this, "",
                    LanderelConnectionHelper.getErrorTextFromBleActionError(
                        this,
                        error,
                        booking
                    )
                )
            }
            // The watchdog is dropped in both cases, so a later cancel does nothing until
            // startBooking creates a new one.
            mWatchDog = null
        }
    }

    override fun onCarConnectionChanged(connectionStatus: VehicleConnectionHelper.ConnectionStatus) {
        mConnectionProgressFragment?.switchBluetoothConnectionState(connectionStatus)

        if (connectionStatus == VehicleConnectionHelper.ConnectionStatus.CONNECTED) {
            // On connect, a generic replay state is sent when the helper requires client-only
            // location reading.
            if (mVehicleConnectionHelper?.isClientOnlyLocationReadingRequired == true) sendGenericReplayState()
        }

        // Continue a pending start once the vehicle is connected
        if (mShouldOpenOnConnect && connectionStatus == VehicleConnectionHelper.ConnectionStatus.CONNECTED) {
            startBooking()
        }
    }

    private fun getRemoteSupportingWatchDog(): WatchDog? {
        // Uses the helper's watchDogTimeout, or 10000 when there is no helper.
        var watchDogTimeout = 10000
        mVehicleConnectionHelper?.let {
            watchDogTimeout = it.watchDogTimeout
        }
        return object : WatchDog(watchDogTimeout) {
            override fun onReset() {
                log("🐶 Watchdog fired")
                // When no Bluetooth start arrives in time, a remote start is tried.
                startBookingRemote()
            }
        }
    }

    private fun getClientOnlyWatchDog(): WatchDog? {
        // Fixed timeout of 30000; it shares the retry count with onRemoteOpenFailed and fails the
        // start when it fires.
        return object : WatchDog(30000) {
            override fun onReset() {
                log("🐶 Watchdog fired")
                if (mNumberOfRetries >= 2) {
                    ErrorHelper.showNoConnectionPossibleError(this@BookingDetailsActivity, true)
                } else {
                    ErrorHelper.showNoConnectionPossibleError(this@BookingDetailsActivity, false)
                    mNumberOfRetries++
                }
                setStartBookingFailedState()
            }
        }
    }

    private fun log(message: String) {
        // Each line is sent at debug level, tagged with the class name and this instance's hash
        // code.
        RemoteLogHelper.log(Log.DEBUG, message, javaClass.simpleName, hashCode())
    }

    companion object {
        /**
         * One key for the booking in the launch intent, in saved state, and in the end-booking
         * result.
         */
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
        const val ARGUMENT_ALLOW_BOOKING_AGAIN = "ARGUMENT_ALLOW_BOOKING_AGAIN"

        /**
         * Keys for TutoShowcase.showOnce, one per tutorial group.
         */
        private const val SHOWCASE_LOCKED_SLIDER_TUTORIAL = "SHOWCASE_LOCKED_SLIDER_TUTORIAL"
        private const val SHOWCASE_SLIDER_TUTORIAL = "SHOWCASE_SLIDER_TUTORIAL"
    }
}
