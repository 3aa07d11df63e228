/*
 * Lets the user pick a start and an end time with one shared date-time picker. A sliding highlight
 * frame decides whether picker changes go to the start calendar or the end calendar. newInstance
 * sets the fields, onCreateView binds the views and chooses the starting side, and onResume loads
 * or builds the availability slot whose bounds fill the min and max labels. Each picker change
 * trims seconds, writes the highlighted calendar and, when pricing is wanted, asks for a price
 * preview, keeping only answers that still match the current selection. The take button checks
 * that the start is not after the end and passes both calendars to the ChooseTimeRangeListener,
 * after a successful car lookup unless opened without a calendar.
 */
package de.torralix.fleetbutler.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.ChooseTimeRangeModalActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.isEqualToInMinutes
import de.torralix.fleetbutler.extensions.removeSeconds
import de.torralix.fleetbutler.helper.CalendarHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.SdkParamsBuilderHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback.Error
import de.torralix.fleetbutler_sdk.models.AvailabilitySlot
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.Pricing

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashMap

import org.json.JSONObject

/**
 * Registers itself as the picker's date listener in onCreateView, so onDateChanged runs for every
 * change the picker reports, and also when onCreateView replays the starting selection.
 */
class ChooseTimeRangeFragment : Fragment(), SingleDateAndTimePicker.OnDateChangedListener {

    companion object {

        /**
         * Sets every field directly on the new instance. The calendars are kept by reference, so
         * onDateChanged later sets the time on the caller's own Calendar objects.
         */
        fun newInstance(
            selectedFromCalendar: Calendar?,
            selectedUntilCalendar: Calendar?,
            disableFromMode: Boolean,
            defaultOnUntilMode: Boolean,
            bookingId: Int,
            carId: Int,
            isPrivate: Boolean,
            availableSlot: AvailabilitySlot?,
            isOpenedWithoutCalendar: Boolean,
            isVehicleClass: Boolean,
            isOpenedAutomatically: Boolean,
            isStaticRange: Boolean,
            latestPricing: Pricing?,
            paramsForGetCar: HashMap<String?, Any>? = null,
            listener: ChooseTimeRangeListener) = ChooseTimeRangeFragment().apply {
            this@apply.listener = listener
            this@apply.selectedFromCalendar = selectedFromCalendar
            this@apply.selectedUntilCalendar = selectedUntilCalendar
            // Cloned before onCreateView may replace a null end with a recommended one, so
            // onResume can still build a static slot from the end as passed; a null input stays
            // null here.
            originalSelectedUntilCalendar = this@apply.selectedUntilCalendar?.clone() as Calendar?
            this@apply.disableFromMode = disableFromMode
            this@apply.defaultOnUntilMode = defaultOnUntilMode
            this@apply.bookingId = bookingId
            this@apply.carId = carId
            this@apply.isPrivate = isPrivate
            this@apply.availableSlot = availableSlot
            this@apply.isOpenedWithoutCalendar = isOpenedWithoutCalendar
            this@apply.isVehicleClass = isVehicleClass
            this@apply.isOpenedAutomatically = isOpenedAutomatically
            this@apply.isStaticRange = isStaticRange
            this@apply.latestPricing = latestPricing
            this@apply.paramsForGetCar = paramsForGetCar
        }
    }

