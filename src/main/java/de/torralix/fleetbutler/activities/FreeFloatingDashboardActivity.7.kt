package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.daasuu.bl.BubbleLayout
import com.google.android.gms.maps.MapView
import com.google.android.material.bottomsheet.BottomSheetBehavior

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.AppLinksHelper
import de.torralix.fleetbutler.helper.CalendarHelper
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.GraphitiModelsHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.UserNotificationsHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.models.GraphitiBooking
import de.torralix.fleetbutler.models.VehicleReservation
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.Booking

import java.util.Calendar
import java.util.Locale

class FreeFloatingDashboardActivity : DriverDashboardActivity(), VehicleConnectionHelper.VehicleConnectionListener {

    private var mSelectedVehicleBottomSheetLayout: View? = null
    private var mSelectedVehicleBottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var mMotionLayout: MotionLayout? = null
    private var mRemainingReservationTimer: CountDownTimer? = null

    private var mCurrentVehicleBooking: GraphitiBooking? = null
    private var mVehicleConnectionHelper: VehicleConnectionHelper? = null

    private var mMapView: MapView? = null
    private val mMapVehicleDataRefreshHandler: Handler = Handler(Looper.getMainLooper())
    private val mMapVehicleDataRefreshRunnable: Runnable
    /**
     * When the favorites screen returns, incoming app links are checked again whatever the result
     * code is.
     */
    private val favoritesActivityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        AppLinksHelper.handleIncomingLinks(this)
    }

    private enum class EnumPrimaryButtonState {
        START_RENTAL, FINISH_RENTAL
    }

    private enum class EnumSecondaryButtonState {
        RESERVE_VEHICLE, CANCEL_RESERVATION, STOPOVER
    }

    private fun setSelectedVehicleBottomSheetHideableState(isHideable: Boolean) {
        mSelectedVehicleBottomSheetBehavior?.isHideable = isHideable
        val closeSheetView = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.close_vehicle_sheet)
        closeSheetView?.visibility = if (isHideable) View.VISIBLE else View.GONE
    }

    private fun setSelectedVehicleBottomSheetBottomPadding(isExtendedHeight: Boolean) {
        val frameView = mSelectedVehicleBottomSheetLayout?.findViewById<ConstraintLayout>(R.id.frame)
        frameView?.setPadding(0,0, 0, PrintHelper.dpToPx(if (isExtendedHeight) defaultBottomActionsWithReservationsHeight else defaultBottomActionsHeight))
    }

    internal fun showReservationRemainingTimeView(vehicleReservation: VehicleReservation) {
        // Without an end time there is nothing to count down, so the view, buttons and peek height
        // are left unchanged.
        val reserveUntil = vehicleReservation.until ?: return
        val until = reserveUntil.timeInMillis
        setSecondaryButtonState(EnumSecondaryButtonState.CANCEL_RESERVATION)
        val reservationTimeFrame = mSelectedVehicleBottomSheetLayout?.findViewById<BubbleLayout>(R.id.reservation_time)
        val reservationRemainingTime = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.reservation_remaining_time)
        // Places the bubble arrow at two thirds of the display width. On a 1080 px wide display
        // that is 720 px.
        reservationTimeFrame?.arrowPosition = PrintHelper.getDisplayWidth(this, false) / 1.5f
        reservationTimeFrame?.visibility = View.VISIBLE
        // If the reservation end is already in the past, this value is zero or negative. The timer
        // then finishes straight away and hides the view through onFinish.
        val remainingMillis = until - Calendar.getInstance().timeInMillis
        // Cancels any timer that is still running before replacing it. Otherwise an orphaned timer
        // would keep updating the label and later call hideReservationRemainingTimeView on its
        // own.
        mRemainingReservationTimer?.cancel()
        mRemainingReservationTimer = object : CountDownTimer(remainingMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                reservationRemainingTime?.text = CalendarHelper.millisecondsToHoursTimeString(millisUntilFinished)
            }

            override fun onFinish() {
                hideReservationRemainingTimeView()
            }
        }
        mRemainingReservationTimer?.start()
        setSelectedVehicleBottomSheetPeekHeight(true)
        // Switching booking mode is disabled while a reservation is active.
        // hideReservationRemainingTimeView turns it back on.
        changeBookingModeAvailability(false)
    }

    private fun changeBookingModeAvailability(isEnabled: Boolean) {
        val changeModeButton = mSelectedVehicleBottomSheetLayout?.findViewById<CardView>(R.id.change_mode)
        val changeModeTitle = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.change_mode_button_title)

        changeModeButton?.isEnabled = isEnabled
        changeModeButton?.setCardBackgroundColor(ContextCompat.getColor(this, if (isEnabled) R.color.colorLightLightGray else R.color.colorVeryLightGray))

        changeModeTitle?.setTextColor(ContextCompat.getColor(this, if (isEnabled) R.color.colorTextDark else  R.color.colorLightGray))
    }

    /**
     * Undoes showReservationRemainingTimeView: it restores the reserve button, re-enables mode
     * switching, resets the peek height and stops the countdown.
     */
    internal fun hideReservationRemainingTimeView() {
        setSecondaryButtonState(EnumSecondaryButtonState.RESERVE_VEHICLE)
        changeBookingModeAvailability(true)
        val reservationTimeFrame = mSelectedVehicleBottomSheetLayout?.findViewById<BubbleLayout>(R.id.reservation_time)
        reservationTimeFrame?.visibility = View.GONE
        setSelectedVehicleBottomSheetPeekHeight(false)
        mRemainingReservationTimer?.cancel()
    }

    /**
     * Rebuilds the vehicle sheet for a running rental. Search details (distance, price,
     * reservation bubble, mode switch) are hidden, and live rental data is shown instead.
     */
    private fun switchToBookingViewOnVehicleBottomSheet(vehicleBooking: GraphitiBooking) {
        initializeConnectionHelper(vehicleBooking)

        val distanceLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.distance_layout)
        distanceLayout?.visibility = View.GONE

        val priceLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.price_layout)
        priceLayout?.visibility = View.GONE

        // Clears any reservation countdown and bubble left over from the reserved state before the
        // rental layout is shown.
        hideReservationRemainingTimeView()

        val runningRentalFrame = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.running_rental_layout)
        runningRentalFrame?.visibility = View.VISIBLE

        val runningRentalIcon = mSelectedVehicleBottomSheetLayout?.findViewById<ImageView>(R.id.running_rental_icon)
        runningRentalIcon?.setImageDrawable(CustomGraphicsProvider.vehicleRentalTicketIcon(this, vehicleBooking.vehicle?.vehicleType))

        val costValue = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.cost_value)
        costValue?.visibility = View.GONE
        if (vehicleBooking.realTimePricing?.totalToPay?.formatted != null) {
            costValue?.text = vehicleBooking.realTimePricing?.totalToPay?.formatted
            costValue?.visibility = View.VISIBLE
        }

        val runningDurationValue = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.rental_time_value)
        runningDurationValue?.visibility = View.GONE
        if (vehicleBooking.startedAt != null) {
            val now = Calendar.getInstance()
            // The 0 fallback is never used, because the surrounding check has already ensured
            // startedAt is non-null.
            val startedAtMillis = vehicleBooking.startedAt?.timeInMillis ?: 0
            var millisFromStart = now.timeInMillis - startedAtMillis

            // Pads the elapsed time by 65 000 ms (one minute plus five seconds) before formatting.
            // For example, a rental started 10 minutes ago is shown as 11 minutes and 5 seconds.
            millisFromStart += (60 * 1000) + 5000

            runningDurationValue?.text = CalendarHelper.millisecondsToHoursTimeString(millisFromStart)
            runningDurationValue?.visibility = View.VISIBLE
        }

        val runningKmLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.covered_distance_layout)
        runningKmLayout?.visibility = View.VISIBLE

        val runningKmValue = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.covered_distance_value)
        // Shows "- km" when realTimePricing or its km value is missing.
        runningKmValue?.text = String.format(Locale.getDefault(), "%s km", vehicleBooking.realTimePricing?.km?.toString() ?: "-")

        val supportsIntermediateLock = vehicleBooking.deviceData?.supportsIntermediateLock == true

        // The stopover action is only offered when the device reports support for an intermediate
        // lock. Otherwise the secondary button is hidden.
        if (supportsIntermediateLock) {
            setSecondaryButtonState(EnumSecondaryButtonState.STOPOVER)
        } else {
            hideSecondaryButton()
        }

        setPrimaryButtonState(EnumPrimaryButtonState.FINISH_RENTAL)
        // Must be set before setRequiredMotionLayoutConstraints, which reads peekHeight back to
        // place the actions layout.
        mSelectedVehicleBottomSheetBehavior?.peekHeight = PrintHelper.dpToPx(defaultBottomSheetPeekHeight - 8)

        setRequiredMotionLayoutConstraints()
        // While a rental is running the sheet cannot be hidden, and its close control is removed.
        setSelectedVehicleBottomSheetHideableState(false)

        mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.change_mode)?.visibility = View.GONE
    }

    private fun showFavorites() {
        val intentVehicles = Intent(this, FavoritesActivity::class.java)
        favoritesActivityResultLauncher.launch(intentVehicles)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    /**
     * Sets the top margin of the actions layout in the start constraint set to the peek height
     * minus the actions height. This keeps the actions aligned with the visible top part of the
     * sheet. Nothing happens if the behavior, its peek height or the motion layout is missing.
     */
    private fun setRequiredMotionLayoutConstraints(isExtendedHeight: Boolean = false) {
        if (mSelectedVehicleBottomSheetBehavior != null) {
            val bottomSheetPeekHeight = mSelectedVehicleBottomSheetBehavior?.peekHeight ?: return
            if (mMotionLayout != null) {
                val startConstraintSet = mMotionLayout?.getConstraintSet(R.id.start)
                startConstraintSet?.setMargin(
                    R.id.layout_vehicle_actions,
                    ConstraintSet.TOP,
                    bottomSheetPeekHeight - PrintHelper.dpToPx(if (isExtendedHeight) defaultBottomActionsWithReservationsHeight else defaultBottomActionsHeight))
            }
        }
    }

    /**
     * Converts the Graphiti booking into an SDK Booking, because VehicleConnectionHelper is
     * obtained with an SDK booking. The helper is then reloaded from the full converted booking
     * and registers this activity as its listener.
     */
    private fun initializeConnectionHelper(vehicleBooking: GraphitiBooking) {
        val newCar = vehicleBooking.vehicle?.let {
            GraphitiModelsHelper.getSdkCarFromGraphitiVehicle(it)
        }

        val sdkBooking = Booking().apply {
            id = vehicleBooking.id
            deviceData = vehicleBooking.deviceData
            car = newCar
            carState = vehicleBooking.carState
        }

        mVehicleConnectionHelper = VehicleConnectionHelper.getInstance(this, sdkBooking)
        mVehicleConnectionHelper?.reloadFromBooking(GraphitiModelsHelper.getSdkBookingFromGraphitiBooking(vehicleBooking))
        mVehicleConnectionHelper?.register(this, this, false, false)
    }

    /**
     * The same registration as above, but for a booking that is already an SDK model, so no
     * conversion is needed.
     */
    private fun initializeConnectionHelper(booking: Booking) {
        mVehicleConnectionHelper = VehicleConnectionHelper.getInstance(this, booking)
        mVehicleConnectionHelper?.reloadFromBooking(booking)
        mVehicleConnectionHelper?.register(this, this, false, false)
    }

    private fun updateMessagesBadge(badgeNumber: Int) {
        // The badge frame is hidden for zero or negative counts, but the number text is still
        // updated.
        findViewById<View>(R.id.messages_badge_frame).visibility = if (badgeNumber > 0) View.VISIBLE else View.GONE

        val activitiesTabView = findViewById<TextView>(R.id.messages_badge)
        activitiesTabView.text = String.format(
            Locale.getDefault(),
            "%d",
            badgeNumber
        )
    }

    override fun getToolbar(): Toolbar {
        return findViewById(R.id.toolbar)
    }

    override fun onAppLinksHandlingFinished() {
        dismissGlobalProgress()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "free_floating_dashboard")
    }

    override fun onReceivedAppUserNotifications(appUserNotifications: List<AppUserNotification>) {
        updateMessagesBadge(UserNotificationsHelper.getNotificationBadgeNumber(appUserNotifications))
    }

    override fun onReceivedEmptyAppUserNotifications() {
        updateMessagesBadge(0)
    }

    override fun onAppLinksHandlingStarted() {
        showGlobalProgress()
    }

    override fun onLocationPermissionGranted() {
        super.onLocationPermissionGranted()
        configureMap()
    }

    override fun onBackPressed() {
        // Back first closes an open vehicle sheet, then a parking sheet. The activity itself is
        // only left when neither sheet was open.
        if (closeSelectedVehicleBottomSheet()) return
        if (closeSelectedParkingBottomSheet()) return

        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        animateFriendsReferralButton()

        // Re-registers with the connection helper for the current booking, because onStop
        // unregisters this activity.
        if (mCurrentVehicleBooking != null) {
            (mCurrentVehicleBooking)?.let { initializeConnectionHelper(it) }
        }
        mMapView?.onResume()

        checkAppUserNotifications()
        scheduleRefreshingMapVehicleData()
        loadUserStatus()
    }

    override fun onPause() {
        super.onPause()
        // Stops periodic map refreshes while paused. onResume schedules them again.
        mMapVehicleDataRefreshHandler.removeCallbacks(mMapVehicleDataRefreshRunnable)
        mMapView?.onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView?.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView?.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Removes pending refreshes so the runnable cannot run against a destroyed activity.
        mMapVehicleDataRefreshHandler.removeCallbacks(mMapVehicleDataRefreshRunnable)
        // A NullPointerException thrown by MapView.onDestroy is logged and ignored, so
        // super.onDestroy always runs.
        try {
            mMapView?.onDestroy()
        }  catch (ex: NullPointerException) {
            Log.e(this.javaClass.simpleName, "Error while attempting MapView.onDestroy(), ignoring exception", ex)
        }
        super.onDestroy()
    }

    override fun onStop() {
        // The map is stopped before super.onStop. The connection listener is unregistered
        // afterwards and restored in onResume.
        mMapView?.onStop()
        super.onStop()

        mVehicleConnectionHelper?.unregister(this, this)
    }

    override fun onStart() {
        super.onStart()
        mMapView?.onStart()
    }
}
