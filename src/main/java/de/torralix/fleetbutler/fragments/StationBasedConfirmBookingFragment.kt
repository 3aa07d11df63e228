/*
 * Shows the final confirmation screen for a station-based car booking and submits the booking.
 * newInstance packs the car, time range, scope and options into arguments, and onCreate reads them
 * back into fields. onCreateView builds the views through setupViews and then requests a server
 * price with updatePricing, whose result drives configurePricing and the coupon state held in
 * ConfirmPurchaseFragment. Pressing confirm runs book, which gathers every field and base-class
 * input into a create-booking request. On success the booking is returned to the hosting activity
 * through finishCurrentActivity.
 */
package de.torralix.fleetbutler.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.ConfirmPurchaseActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.BookableExtrasHelper
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Attachment
import de.torralix.fleetbutler_sdk.models.BookableExtra
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.Pricing
import de.torralix.fleetbutler_sdk.models.PricingResponse

import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

class StationBasedConfirmBookingFragment : ConfirmPurchaseFragment() {
    /**
     * Arguments can hold null here, and the screen then works without car data: no car id means
     * updatePricing sends no request, and book sends a null car id.
     */
    var mCar: Car? = null
    private var mFrom: Calendar? = null
    private var mUntil: Calendar? = null
    /**
     * True means a private booking and false a commercial one; the value selects the disclaimer
     * text, the scope labels and the pricing request scope.
     */
    private var mIsPrivate: Boolean? = false
    /**
     * Zero is treated as "no planned distance" in both pricing and booking requests.
     */
    private var mPlannedDistance: Int? = null
    /**
     * -1 marks "not a takeover". Any other id turns the screen into a booking-mode switch.
     */
    private var mTakeOverBookingId: Int? = null

    private var mFromText: TextView? = null
    private var mUntilText: TextView? = null
    private var mPriceText: TextView? = null
    private var mPriceNotes: TextView? = null
    private var mPriceFootNotes: TextView? = null
    private var mConfirmBookingButton: Button? = null

    private var mSwitchBookingModeLayout : View? = null
    private var mSwitchBookingModeCurrent : TextView? = null
    private var mSwitchBookingModeNew : TextView? = null

    private var mPrivacyStatementView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments every field keeps its default, so takeover and planned distance stay
        // null rather than -1 or 0.
        if (arguments == null) {
            return
        }
        mCar = arguments?.getParcelable(ARGUMENT_CAR)
        mFrom = arguments?.getSerializable(ARGUMENT_FROM) as Calendar?
        mUntil = arguments?.getSerializable(ARGUMENT_UNTIL) as Calendar?
        mIsPrivate = arguments?.getBoolean(ARGUMENT_IS_PRIVATE, false)
        // Bundle.getInt returns 0 for a missing key, so an absent distance reads as 0 and is
        // treated like an unset one.
        mPlannedDistance = arguments?.getInt(ARGUMENT_PLANNED_DISTANCE)
        mWithCostCenter = arguments?.getBoolean(ARGUMENT_WITH_COST_CENTER)
        mWithCustomerReference = arguments?.getBoolean(ARGUMENT_WITH_CUSTOMER_REFERENCE)
        // Also 0 when the key is missing, which does not match the -1 sentinel, so a missing key
        // would be treated as a takeover of booking 0.
        mTakeOverBookingId = arguments?.getInt(ARGUMENT_TAKEOVER_BOOKING_ID)
        mSelectedBookableExtras = arguments?.getIntegerArrayList(ARGUMENT_SELECTED_BOOKABLE_EXTRAS)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View =
                inflater.inflate(R.layout.fragment_station_based_confirm_booking, container, false)