    private lateinit var constraintLayout: ConstraintLayout
    private lateinit var availabilitySubtitle: TextView
    private lateinit var availabilityLoadingSpinner: View
    private lateinit var emptyStateText: TextView
    private lateinit var statusAvailable: View
    private lateinit var slotInfo: View
    private lateinit var selectedFromView: TextView
    private lateinit var selectedUntilView: TextView
    internal lateinit var priceText: TextView
    private lateinit var pricingLayout: View
    private lateinit var priceLoading: ProgressBar
    private lateinit var failureMessage: TextView
    private var fromFrame: View? = null
    private var untilFrame: View? = null
    private lateinit var highlightFrame: View
    /**
     * Left margin of the highlight frame as laid out, read once in onCreateView; the slide
     * distance is the frame width plus twice this margin.
     */
    private var highlightFrameMargin = 0
    private var minAvailableDateView: TextView? = null
    private var maxAvailableDateView: TextView? = null
    private var dateTimePicker: SingleDateAndTimePicker? = null
    /**
     * Start of the chosen range; onDateChanged writes into this object in place, and every price
     * response is checked against it before use.
     */
    internal var selectedFromCalendar: Calendar? = null
    internal var selectedUntilCalendar: Calendar? = null
    private var originalSelectedUntilCalendar: Calendar? = null
    /**
     * Copies of the current availability slot's bounds, shown in the min and max labels; each is
     * set only when the slot has that bound.
     */
    private var availableFromCalendar: Calendar? = null
    private var availableUntilCalendar: Calendar? = null
    /**
     * True while the picker edits the end time; decides where onDateChanged writes, which message
     * validateSelectedDates shows and which calendar seeds the first price preview.
     */
    private var isHighlightOnUntil = false
    /**
     * Set for a running booking; the highlight is moved to the end at creation and selectFromPart
     * then refuses to move it back.
     */
    private var disableFromMode = false
    /**
     * When set, the highlight is constrained to the end side at creation, so the slide animations
     * run between minus the slide distance and zero instead of between zero and the distance.
     */
    private var defaultOnUntilMode = false
    /**
     * Non-zero means an existing booking: availability is fetched for it on resume and prices come
     * from the booking preview rather than the car endpoint.
     */
    private var bookingId = 0
    /**
     * A value of -1 makes the take button do nothing after validation, unless the fragment was
     * opened without a calendar.
     */
    private var carId = 0
    private var isPrivate = false
    private var availableSlot: AvailabilitySlot? = null
    private var isOpenedWithoutCalendar = false
    private var isVehicleClass = false
    internal var listener: ChooseTimeRangeListener? = null
    private var isOpenedAutomatically = false
    /**
     * Set when no end was passed, then set again from each availability slot depending on whether
     * it has an end; it chooses the open-ended subtitle.
     */
    private var isOpenEnded = false
    private var isStaticRange = false
    private var changeTimeSlot: TextView? = null
    /**
     * Most recent price that matched the selection; previews replace it and tapping the price
     * hands it to the listener.
     */
    internal var latestPricing: Pricing? = null
    /**
     * Fixed in onCreateView from whether a starting price was passed; later previews don't change
     * it.
     */
    private var isPricingNeeded = false
    /**
     * When present, every picker change requests a car price preview built from these params, and
     * onCreateView fires one preview for the starting selection.
     */
    private var paramsForGetCar: HashMap<String?, Any>? = null

