/*
 * Confirms the rental of a free-floating vehicle: it shows the vehicle's pricing and, when the
 * user finishes the slide gesture, reads the user's location and posts a
 * free_floating/unlock_vehicle request. onCreate reads the vehicle and private flag from the
 * arguments. onCreateView fills the price views, attaches a ConnectionProgressFragment overlay and
 * starts with the slider disabled. The slide listener leads to unlockVehicle, then remoteUnlock,
 * whose callback gets this fragment. When the overlay's progress completes, mIsActionSucceeded
 * picks success or failure; the Done button leads through handleBookingStarted and
 * fetchDamageProtocol to BookingStartedStepsActivity and a RESULT_OK finish.
 */
package de.torralix.fleetbutler.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.github.florent37.viewanimator.ViewAnimator
import com.ncorti.slidetoact.SlideToActView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.BookingStartedStepsActivity
import de.torralix.fleetbutler.activities.ConfirmPurchaseActivity
import de.torralix.fleetbutler.activities.PricingDetailsActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.CustomTextProvider
import de.torralix.fleetbutler.helper.DamageHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.RemoteLogHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.models.GraphitiBooking
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.GraphitiValidationError
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Attachment
import de.torralix.fleetbutler_sdk.models.BookableExtra
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamageProtocol
import de.torralix.fleetbutler_sdk.models.Location

import java.util.Locale

import org.json.JSONObject

/**
 * Builds on ConfirmPurchaseFragment, which supplies setupViews and the coupon, customer reference
 * and payment source fields that remoteUnlock sends.
 */
class FreeFloatingConfirmRentalFragment : ConfirmPurchaseFragment() {

    private var mUnlockVehicleSlider: SlideToActView? = null
    private var mUnlockProgress: ProgressBar? = null
    private var mConfirmIcon: ImageView? = null
    private var mPriceBaseFee: TextView? = null
    private var mPriceKm: TextView? = null
    private var mPriceText: TextView? = null

    /**
     * Read only when the Done button leads to handleBookingStarted; if it is still null there, the
     * activity finishes without a booking.
     */
    internal var mBookingId: Int? = null
    private var mConnectionProgressFrame: FrameLayout? = null
    private var mConnectionProgressFragment: ConnectionProgressFragment? = null
    private var mVehicle: GraphitiVehicle? = null
    /**
     * Starts as false and stays false when no arguments are given; the same value goes to
     * setupViews, the pricing screen and the unlock request.
     */
    private var mIsPrivate: Boolean? = false
    /**
     * Kept in a field so that the finished() callback in fetchDamageProtocol can attach it to the
     * next screen after success() has stored it.
     */
    internal var mFetchedDamageProtocol: DamageProtocol? = null

    /**
     * Read by onProgressCompleted to choose between the success state and the failed state once
     * the overlay's progress ends.
     */
    internal var mIsActionSucceeded = false
    /**
     * Set just before the unlock request is posted; while true, setSliderFailedState hides the
     * overlay but no longer resets the slider.
     */
    internal var mIsRemoteUnlockRunning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments mVehicle stays null, so the price views are hidden and remoteUnlock
        // sends nothing.
        if (arguments == null) return

        mVehicle = arguments?.getParcelable(ARGUMENT_VEHICLE)
        mIsPrivate = arguments?.getBoolean(ARGUMENT_IS_PRIVATE, false)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        val mainView =
                inflater.inflate(R.layout.fragment_free_floating_confirm_rental, container, false)


        val legalDocuments = mVehicle?.legalDocuments
        // Attachments are built only when the vehicle has at least one legal document; an empty or
        // missing list passes null to setupViews.
        val attachments: ArrayList<Attachment>? =
                if (legalDocuments != null && legalDocuments.size > 0) {
                    CarHelper.getAttachmentsList(
                            context,
                            legalDocuments,
                            mVehicle?.carProvisioning?.insurances)
                } else {null}

        val coversOutOfPocketAcc = mIsPrivate

        // setupViews must run before the price views below are used, because it is the override
        // that looks up mPriceText, mPriceBaseFee, mPriceKm and mConfirmIcon.
        setupViews(mainView, attachments, null, mVehicle?.pricing != null, coversOutOfPocketAcc, mVehicle?.id?.toInt())

        mUnlockVehicleSlider = mainView.findViewById(R.id.start_rental_slider)
        mUnlockProgress = mainView.findViewById(R.id.start_booking_progress)