        val currentActivity = activity
        if (currentActivity is ConfirmPurchaseActivity) {
            // Set before handleSwitchBookingModeLayout runs, so a takeover replaces this title
            // with the switch-mode title.
            currentActivity.setModalTitle(getString(R.string.confirm_booking_title))
        }
        var legalDocs: ArrayList<Attachment>? = null
        mCar?.also { car ->
            val carLegalDocs = car.legalDocuments
            if (carLegalDocs != null) {
                // Legal documents are only built when the car lists at least one. An empty list
                // leaves legalDocs null, and setupViews then keeps the privacy statement hidden.
                if (carLegalDocs.isNotEmpty()) {
                    legalDocs = CarHelper.getAttachmentsList(context, carLegalDocs,
                            car.insurances)
                }
            }
        }
        val selectedBookableExtras = BookableExtrasHelper.getBookableExtrasFromSelectedIds(
                mCar?.bookableExtras, mSelectedBookableExtras)
        val carHasPricing = mCar?.pricing != null
        setupViews(view, legalDocs, selectedBookableExtras,  carHasPricing, mIsPrivate, mCar?.id)

        setFromUntilCalendars(mFrom, mUntil)
        // Example: a takeover id of 42 shows the mode-change layout and is later sent with the
        // booking, while -1 hides the layout.
        handleSwitchBookingModeLayout(mTakeOverBookingId != null && mTakeOverBookingId != -1)
        // Starts with no coupon. The server may still apply one itself, because updatePricing asks
        // for auto-applied coupons.
        updatePricing(null)