    /**
     * Binds the views, sets the picker to 5-minute steps in 24-hour mode, fills both labels,
     * chooses the starting side and wires the buttons. A network call starts here only when
     * paramsForGetCar is set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_choose_time_range, container, false)
        isPricingNeeded = latestPricing != null
        constraintLayout = root.findViewById(R.id.inner_layout)
        availabilitySubtitle = root.findViewById(R.id.availability_slot_subtitle)
        availabilityLoadingSpinner = root.findViewById(R.id.layout_loading)
        emptyStateText = root.findViewById(R.id.empty_state)
        statusAvailable = root.findViewById(R.id.status_available)
        slotInfo = root.findViewById(R.id.slot_info)
        selectedFromView = root.findViewById(R.id.from)
        selectedUntilView = root.findViewById(R.id.until)
        priceText = root.findViewById(R.id.price)
        pricingLayout = root.findViewById(R.id.pricing_layout)
        priceLoading = root.findViewById(R.id.pricing_progress)
        failureMessage = root.findViewById(R.id.failure_message)
        fromFrame = root.findViewById(R.id.from_frame)
        untilFrame = root.findViewById(R.id.until_frame)
        highlightFrame = root.findViewById(R.id.highlight)
        dateTimePicker = root.findViewById(R.id.picker)
        val take: Button = root.findViewById(R.id.take)
        minAvailableDateView = root.findViewById(R.id.min)
        maxAvailableDateView = root.findViewById(R.id.max)
        dateTimePicker?.addOnDateChangedListener(this)
        dateTimePicker?.setStepSizeMinutes(5)
        dateTimePicker?.setIsAmPm(false)
        // The picker opens on the start time; selectUntilPart below replaces this when the view
        // opens on the end.
        dateTimePicker?.setDefaultDate(selectedFromCalendar?.time)
        // A missing end is replaced by a recommended one derived from the start, so the labels and
        // price requests always have an end, while isOpenEnded records that none was given.
        if (selectedUntilCalendar == null) {
            isOpenEnded = true
            selectedUntilCalendar = CalendarHelper.getSuitableRecommendedCarAvailableUntil(selectedFromCalendar)
        }
        selectedFromView.text = String.format("%s\n%s",
                PrintHelper.getDateString(selectedFromCalendar), PrintHelper.getTimeString(selectedFromCalendar))
        selectedUntilView.text = String.format("%s\n%s",
                PrintHelper.getDateString(selectedUntilCalendar), PrintHelper.getTimeString(selectedUntilCalendar))
        // Read before selectUntilPart can rewrite the highlight's constraints with fixed 2 dp
        // offsets.
        val frameParams = highlightFrame.layoutParams as ViewGroup.MarginLayoutParams
        highlightFrameMargin = frameParams.leftMargin
        // disableFromMode wins when both flags are set; either way the highlight jumps to the end
        // without animation.
        if (disableFromMode) {
            setRunningBookingMode()
        } else if (defaultOnUntilMode) {
            selectUntilPart(false)
        }
        // Without a starting price the price area stays hidden until a preview succeeds and
        // hidePriceLoading(true) shows it.
        if (latestPricing == null) {
            pricingLayout.visibility = View.GONE
        }
        val pricingString = latestPricing?.totalToPay?.formatted
        priceText.text = pricingString
        val priceFootNotes = root.findViewById<TextView>(R.id.price_foot_notes)
        // Private bookings get a fixed disclaimer; commercial ones name the selected team, and
        // with no team the layout's own text stays.
        if (isPrivate) {
            priceFootNotes.text = getString(R.string.pre_booking_price_private_disclaimer_text)
        } else {
            val selectedTeam = Api.getInstance().selectedTeam
            if (selectedTeam != null) {
                priceFootNotes.text = getString(R.string.pre_booking_price_commercial_disclaimer_text, selectedTeam.name)
            }
        }
        untilFrame?.setOnClickListener(View.OnClickListener   { selectUntilPart(true) })
        fromFrame?.setOnClickListener(View.OnClickListener   { selectFromPart() })
        take.setOnClickListener(View.OnClickListener {

            val activity: Activity? = activity
            if (activity == null) {
                return@OnClickListener
            }

            // Without a calendar the range is returned as soon as it validates, with no server
            // check.
            if (isOpenedWithoutCalendar) {
                if (validateSelectedDates()) {
                    listener?.onSetResultsAndFinish(selectedFromCalendar, selectedUntilCalendar)
                }
                return@OnClickListener
            }

            // An invalid order or a carId of -1 ends the tap here, with no feedback beyond the
            // validation message.
            if (validateSelectedDates() && carId != -1) {

                (activity as? ChooseTimeRangeModalActivity)?.showGlobalProgress()

                // Looks up the car over exactly the chosen range, excluding unavailable cars, and
                // returns the range only when that lookup succeeds.
                val paramsBuilder: Api.ParamsForGetCarBuilder =
                    Api.ParamsForGetCarBuilder().setFrom(selectedFromCalendar)
                        .setUntil(selectedUntilCalendar)
                        .setIsPrivate(isPrivate)
                        .setIncludeUnavailableCars(false)

                Api.getInstance().getCar(activity, carId, paramsBuilder,
                    object : BasicCallback<Car>(activity) {
                        override fun success(car: Car) {
                            super.success(car)
                            listener?.onSetResultsAndFinish(selectedFromCalendar, selectedUntilCalendar)
                        }

                        // On failure only the global progress is removed, so the fragment stays
                        // open for another choice.
                        override fun failure(error: Error, errorBody: JSONObject?) {
                            super.failure(error, errorBody)
                            (activity as? ChooseTimeRangeModalActivity)?.dismissGlobalProgress()
                        }
                    })
            }
        })
        // Returns RESULT_FIRST_USER and finishes without passing any calendars.
        val takeAvailabilityRange: View = root.findViewById(R.id.available_block)
        takeAvailabilityRange.setOnClickListener(View.OnClickListener {
            listener?.onSetResult(Activity.RESULT_FIRST_USER)
            listener?.onFinish()
        })

        priceText.setOnClickListener(View.OnClickListener {

            latestPricing?.let {
                listener?.onPricingDetails(carId, it, isPrivate)
            }
        })

        changeTimeSlot = root.findViewById(R.id.change_time_slot)

        // In this mode the availability block can't be tapped and the change-slot label is hidden.
        if (isOpenedWithoutCalendar) {
            takeAvailabilityRange.isClickable = false
            takeAvailabilityRange.setOnClickListener(null)
            changeTimeSlot?.setVisibility(View.GONE)
        }

        if (isVehicleClass) {
            takeAvailabilityRange.visibility = View.GONE
            root.findViewById<View>(R.id.availability_title).setVisibility(View.GONE)
        }

        // Replays the highlighted calendar through onDateChanged so the first price preview for
        // the starting selection goes out at once; onDateChanged ignores the displayed string.
        if (paramsForGetCar != null) {
            if (isHighlightOnUntil) {
                if (selectedUntilCalendar != null && selectedUntilCalendar!!.time != null) {
                    onDateChanged("", selectedUntilCalendar!!.time)
                }
            } else if (selectedFromCalendar != null && selectedFromCalendar!!.time != null) {
                onDateChanged("", selectedFromCalendar!!.time)
            }
        }

        return root
    }

    /**
     * Runs on every resume, so a booking's availability is fetched again each time the fragment
     * comes back; with neither a static range nor a booking nothing is loaded.
     */
    override fun onResume() {
        super.onResume()
        // A static range uses the given slot if there is one, else a slot from the start and the
        // original end; a null original end gives an open-ended slot.
        if (isStaticRange) {
            val slot = AvailabilitySlot()
            slot.from = selectedFromCalendar
            slot.until = originalSelectedUntilCalendar
            onAvailabilityRequestSuccess(availableSlot ?: slot)
        } else if (bookingId != 0) {
            findAvailableRange(bookingId)
        }
    }