        val priceLayout = mainView.findViewById<View>(R.id.price_layout)
        priceLayout?.visibility = if (mVehicle?.pricing == null) View.GONE else View.VISIBLE

        // total to pay
        mPriceText?.visibility = View.GONE
        val priceText = mVehicle?.pricing?.totalToPay?.formatted
        if (priceText != null) {
            // Prefixes the total with the "from" string, giving for example "from 12,00 €" when
            // formatted is "12,00 €".
            mPriceText?.text = String.format(Locale.getDefault(), "%s %s", getString(R.string.common_from), priceText)
            mPriceText?.visibility = View.VISIBLE
        }

        // base fee
        mPriceBaseFee?.visibility = View.GONE
        val baseFee = mVehicle?.pricing?.baseFee
        // Missing cents count as 0, so a base fee of null cents or 0 cents stays hidden and only a
        // non-zero fee is shown.
        if (baseFee != null && (baseFee.cents ?: 0) != 0) {
            mPriceBaseFee?.text =
                    getString(
                            R.string.vehicle_bottom_sheet_included_starting_fee_text,
                            baseFee.formatted
                    )
            mPriceBaseFee?.visibility = View.VISIBLE
        }

        // km related
        mPriceKm?.visibility = View.GONE
        // The km line appears only when the helper returns text for the vehicle's pricing; null
        // keeps it hidden.
        PrintHelper.getPricingKmInfoString(context, mVehicle?.pricing)?.apply {
            mPriceKm?.text = this
            mPriceKm?.visibility = View.VISIBLE
        }

        priceLayout?.setOnClickListener { showPricingDetails() }

        // Icon and slider text depend on the vehicle type and need a context, so both are skipped
        // when the fragment is detached.
        context?.let {
            mConfirmIcon?.setImageDrawable(
                    CustomGraphicsProvider.vehicleRentalTicketIcon(
                            it,
                            mVehicle?.vehicleType
                    )
            )
            mUnlockVehicleSlider?.text =
                    CustomTextProvider.startBookingSliderText(
                            it,
                            mVehicle?.vehicleType
                    )
        }

        mUnlockVehicleSlider?.onSlideToActAnimationEventListener = getOnSlideToActAnimationEventListener()

        mConnectionProgressFrame = mainView.findViewById(R.id.connection_overlay_frame)

        // The third argument is true only when a vehicle is present and its usage instructions URL
        // is not blank, matching the link opened in onUsageInstructionsClicked.
        mConnectionProgressFragment = ConnectionProgressFragment.newInstance(
                getConnectionProgressListener(),
                false,
                ((mVehicle != null && !mVehicle?.vehicleUsageInstructionsUrl.isNullOrBlank()))
        )
        mConnectionProgressFragment?.let {
            // The overlay fragment is placed through the activity's fragment manager into the
            // frame that this fragment's layout holds.
            activity?.supportFragmentManager
                    ?.beginTransaction()
                    ?.replace(R.id.connection_overlay_frame, it)
                    ?.commit()
        }

        // The slider starts gray and disabled and becomes usable only when enableActionView(true)
        // is called.
        enableActionView(false)