        // Confirming is only enabled right away when no terms acceptance switch is shown
        enableActionView(mAcceptTermsAndConditions?.visibility == View.GONE)
        return view
    }

    /**
     * Must run before setFromUntilCalendars and configurePricing, because those write into the
     * views found here.
     */
    override fun setupViews(view: View, legalDocs: java.util.ArrayList<Attachment>?, selectedBookableExtras: List<BookableExtra>?,hasPricing: Boolean, isPrivate: Boolean?, carId: Int?) {
        super.setupViews(view, legalDocs, selectedBookableExtras, hasPricing, isPrivate, carId)
        mPriceText = view.findViewById(R.id.price_text)
        mPriceNotes = view.findViewById(R.id.price_notes)
        mPriceFootNotes = view.findViewById(R.id.price_footnotes)
        mFromText = view.findViewById(R.id.from)
        mUntilText = view.findViewById(R.id.until)
        mSwitchBookingModeLayout = view.findViewById(R.id.switch_booking_mode_changes_layout)
        mSwitchBookingModeCurrent = view.findViewById(R.id.switch_booking_mode_current_mode)
        mSwitchBookingModeNew = view.findViewById(R.id.switch_booking_mode_new_mode)

        mPrivacyStatementView = view.findViewById(R.id.terms_and_conditions_statement)

        // The footnote stays hidden until configurePricing receives a price to pay.
        mPriceFootNotes?.visibility = View.GONE
        if ((legalDocs?.size ?: 0) > 0) {
            mPrivacyStatementView?.visibility = View.VISIBLE
        }
        // This check runs after the legal-docs check, so a car that needs terms acceptance hides
        // the statement even when documents exist and shows the acceptance control instead.
        if (mCar?.requiresTermsAcceptance == true) {
            mPrivacyStatementView?.visibility = View.GONE
            mAcceptTermsAndConditions?.visibility = View.VISIBLE
        } else {
            mAcceptTermsAndConditions?.visibility = View.GONE
        }
        mConfirmBookingButton = view.findViewById(R.id.confirm)
        // Checks the car's own stored pricing, not the fetched one.
        if (mCar?.pricing?.totalToPay != null) {
            mConfirmBookingButton?.text = getString(R.string.confirm_booking_private_confirm_button)
        }
        mConfirmBookingButton?.setOnClickListener { book() }

    }

    /**
     * Does nothing unless both ends are present. The date and time are each written on their own
     * line.
     */
    private fun setFromUntilCalendars(from: Calendar?, until: Calendar?) {
        if (from == null || until == null) {
            return
        }
        mFrom = from
        mUntil = until
        mFromText?.text = String.format("%s\n%s", PrintHelper.getDateString(from),
                PrintHelper.getTimeString(from))
        mUntilText?.text = String.format("%s\n%s", PrintHelper.getDateString(until),
                PrintHelper.getTimeString(until))
    }

    private fun handleSwitchBookingModeLayout(show: Boolean) {
        mSwitchBookingModeLayout?.visibility = if(show) View.VISIBLE else View.GONE
        if (!show) return
        val currentActivity = activity
        val commercialPrice = mCar?.pricing?.totalToPay

        if (currentActivity is ConfirmPurchaseActivity) {
            currentActivity.setModalTitle(getString(R.string.booking_switch_mode_title))
        }
        if (commercialPrice != null) {
            mConfirmBookingButton?.text = getString(R.string.confirm_booking_private_confirm_button)
        }
        // The labels describe a change of scope: when the booking is now private, "current" shows
        // commercial and "new" shows private, and the reverse when it is not private.
        mSwitchBookingModeCurrent?.setText(if (mIsPrivate == true) R.string.booking_scope_commercial else R.string.booking_scope_private)
        mSwitchBookingModeNew?.setText(if (mIsPrivate == true) R.string.booking_scope_private else R.string.booking_scope_commercial)

    }

    /**
     * Called with the fetched pricing on success and with the car's stored pricing on failure.
     * Nothing changes when there is no total to pay.
     */
    fun configurePricing(pricing: Pricing?) {
        if (pricing != null) {
            val totalToPay = pricing.totalToPay
            if (totalToPay != null) {
                mSelectCoupon?.visibility = View.VISIBLE
                mPriceText?.visibility = View.VISIBLE
                // The trailing asterisk points to the footnote disclaimer set below.
                mPriceText?.text = String.format(Locale.getDefault(), "%s*", totalToPay.formatted)
                val kmInfoString = PrintHelper.getPricingKmInfoString(context, pricing)
                if (kmInfoString != null) {
                    mPriceNotes?.visibility = View.VISIBLE
                    mPriceNotes?.text = kmInfoString
                }
                mPriceFootNotes?.visibility = View.VISIBLE
                val selectedTeam = Api.getInstance().selectedTeam
                val selectedTeamName = selectedTeam?.name
                // When the booking is commercial and no team name is available, the footnote
                // becomes visible but its text is not set here.
                if (mIsPrivate == true) {
                    mPriceFootNotes?.text = String.format(Locale.getDefault(), "*%s",
                            context?.getString(R.string.confirm_booking_price_private_disclaimer_text))
                }
                else if (selectedTeamName != null && selectedTeamName.isNotEmpty()) {
                    mPriceFootNotes?.text = String.format(Locale.getDefault(), "*%s",
                            context?.getString(
                                    R.string.confirm_booking_price_commercial_disclaimer_text,
                                    selectedTeamName))
                }
            }
        }
    }

    /**
     * Does nothing while the fragment has no activity. Otherwise the progress indicator stays up
     * until success finishes the activity or failure dismisses it.
     */
    private fun book() {
        val activity = activity
        if (activity != null) {
            showGlobalProgress()
            val builder = Api.ParamsForCreateBookingBuilder()
                    .setCarId(mCar?.id)
                    .setFrom(mFrom)
                    .setUntil(mUntil)
                    .setIsPrivate(mIsPrivate)
                    .setBookableExtraIds(mSelectedBookableExtras)
            // The same zero-means-unset rule as in updatePricing, so the booking and the price
            // shown use the same distance.
            if (mPlannedDistance != null && mPlannedDistance != 0) {
                builder.setPlannedDistance(mPlannedDistance!!.toFloat())
            }
            if (mIsCouponValid) {
                builder.setCouponCode(mValidatedCoupon?.code)
            }
            if (mWithCostCenter == true) {
                // The selected spinner item is used only if it is a CostCenterEntry. Any other
                // item sends no cost center.
                val entry: ConfirmPurchaseFragment.CostCenterEntry? =
                        mCostCenterSpinner?.selectedItem as? ConfirmPurchaseFragment.CostCenterEntry
                    if (entry != null) {
                    builder.setCostCenterId(entry.id)
                }
            }
            if (mWithCustomerReference == true) {
                val customerReference = mCustomerReference?.text
                // An empty text field yields null, so blank references are left out of the
                // request.
                val finalCustomerReference: String? = customerReference?.let { reference: Editable ->
                    if (reference.isNotEmpty()) reference.toString() else
                        null }
                if (finalCustomerReference != null) {
                    builder.setCustomerReference(finalCustomerReference)
                }
            }
            // The checkbox state is sent only for cars that require it. Other cars send no
            // acceptance value at all.
            if (mCar?.requiresTermsAcceptance == true) {
                builder.setTermsAcceptance(mAcceptTermsAndConditions?.isChecked)
            }
            val selectedSource = mCurrentSelectedPayinSource
            if (selectedSource != null) {
                builder.setPayinSourceId(selectedSource.id)
            }
            if (mTakeOverBookingId != null && mTakeOverBookingId != -1) {
                builder.setTakeoverBookingId(mTakeOverBookingId)
            }

            // On success, finishCurrentActivity hides the progress indicator and closes the
            // screen. On failure, the base callback handles the error first and then the progress
            // indicator is hidden so the user can try again.
            Api.getInstance().createBooking(activity, builder, object : BasicCallback<Booking>(activity) {
                override fun success(booking: Booking) {
                    finishCurrentActivity(activity, booking)
                }

                override fun failure(error: Callback.Error, json: JSONObject?) {
                    super.failure(error, json)
                    dismissGlobalProgress()
                }
            })
        }
    }

    /**
     * Each call replaces the shown price and the coupon state. The progress indicator is dismissed
     * in finished, so it goes away after both success and failure.
     */
    override fun updatePricing(couponCode: String?) {
        val carId = mCar?.id
        val currentActivity = activity
        if (carId != null && currentActivity != null) {
            showGlobalProgress()
            val builder = Api.ParamsForGetCarPricingBuilder()
                    .setFrom(mFrom)
                    .setUntil(mUntil)
                    .setIsPrivate(mIsPrivate)
                    .setBookableExtraIds(mSelectedBookableExtras)
            // Blank input is dropped. For example "  " trims to empty and sends no code, while "
            // ABC " is sent untrimmed.
            if (!TextUtils.isEmpty(couponCode?.trim())) {
                builder.setCouponCode(couponCode)
            }
            if (mPlannedDistance != null && mPlannedDistance != 0) {
                builder.setPlannedDistance(mPlannedDistance!!.toFloat())
            }
            builder.setAutoApplyCoupon(true)
            Api.getInstance().getCarPricing(currentActivity, carId, builder, object : BasicCallback<PricingResponse>(currentActivity) {
                override fun success(pricingResponse: PricingResponse) {
                    super.success(pricingResponse)
                    configurePricing(pricingResponse.pricing)
                    val coupon = pricingResponse.pricing?.coupon
                    // A returned coupon counts as applied only when it carries a value. It is then
                    // stored as the validated coupon, and book later sends its code.
                    if (coupon?.value != null) {
                        mValidatedCoupon = pricingResponse.pricing?.coupon
                        updateCouponUsage(true)
                    } else {
                        updateCouponUsage(false)
                    }
                }

                override fun failure(error: Callback.Error, json: JSONObject?) {
                    super.failure(error, json)
                    updateCouponUsage(false)
                    // Falls back to the car's stored pricing so that some price can still be
                    // shown.
                    configurePricing(mCar?.pricing)
                }

                override fun finished() {
                    super.finished()
                    dismissGlobalProgress()
                }
            })
        }
    }

    /**
     * Colour and enabled state change together, and neither changes while the fragment has no
     * context.
     */
    override fun enableActionView(isEnabled: Boolean) {
        val context = context
        if (context != null) {
            mConfirmBookingButton?.setBackgroundColor(
                    ContextCompat.getColor(context, if (isEnabled) R.color.colorAccent else R.color.colorLightLightGray))
            mConfirmBookingButton?.isEnabled = isEnabled
        }
    }

    /**
     * Returns RESULT_OK with the booking as an extra. A ConfirmPurchaseActivity closes through its
     * own finishActivity; any other activity closes through finishAffinity, which also finishes
     * the activities below it in the same task affinity.
     */
    fun finishCurrentActivity(activity: Activity, booking: Booking? = null) {
        dismissGlobalProgress()
        val result = Intent()
        result.putExtra(RESULT_CONFIRMED_BOOKING, booking)
        activity.setResult(Activity.RESULT_OK, result)
        when (activity) {
            is ConfirmPurchaseActivity -> activity.finishActivity()
            else -> activity.finishAffinity()
        }
    }

    override fun isFinishingActivityAllowed(): Boolean {
        return true
    }

    /**
     * Keys shared by newInstance and onCreate; the result key names the booking extra in the
     * returned intent.
     */
    companion object {
        const val ARGUMENT_CAR = "ARGUMENT_CAR"
        const val ARGUMENT_FROM = "ARGUMENT_FROM"
        const val ARGUMENT_UNTIL = "ARGUMENT_UNTIL"
        const val ARGUMENT_IS_PRIVATE = "ARGUMENT_IS_PRIVATE"
        const val ARGUMENT_PLANNED_DISTANCE = "ARGUMENT_PLANNED_DISTANCE"
        const val ARGUMENT_WITH_COST_CENTER = "ARGUMENT_WITH_COST_CENTER"
        const val RESULT_CONFIRMED_BOOKING = "RESULT_CONFIRMED_BOOKING"
        const val ARGUMENT_WITH_CUSTOMER_REFERENCE = "ARGUMENT_WITH_CUSTOMER_REFERENCE"
        const val ARGUMENT_TAKEOVER_BOOKING_ID = "ARGUMENT_TAKEOVER_BOOKING_ID"
        const val ARGUMENT_SELECTED_BOOKABLE_EXTRAS = "ARGUMENT_SELECTED_BOOKABLE_EXTRAS"

        /**
         * Pass -1 as takeOverBookingId for a normal booking and 0 as plannedDistance when there is
         * no distance. Every value is stored in the arguments, so onCreate reads back exactly what
         * was passed here.
         */
        fun newInstance(car: Car?, from: Calendar?, until: Calendar?, isPrivate: Boolean,
                        plannedDistance: Int, withCostCenter: Boolean, withCustomerReference: Boolean,
                        takeOverBookingId: Int, selectedBookableExtras: java.util.ArrayList<Int>?):
                StationBasedConfirmBookingFragment {
            val fragment = StationBasedConfirmBookingFragment()
            val arguments = Bundle()
            arguments.putParcelable(ARGUMENT_CAR, car)
            arguments.putSerializable(ARGUMENT_FROM, from)
            arguments.putSerializable(ARGUMENT_UNTIL, until)
            arguments.putBoolean(ARGUMENT_IS_PRIVATE, isPrivate)
            arguments.putInt(ARGUMENT_PLANNED_DISTANCE, plannedDistance)
            arguments.putBoolean(ARGUMENT_WITH_COST_CENTER, withCostCenter)
            arguments.putBoolean(ARGUMENT_WITH_CUSTOMER_REFERENCE, withCustomerReference)
            arguments.putInt(ARGUMENT_TAKEOVER_BOOKING_ID, takeOverBookingId)
            arguments.putIntegerArrayList(ARGUMENT_SELECTED_BOOKABLE_EXTRAS, selectedBookableExtras)
            fragment.arguments = arguments
            return fragment
        }
    }
}