    /**
     * Fills the min and max labels and the subtitle from the slot, and also rewrites the passed
     * slot's end and keeps the slot as availableSlot. Called from the booking availability request
     * and from onResume for static ranges.
     */
    internal fun onAvailabilityRequestSuccess(availabilitySlot: AvailabilitySlot) {

        // getString needs an attached context, so without one only the spinner is hidden.
        val context: Context? = this.context
        if (context == null) {
            hideAvailableSlotLoading()
            return
        }

        // The end of the slot may carry seconds, so they are stripped here.

        availabilitySlot.until?.let {
            isOpenEnded = false
            availabilitySlot.until = it.removeSeconds()
        } ?: run {
            isOpenEnded = true
        }

        availabilitySlot.from?.let { availableFromCalendar = it.clone() as Calendar }
        availabilitySlot.until?.let { availableUntilCalendar = it.clone() as Calendar }

        availableSlot = availabilitySlot
        minAvailableDateView?.let {
            it.text = String.format("%s\n%s",
                PrintHelper.getShortDateString(availableFromCalendar), PrintHelper.getTimeString(availableFromCalendar))
        }

        if (availableUntilCalendar != null) {
            maxAvailableDateView?.let {
                it.text = String.format("%s\n%s",
                    PrintHelper.getShortDateString(availableUntilCalendar), PrintHelper.getTimeString(availableUntilCalendar))
            }
        } else {
            maxAvailableDateView?.text = getString(R.string.date_range_picker_open_ended_slot_label)
        }

        minAvailableDateView?.visibility = View.VISIBLE
        maxAvailableDateView?.visibility = View.VISIBLE

        // Open-ended slots show a fixed label; otherwise the subtitle gives the span between the
        // two bounds, and it is left unchanged if either bound is missing.
        if (isOpenEnded) {
            availabilitySubtitle.text = getString(R.string.availability_calendar_open_ended_slot_label)
        } else {

            val from = availabilitySlot.from;
            val until = availabilitySlot.until;

            if (from != null && until != null) {
                availabilitySubtitle.text = PrintHelper.getTimeDifferenceString(context, from, until)
            }
        }

        statusAvailable.visibility = View.VISIBLE
        slotInfo.visibility = View.VISIBLE
        hideAvailableSlotLoading()
    }