        return mainView
    }

    override fun setupViews(view: View, legalDocs: ArrayList<Attachment>?, selectedBookableExtras: List<BookableExtra>?, hasPricing: Boolean, isPrivate: Boolean?, carId: Int?) {
        super.setupViews(view, legalDocs, selectedBookableExtras, hasPricing, isPrivate, carId)

        mConfirmIcon = view.findViewById(R.id.confirm_icon)
        mPriceText = view.findViewById(R.id.price_text)
        mPriceBaseFee = view.findViewById(R.id.price_base_fee)
        mPriceKm = view.findViewById(R.id.price_km)
    }

    /**
     * Colours the slider's outer track accent when enabled and light gray when disabled; nothing
     * changes without a context.
     */
    override fun enableActionView(isEnabled: Boolean) {
        context?.let {
            mUnlockVehicleSlider?.outerColor =
                    if (isEnabled) ContextCompat.getColor(
                            it,
                            R.color.colorAccent
                    )
                    else ContextCompat.getColor(
                            it,
                            R.color.colorLightLightGray
                    )
            mUnlockVehicleSlider?.isEnabled = isEnabled
        }
    }

    /**
     * Opens the pricing screen with the vehicle id, pricing, private flag and tariffs shown,
     * sliding it in from the right.
     */
    private fun showPricingDetails() {
        activity?.let {
            val intent = Intent(it, PricingDetailsActivity::class.java)
            intent.putExtra("ARGUMENT_CAR_ID", mVehicle?.id?.toInt())
            intent.putExtra("ARGUMENT_PRICING", mVehicle?.pricing)
            intent.putExtra("ARGUMENT_IS_PRIVATE", mIsPrivate)
            intent.putExtra("ARGUMENT_SHOW_TARIFFS", true)
            it.startActivity(intent)
            it.overridePendingTransitionOpen(
                    R.anim.slide_from_right,
                    R.anim.hold
            )
        }
    }

    private fun getOnSlideToActAnimationEventListener(): SlideToActView.OnSlideToActAnimationEventListener {
        return object : SlideToActView.OnSlideToActAnimationEventListener {
            override fun onSlideCompleteAnimationStarted(
                    view: SlideToActView,
                    threshold: Float
            ) {
            }

            /**
             * Once the slide completes, the spinner is shown, the overlay log is reset and faded
             * in, and only then does the unlock sequence start.
             */
            override fun onSlideCompleteAnimationEnded(view: SlideToActView) {
                mUnlockProgress?.visibility = View.VISIBLE

                setConnectionLogStartState()
                changeConnectionLogOverlayVisibility(true, false)
                unlockVehicle()
            }

            override fun onSlideResetAnimationStarted(view: SlideToActView) {
                val handler = Handler(Looper.getMainLooper())
                // Hides the spinner 500 ms after the slider starts to reset, on the main thread.
                handler.postDelayed({ mUnlockProgress?.visibility = View.GONE }, 500)
            }

            override fun onSlideResetAnimationEnded(view: SlideToActView) {
                // do nothing
            }
        }
    }

    /**
     * If location is not ready, the overlay is hidden and the slider reset at once; otherwise the
     * overlay logs a cellular connection, moves progress to 20 over a duration of 3000.0 and asks
     * for one location update.
     */
    private fun unlockVehicle() {
        if (!LocationManagerHelper.isLocationReady(activity)) {
            setSliderFailedState()
        } else {
            context?.let { context ->
                logConnectionChange(
                        getString(R.string.booking_connection_log_overlay_via_cellular_title),
                        ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_wifi_bars_24dp
                        )
                )
                logConnectionProgress(20, 3000.0)

                log("Trying to read user's location...")
                LocationManagerHelper.requestSingleUpdate(context, object : LocationManagerHelper.LocationCallback {
                    override fun onNewLocationAvailable(location: Location?) {
                        log("Reading user's location -> success")
                        // A fresh fix is passed on as is; remoteUnlock drops the coordinates when
                        // the location is null.
                        remoteUnlock(context, location)
                    }

                    override fun onReadLocationFailed() {
                        log("Reading user's location -> failure")
                        // fall back to the last known location
                        remoteUnlock(context, LocationManagerHelper.getSdkLocationFromAndroidLocation(
                                LocationManagerHelper.requestLastKnownLocation(context)))
                    }

                    // A timeout does nothing here, so this path sends no unlock request.
                    override fun onReadLocationTimeout() {
                    }

                })
            }
        }
    }

    private fun remoteUnlock(context: Context, clientLocation: Location?) {
        // Without a vehicle id nothing is built or sent.
        mVehicle?.id?.let {
            val paramsHelper = ParamsForGraphitiCallBuilder().apply {
                // A null first argument puts the value beside the "reservation" group rather than
                // inside it, as for client_lat and client_lng.
                setParams("car_id", null, it)
                setParams("reservation", "is_private", mIsPrivate ?: false)
                setParams("reservation", "terms_acceptance", true)
                // The customer reference is sent only when the team asks for one and it is not empty.
                if (mWithCustomerReference == true) mCustomerReference?.text?.toString()?.takeIf { it.isNotEmpty() }?.let { setParams("reservation", "customer_reference", it) }

                // Each coordinate is sent only if present, so a location with a latitude but no
                // longitude sends just client_lat.
                if (clientLocation != null) {
                    clientLocation.lat?.let { setParams("client_lat", null, it) }
                    clientLocation.lng?.let { setParams("client_lng", null, it) }
                }

                // The coupon code is sent only when the coupon was validated and has a code.
                if (mIsCouponValid) {
                    mValidatedCoupon?.apply {
                        if (code != null) setParams("reservation", "coupon_code", code)
                    }
                }

                mCurrentSelectedPayinSource?.apply {
                    // The payment source id is sent as a string.
                    if (id != null) setParams("reservation", "payin_source_id", id.toString())
                }
            }

            mIsRemoteUnlockRunning = true
            // The request path is free_floating/unlock_vehicle; the response is parsed as a
            // GraphitiGenericResponse of GraphitiBooking and handed to RemoteUnlockCallback with
            // this fragment.
            Api.GraphitiApi<GraphitiGenericResponse<GraphitiBooking>>()
                    .postGraphitiCallResults(
                            context,
                            GraphitiGenericResponse(GraphitiBooking::class.java).classType,
                            listOf("free_floating", "unlock_vehicle"),
                            paramsHelper.export(),
                            RemoteUnlockCallback(context, this)
                    )
        }
    }

    /**
     * Returns true only for a CLIENT_ERROR whose JSON, parsed as a validation error, lists
     * "not_in_vehicle_proximity" among the reasons for the "user" key; any other error type, null
     * JSON or missing key gives false.
     */
    internal fun failedBecauseOfProximity(error: Callback.Error, json: JSONObject?): Boolean {
        if (error == Callback.Error.CLIENT_ERROR && json != null) {
            val validationError: GraphitiValidationError? = GraphitiValidationError.fromJSON(json.toString())
            return (validationError?.errors?.get("user")?.reasons?.contains("not_in_vehicle_proximity") == true)
        }
        return false
    }

    /**
     * Moves the overlay's progress to 100 with a duration of 500.0.
     */
    internal fun onStarted() {
        logConnectionProgress(100, 500.0)
    }

    /**
     * Loads the full booking before showing the next screen; a null id or a failed load finishes
     * the activity with no booking in the result.
     */
    private fun handleBookingStarted(bookingId: Int?) {
        activity?.let { activity ->
            if (bookingId != null) {
                showGlobalProgress()
                Api.getInstance().getBooking(activity, bookingId, object : BasicCallback<Booking>(activity) {
                    override fun success(booking: Booking) {
                        super.success(booking)
                        fetchDamageProtocol(booking)
                    }

                    override fun failure(error: Callback.Error, json: JSONObject?) {
                        super.failure(error, json)
                        finishCurrentActivity(activity)
                    }
                })
            } else {
                finishCurrentActivity(activity)
            }
        }
    }

    /**
     * Loads the damage protocol, stores it offline for the booking's car when the car id is known,
     * then opens BookingStartedStepsActivity from the bottom and finishes this activity with the
     * booking.
     */
    internal fun fetchDamageProtocol(booking: Booking) {
        activity?.let { activity ->
            if (booking.id != null) {
                showGlobalProgress()
                Api.getInstance().getDamageProtocol(activity, booking.id!!, object : BasicCallback<DamageProtocol>(activity) {
                    override fun success(damageProtocol: DamageProtocol) {
                        super.success(damageProtocol)
                        booking.car?.id?.let {
                            DamageHelper.updateOfflineRemoteDamageProtocol(
                                    activity,
                                    it,
                                    damageProtocol
                            )
                        }
                        mFetchedDamageProtocol = damageProtocol
                    }

                    // The next screen is started here rather than in success(), and the protocol
                    // is attached only when mFetchedDamageProtocol is not null.
                    override fun finished() {
                        super.finished()

                        val intent = Intent(activity, BookingStartedStepsActivity::class.java)
                        intent.putExtra("ARGUMENT_BOOKING", booking)
                        mFetchedDamageProtocol?.apply {
                            intent.putExtra("ARGUMENT_DAMAGE_PROTOCOL", this)
                        }
                        activity.startActivity(intent)
                        activity.overridePendingTransitionOpen(
                                R.anim.slide_from_bottom,
                                R.anim.hold
                        )
                        finishCurrentActivity(activity, booking)
                    }
                })
            } else {
                // A booking without an id skips the damage protocol and the steps screen.
                finishCurrentActivity(activity, booking)
            }
        }
    }

    /**
     * Always sets RESULT_OK, with the booking extra possibly null, and hides the spinner and
     * overlay; the activity is only closed when it is a ConfirmPurchaseActivity.
     */
    internal fun finishCurrentActivity(activity: Activity, booking: Booking? = null) {
        dismissGlobalProgress()
        mConnectionProgressFrame?.visibility = View.GONE

        val intent = Intent()
        intent.putExtra(ARGUMENT_BOOKING, booking)
        activity.setResult(Activity.RESULT_OK, intent)

        (activity as? ConfirmPurchaseActivity)?.finishActivity()
    }

    /**
     * Hides the overlay first; once an unlock request has been posted the slider is left as it is.
     */
    internal fun setSliderFailedState() {
        setConnectionLogFailedState()

        if (mIsRemoteUnlockRunning) return

        mUnlockVehicleSlider?.resetSlider()
    }

    private fun getConnectionProgressListener(): ConnectionProgressFragment.ConnectionProgressListener {
        return object : ConnectionProgressFragment.ConnectionProgressListener {
            override fun onViewReady() {
            }

            /**
             * Both outcomes are decided only when the overlay's progress finishes, using the
             * mIsActionSucceeded flag.
             */
            override fun onProgressCompleted() {
                if (mIsActionSucceeded) {
                    setConnectionLogSuccessState()
                } else {
                    setSliderFailedState()
                }
            }

            /**
             * Passing isSuccess true does not fade the overlay; it goes on to
             * handleBookingStarted, and the overlay is hidden later in finishCurrentActivity.
             */
            override fun onDoneButtonClicked() {
                changeConnectionLogOverlayVisibility(false, true)
            }

            override fun onUsageInstructionsClicked() {
                context?.let {
                    WebRoutesHelper.openUrlInChromeTab(it, mVehicle?.vehicleUsageInstructionsUrl, false, false)
                } ?: return
            }
        }
    }

    /**
     * Showing makes the frame visible as the 300 ms fade-in starts; hiding on success loads the
     * booking, while hiding on failure fades out and resets the log once the fade ends.
     */
    private fun changeConnectionLogOverlayVisibility(isVisible: Boolean, isSuccess: Boolean = false) {
        if (isVisible) {
            ViewAnimator.animate(mConnectionProgressFrame)
                    .fadeIn().duration(300)
                    .onStart {
                        mConnectionProgressFrame?.visibility = View.VISIBLE
                    }.start()
        } else {
            if (isSuccess) {
                handleBookingStarted(mBookingId)
            } else {
                ViewAnimator.animate(mConnectionProgressFrame)
                        .fadeOut().duration(300)
                        .onStop {
                            mConnectionProgressFrame?.visibility = View.GONE
                            setConnectionLogStartState()
                        }.start()
            }
        }
    }

    private fun logConnectionChange(logText: String, commandDrawable: Drawable?) {
        mConnectionProgressFragment?.logConnectionChange(
                logText,
                commandDrawable
        )
    }

    private fun logConnectionProgress(progress: Int, duration: Double) {
        mConnectionProgressFragment?.logConnectionProgress(
                progress,
                duration
        )
    }

    private fun setConnectionLogStartState() {
        mConnectionProgressFragment?.setConnectionLogStartState(false)
    }

    private fun setConnectionLogFailedState() {
        changeConnectionLogOverlayVisibility(
                false,
                false
        )
    }

    /**
     * The overlay is faded in only if it is not already visible; the success state is set on the
     * log either way.
     */
    private fun setConnectionLogSuccessState() {
        if (!isConnectionProgressVisible()) {
            changeConnectionLogOverlayVisibility(true,
                    true)
        }
        mConnectionProgressFragment?.setConnectionLogSuccessState(true)
    }

    private fun isConnectionProgressVisible(): Boolean {
        return mConnectionProgressFrame?.visibility == View.VISIBLE
    }

    /**
     * Blocks finishing the activity while the connection overlay is visible.
     */
    override fun isFinishingActivityAllowed(): Boolean {
        return !isConnectionProgressVisible()
    }

    private fun log(message: String) {
        // Sends a debug line tagged with the class name and this instance's hash code.
        RemoteLogHelper.log(Log.DEBUG, message, javaClass.simpleName, hashCode())
    }

    companion object {

        const val ARGUMENT_VEHICLE = "ARGUMENT_VEHICLE"
        const val ARGUMENT_IS_PRIVATE = "ARGUMENT_IS_PRIVATE"
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"

        /**
         * The vehicle and private flag go into the arguments that onCreate reads back;
         * ARGUMENT_BOOKING is instead the key for the result extra set in finishCurrentActivity.
         */
        fun newInstance(vehicle: GraphitiVehicle?, isPrivate: Boolean): FreeFloatingConfirmRentalFragment {
            val fragment = FreeFloatingConfirmRentalFragment()
            val args = Bundle()
            args.putParcelable(ARGUMENT_VEHICLE, vehicle)
            args.putBoolean(ARGUMENT_IS_PRIVATE, isPrivate)
            fragment.arguments = args
            return fragment
        }
    }
}