    /**
     * The visible empty-state text set here is what the retry dialog checks to decide whether to
     * fetch availability again.
     */
    internal fun onAvailabilityRequestFailed() {
        hideAvailableSlotLoading()
        emptyStateText.visibility = View.VISIBLE
        emptyStateText.text = getString(R.string.common_error_empty_state_text)
        hideAvailableSlot()
    }

    private fun hideAvailableSlotLoading() {
        availabilityLoadingSpinner.visibility = View.GONE
    }

    /**
     * Hides any earlier error text so a retry shows only the spinner.
     */
    private fun showAvailableSlotLoading() {
        emptyStateText.visibility = View.GONE
        availabilityLoadingSpinner.visibility = View.VISIBLE
    }

    private fun hideAvailableSlot() {
        minAvailableDateView?.visibility = View.GONE
        maxAvailableDateView?.visibility = View.GONE
        changeTimeSlot?.visibility = View.GONE
        statusAvailable.visibility = View.GONE
        slotInfo.visibility = View.GONE
    }
    /**
     * Shows the spinner and asks for the booking's availability; success fills the slot views,
     * failure shows the error state. Does nothing once the fragment is detached.
     */
    private fun findAvailableRange(bookingId: Int) {

        val activity: Activity? = activity
        if (activity == null) {
            return
        }
        showAvailableSlotLoading()
        Api.getInstance().getBookingAvailability(activity, bookingId, object : BasicCallback<AvailabilitySlot>(activity) {

            override fun success(availabilitySlot: AvailabilitySlot) {
                super.success(availabilitySlot)
                onAvailabilityRequestSuccess(availabilitySlot)
            }

            override fun failure(error: Error, errorBody: JSONObject?) {
                super.failure(error, errorBody)
                onAvailabilityRequestFailed()
            }
        })
    }

    /**
     * Passes when either calendar is null and when both are equal; only a start later than the end
     * fails. With start 14:00 and end 13:55 it fails, and the message and pulse go to the end if
     * it is being edited, else to the start.
     */
    private fun validateSelectedDates(): Boolean {

        if (selectedUntilCalendar == null) {
            return true
        }
        if (selectedFromCalendar == null) {
            return true
        }
        if (selectedFromCalendar!!.compareTo(selectedUntilCalendar) > 0) {
            if (isHighlightOnUntil) {
                showFailureReason(getString(R.string.date_range_picker_return_time_before_pickup_time_error))
                animateWithPulseEffect(selectedUntilView)
            } else {
                showFailureReason(getString(R.string.date_range_picker_pickup_time_after_return_time_error))
                animateWithPulseEffect(selectedFromView)
            }
            return false
        }
        return true
    }

    /**
     * Scales the view up by 30% and back over 500 ms to point at the time that broke the order.
     */
    private fun animateWithPulseEffect(view: View) {
        ViewAnimator.animate(view)
                .scaleY(1f, 1.3f, 1f)
                .scaleX(1f, 1.3f, 1f)
                .duration(500)
                .start()
    }

    /**
     * Passes the message to ErrorHelper.onApiError together with the current activity, which may
     * be null after detaching.
     */
    private fun showFailureReason(failure: String) {
        ErrorHelper.onApiError(activity, failure)
    }

    private fun setRunningBookingMode() {

        // For a running booking the start time can't be changed, so jump straight
        // to the end time of the booking that is being extended.

        selectUntilPart(false)
    }

    /**
     * Does nothing if the end is already highlighted. With animate, the highlight slides by its
     * width plus both margins: a width of 300 px and a margin of 8 px give 316 px, moving from 0
     * to 316, or from -316 to 0 when defaultOnUntilMode had placed it on the end side. Without
     * animate it is constrained to the right half instead.
     */
    private fun selectUntilPart(animate: Boolean) {
        if (!isHighlightOnUntil) {
            isHighlightOnUntil = true
            if (animate) {
                val movement = highlightFrame.width + 2 * highlightFrameMargin
                var startMovement = movement.toFloat()
                var endMovement = 0f
                if (defaultOnUntilMode) {
                    startMovement = 0f
                    endMovement = (-movement).toFloat()
                }
                ViewAnimator.animate(highlightFrame)
                        .translationX(endMovement, startMovement).duration(300)
                        .andAnimate(fromFrame)
                        .alpha(1f, 0.5f).duration(300)
                        .andAnimate(untilFrame)
                        .alpha(0.5f, 1f).duration(300)
                        .start()
            } else {
                // The 2 dp offsets are converted with the screen density; at density 3 each
                // becomes 6 px, and toInt truncates fractions.
                val density = resources.displayMetrics.density
                val set = ConstraintSet()
                set.clone(constraintLayout)
                set.connect(R.id.highlight, ConstraintSet.LEFT, R.id.guideline_center, ConstraintSet.RIGHT, (2 * density).toInt())
                set.connect(R.id.highlight, ConstraintSet.RIGHT, R.id.time_frame, ConstraintSet.RIGHT, (2 * density).toInt())
                set.connect(R.id.highlight, ConstraintSet.TOP, R.id.time_frame, ConstraintSet.TOP, (2 * density).toInt())
                set.connect(R.id.highlight, ConstraintSet.BOTTOM, R.id.time_frame, ConstraintSet.BOTTOM, (2 * density).toInt())
                set.applyTo(constraintLayout)
                fromFrame?.alpha = 0.5f
                untilFrame?.alpha = 1.0f
            }
            // Moves the picker to the end time; the default date is reset only on the non-animated
            // path, which is the one onCreateView uses.
            if (selectedUntilCalendar != null) {
                dateTimePicker?.selectDate(selectedUntilCalendar)
                if (!animate) {
                    dateTimePicker?.setDefaultDate(if (selectedUntilCalendar != null) selectedUntilCalendar!!.time else null)
                }
            }
        }
    }

    /**
     * Reverses selectUntilPart's slide and fades, and is blocked in running-booking mode. It has
     * only the animated path, and it leaves the picker where it is when the start is null.
     */
    private fun selectFromPart() {
        if (isHighlightOnUntil && !disableFromMode) {
            isHighlightOnUntil = false
            val movement = highlightFrame.width + 2 * highlightFrameMargin
            var startMovement = movement.toFloat()
            var endMovement = 0f
            if (defaultOnUntilMode) {
                startMovement = 0f
                endMovement = (-movement).toFloat()
            }
            ViewAnimator.animate(highlightFrame)
                    .translationX(startMovement, endMovement).duration(300)
                    .andAnimate(untilFrame)
                    .alpha(1f, 0.5f).duration(300)
                    .andAnimate(fromFrame)
                    .alpha(0.5f, 1f).duration(300)
                    .start()
            if (selectedFromCalendar != null) {
                dateTimePicker?.selectDate(selectedFromCalendar)
            }
        }
    }

    /**
     * Drops seconds and milliseconds, so 10:35:42.123 becomes 10:35:00.000, then writes the time
     * into the highlighted calendar and refreshes that side's label.
     */
    override fun onDateChanged(displayed: String, date: Date) {
        val calendar = GregorianCalendar()
        calendar.time = date
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        if (isHighlightOnUntil) {
            if (selectedUntilCalendar != null) {
                selectedUntilCalendar!!.time = calendar.time
            }
            selectedUntilView.text = String.format("%s\n%s",
                    PrintHelper.getDateString(calendar), PrintHelper.getTimeString(calendar))
        } else {
            if (selectedFromCalendar != null) {
                selectedFromCalendar!!.time = calendar.time
            }
            selectedFromView.text = String.format("%s\n%s",
                    PrintHelper.getDateString(calendar), PrintHelper.getTimeString(calendar))
        }
        // Runs a preview on every change when a starting price was given or car params exist; the
        // request uses the same calendar objects just updated.
        if (isPricingNeeded || paramsForGetCar != null) {
            showPricingPreview(selectedFromCalendar, selectedUntilCalendar)
        }
    }

    /**
     * Several previews can be in flight while the picker moves. Each answer is used only if its
     * range still equals the current selection to the minute, so an older answer can't overwrite
     * the price for the newest choice. Does nothing once the fragment is detached.
     */
    private fun showPricingPreview(from: Calendar?, until: Calendar?) {

        val activity: Activity? = activity
        if (activity == null) {
            return
        }
        showPriceLoading()
        // Existing bookings are priced through the booking preview; otherwise the car params from
        // paramsForGetCar are rebuilt and given the new range.
        if (bookingId != 0) {

            val paramsBuilder: Api.ParamsForGetBookingPreviewBuilder = Api.ParamsForGetBookingPreviewBuilder()
            paramsBuilder.from = from
            paramsBuilder.until = until

            Api.getInstance().getBookingPreview(
                activity, bookingId, paramsBuilder,
                object : BasicCallback<Booking>(activity) {

                    override fun success(booking: Booking) {
                        super.success(booking)
                        val selectedFrom = selectedFromCalendar
                        val selectedUntil = selectedUntilCalendar
                        if (selectedFrom != null) {
                            // Compares the range the server priced with the current selection;
                            // both ends must match before the price and latestPricing change.
                            if (booking.from != null && booking.from.isEqualToInMinutes(selectedFrom)) {
                                if (selectedUntil != null && booking.until != null &&
                                    booking.until.isEqualToInMinutes(selectedUntil)) {
                                    latestPricing = booking.pricing
                                    priceText.text = if (booking.pricing != null
                                        && booking.pricing.totalToPay != null
                                    ) booking.pricing.totalToPay.formatted else null
                                }
                            }
                        }
                        // The spinner is hidden on every success, also when the price was not
                        // taken.
                        hidePriceLoading(true)
                    }

                    override fun failure(error: Error, errorBody: JSONObject?) {
                        super.failure(error, errorBody)
                        val selectedFrom = selectedFromCalendar
                        val selectedUntil = selectedUntilCalendar
                        if (selectedFrom != null) {
                            // Failures are matched through the request's own range, since no
                            // priced range comes back.
                            if (paramsBuilder.from != null && paramsBuilder.from!!.isEqualToInMinutes(selectedFrom)) {
                                if (selectedUntil != null && paramsBuilder.until != null &&
                                    paramsBuilder.until!!.isEqualToInMinutes(selectedUntil)) {
                                    // Only a lost connection opens the retry dialog; every
                                    // matching failure shows the failure message.
                                    if (error == Error.NO_CONNECTION) {
                                        showPriceLoadingFailed()
                                    }
                                    hidePriceLoading(false)
                                }
                            }
                        }
                    }
                })
        } else {

            // The builder is nullable; when it is null the range setters are skipped and null is
            // passed on to getCar.
            val paramsBuilder: Api.ParamsForGetCarBuilder? =
                SdkParamsBuilderHelper.importParamsForGetCarBuilder(paramsForGetCar)
            paramsBuilder?.setFrom(from)
            paramsBuilder?.setUntil(until)

            Api.getInstance().getCar(
                activity, carId, paramsBuilder,
                object : BasicCallback<Car>(activity) {

                    override fun success(car: Car) {
                        super.success(car)
                        val selectedFrom = selectedFromCalendar
                        val selectedUntil = selectedUntilCalendar
                        if (selectedFrom != null) {
                            // Car answers carry the priced range inside their pricing, so a
                            // missing pricing or bound means the answer is ignored.
                            if (car.pricing != null && car.pricing.from != null &&
                                car.pricing.from.isEqualToInMinutes(selectedFrom)) {
                                if (selectedUntil != null && car.pricing != null && car.pricing.until != null &&
                                    car.pricing.until.isEqualToInMinutes(selectedUntil)) {
                                    latestPricing = car.pricing
                                    priceText.text = if (car.pricing != null
                                        && car.pricing.totalToPay != null
                                    ) car.pricing.totalToPay.formatted else null
                                }
                            }
                        }
                        hidePriceLoading(true)
                    }

                    override fun failure(error: Error, errorBody: JSONObject?) {
                        super.failure(error, errorBody)
                        val selectedFrom = selectedFromCalendar
                        val selectedUntil = selectedUntilCalendar
                        if (selectedFrom != null) {
                            if (paramsBuilder != null && paramsBuilder.from != null && paramsBuilder.from.isEqualToInMinutes(selectedFrom)) {
                                if (selectedUntil != null && paramsBuilder.until != null && paramsBuilder.until.isEqualToInMinutes(selectedUntil)) {
                                    if (error == Error.NO_CONNECTION) {
                                        showPriceLoadingFailed()
                                    }
                                    hidePriceLoading(false)
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * Shows a dialog that can't be cancelled, only while the activity exists and isn't finishing.
     * Retry fetches availability again when its error text is showing, then repeats the preview
     * for the current selection; cancel finishes through the listener.
     */
    internal fun showPriceLoadingFailed() {

        val activity: Activity? = activity
        if (activity == null) {
            return
        }

        if (activity.isFinishing) {
            return
        }

        val builder: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(activity, R.style.WhiteLabelAlertDialog)
        builder.setTitle(getString(R.string.common_error_failure_error))
        builder.setMessage(getString(R.string.common_error_no_connection_error))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.common_retry)
            ) { dialog, id ->
                if (emptyStateText.visibility == View.VISIBLE) {
                    findAvailableRange(bookingId)
                }
                showPricingPreview(selectedFromCalendar, selectedUntilCalendar)
            }
            .setNegativeButton(getString(R.string.common_cancel)
            ) { dialog, id -> listener?.onFinish() }

        val alert = builder.create()
        alert.show()
    }

    /**
     * The price layout turns invisible rather than gone, so it keeps its space while the spinner
     * shows.
     */
    private fun showPriceLoading() {
        priceLoading.visibility = View.VISIBLE
        pricingLayout.visibility = View.INVISIBLE
        failureMessage.visibility = View.GONE
    }

    /**
     * On success the price area returns and the failure text hides; on failure the failure text
     * shows while the price area keeps its space but stays invisible.
     */
    internal fun hidePriceLoading(success: Boolean) {
        priceLoading.visibility = View.GONE
        if (success) {
            pricingLayout.visibility = View.VISIBLE
            failureMessage.visibility = View.GONE
        } else {
            failureMessage.visibility = View.VISIBLE
            pricingLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * Implemented by the host: onSetResultsAndFinish carries the chosen range, onSetResult plus
     * onFinish return a plain result code, and onPricingDetails receives the latest price when its
     * text is tapped.
     */
    interface ChooseTimeRangeListener {
        fun onSetResultsAndFinish(selectedFromCalendar: Calendar?, selectedUntilCalendar: Calendar?)

        fun onSetResult(result: Int)

        fun onFinish()

        fun onPricingDetails(carId: Int, pricing: Pricing, isPrivate: Boolean)
    }
}
