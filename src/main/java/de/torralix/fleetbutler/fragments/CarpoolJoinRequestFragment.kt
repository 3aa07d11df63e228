/*
 * Collects a message, a trip type (recurring or one-time) and, for one-time trips, an arrival
 * date, then sends a request to join a carpool. The carpool id and pickup place come in through
 * the arguments bundle built by newInstance and are read back in onCreate. onCreateView binds the
 * views and wires the listeners, which must happen before any listener-driven method runs, since
 * those methods use the lateinit views. Tapping a trip type slides a highlight under it and shows
 * or hides the date row. The send button is enabled only while the message is non-empty, and
 * sending builds request parameters from the fragment's current state.
 */
package de.torralix.fleetbutler.fragments

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.libraries.places.api.model.Place

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.CarpoolJoinRequestActivity
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api

import java.util.Calendar

class CarpoolJoinRequestFragment : Fragment() {

    companion object {
        internal const val ARGUMENT_CARPOOL_ID = "ARGUMENT_CARPOOL_ID"
        const val ARGUMENT_PICKUP_LOCATION = "ARGUMENT_PICKUP_LOCATION"

        /**
         * Stores both values in the arguments bundle rather than in fields, so onCreate can read
         * them again when the system recreates the fragment; null values are stored as they are.
         */
        fun newInstance(carpoolId: String?, pickupLocation: Place?): CarpoolJoinRequestFragment {
            val joinRequestFragment = CarpoolJoinRequestFragment()
            val arguments = Bundle()
            arguments.putString(ARGUMENT_CARPOOL_ID, carpoolId)
            arguments.putParcelable(ARGUMENT_PICKUP_LOCATION, pickupLocation)
            joinRequestFragment.arguments = arguments
            return joinRequestFragment
        }
    }

    private var mCarpoolId: String? = null
    private var mPickupLocation : Place? = null

    private lateinit var mSendRequestButton: Button
    private lateinit var mJoinRequestText: EditText
    /**
     * Starts as the current moment, so the date row shows today until the user picks another date.
     */
    private var mSelectedArrivalDate: Calendar = Calendar.getInstance()
    private lateinit var mSelectArrivalDateLayout : View
    private lateinit var mSelectedArrivalDateValue: TextView

    private lateinit var mRecurringTripsText: TextView
    private lateinit var mOnetimeTripText: TextView
    private lateinit var mHighlightFrame: View
    private var mHighlightFrameMargin: Int = 0
    /**
     * False means the recurring option is selected, which is the starting state; the two select
     * methods use this flag to ignore taps on the option that is already selected.
     */
    private var mIsHighlightOnOnetimeTrip: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments both fields stay null, and sendJoinRequest then does nothing because
        // it needs a carpool id.
        if (arguments == null) {
            return
        }
        mCarpoolId = arguments?.getString(ARGUMENT_CARPOOL_ID)
        mPickupLocation = arguments?.getParcelable(ARGUMENT_PICKUP_LOCATION)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_carpool_join_request, container, false)
        mSendRequestButton = view.findViewById(R.id.join_request_action)
        mJoinRequestText = view.findViewById(R.id.join_request_text)
        mJoinRequestText.requestFocus()
        mSelectArrivalDateLayout = view.findViewById(R.id.arrival_date_frame)
        mSelectedArrivalDateValue = view.findViewById(R.id.arrival_date_value)
        mSelectedArrivalDateValue.text = PrintHelper.getDateString(mSelectedArrivalDate)
        mRecurringTripsText = view.findViewById(R.id.recurring_trips_type)
        mOnetimeTripText = view.findViewById(R.id.onetime_trip_type)
        mHighlightFrame = view.findViewById(R.id.highlight)
        // The highlight's layout params must be margin params, or this cast throws; the left
        // margin is used later to compute how far the highlight slides.
        mHighlightFrameMargin = ((mHighlightFrame.layoutParams) as ViewGroup.MarginLayoutParams).leftMargin

        mRecurringTripsText.setOnClickListener { _ ->  selectRecurringTrips()}
        mOnetimeTripText.setOnClickListener { _ ->  selectOnetimeTrip()}

        mSendRequestButton.setOnClickListener(this::sendJoinRequest)
        // Starts disabled because the message field is empty when the view is created.
        enableSendRequestButton(false)
        mJoinRequestText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Elvis binds tighter than the comparison, so this reads (length or 0) > 0; it is
                // true only when there is at least one character. For example, "" gives 0 > 0,
                // which is false, so the button is disabled.
                val isEmpty = s?.length ?: 0 > 0
                if (isEmpty) {
                    enableSendRequestButton(true)
                } else {
                    enableSendRequestButton(false)
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
        mSelectArrivalDateLayout.setOnClickListener { _ -> showDateSelector() }

        return view
    }

    private fun selectRecurringTrips() {
        if (mIsHighlightOnOnetimeTrip) {
            mIsHighlightOnOnetimeTrip = false
            // Offset of the highlight when it sits under the one-time trip option
            val toValue = mHighlightFrame.width.toFloat() + mHighlightFrameMargin * 2
            ViewAnimator
                .animate(mHighlightFrame)
                    .translationX(toValue, 0F).duration(300)
                .andAnimate(mOnetimeTripText)
                    .alpha(1f, 0.7f).duration(300)
                .andAnimate(mRecurringTripsText)
                    .alpha(0.7f, 1f).duration(300)
                .accelerate()
                .start()

            // Fades the date row out first and only then sets it to GONE, so the row does not
            // vanish before the fade is done.
            ViewAnimator
                .animate(mSelectArrivalDateLayout)
                .alpha(1f, 0f).duration(300)
                .onStop { mSelectArrivalDateLayout.visibility = View.GONE}
                .start()
        }
    }

    private fun selectOnetimeTrip() {
        if (!mIsHighlightOnOnetimeTrip) {
            mIsHighlightOnOnetimeTrip = true

            // The slide covers one highlight width plus a margin on each side; for example, a
            // width of 200 and a margin of 8 give 216.
            val toValue = mHighlightFrame.width.toFloat() + mHighlightFrameMargin * 2
            ViewAnimator
                .animate(mHighlightFrame)
                    .translationX(0F, toValue).duration(300)
                .andAnimate(mRecurringTripsText)
                    .alpha(1f, 0.7f).duration(300)
                .andAnimate(mOnetimeTripText)
                    .alpha(0.7f, 1f).duration(300)
                .accelerate()
                .start()

            // Set visible before the fade-in starts, because a GONE view would not draw the
            // animation.
            mSelectArrivalDateLayout.visibility = View.VISIBLE
            ViewAnimator
                .animate(mSelectArrivalDateLayout)
                .alpha(0f, 1f).duration(300)
                .start()
        }
    }

    private fun showDateSelector() {
        val parentActivity = activity
        // Opens the picker only while the fragment is attached to an activity that is not
        // finishing, since a dialog needs a live window.
        if (parentActivity != null && !parentActivity.isFinishing) {
            val datePickerDialog = DatePickerDialog(parentActivity,
                    R.style.DatePickerDialog,
                    DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth -> onDateSet(year, monthOfYear, dayOfMonth) },
                    mSelectedArrivalDate.get(Calendar.YEAR), mSelectedArrivalDate.get(Calendar.MONTH),
                    mSelectedArrivalDate.get(Calendar.DAY_OF_MONTH))
            datePickerDialog.show()
        }
    }

    private fun onDateSet(selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
        // A fresh Calendar keeps the current time of day; only year, month (zero-based, as both
        // Calendar and DatePicker use it) and day come from the picker.
        mSelectedArrivalDate = Calendar.getInstance()
        mSelectedArrivalDate.set(Calendar.YEAR, selectedYear)
        mSelectedArrivalDate.set(Calendar.MONTH, selectedMonth)
        mSelectedArrivalDate.set(Calendar.DAY_OF_MONTH, selectedDay)
        mSelectedArrivalDateValue.text = PrintHelper.getDateString(mSelectedArrivalDate)
    }

    private fun enableSendRequestButton(isEnabled: Boolean) {
        val context = context
        // While the fragment is detached, neither the tint nor the enabled state changes.
        if (context != null) {
            ViewCompat.setBackgroundTintList(mSendRequestButton,
                    ContextCompat.getColorStateList(context,
                            if (isEnabled) R.color.colorAccent else R.color.colorTextDisabled))
            mSendRequestButton.isEnabled = isEnabled
        }
    }

    private fun sendJoinRequest(view: View) {
        val carpoolId = mCarpoolId
        if (carpoolId != null) {
            // A safe cast: if the host is some other activity, no progress is shown and null is
            // passed on to the callback.
            val parentActivity = activity as? CarpoolJoinRequestActivity
            parentActivity?.showGlobalProgress()

            val paramsBuilder = Api.ParamsForRequestCarpoolAccessBuilder()
            paramsBuilder.setMessage(mJoinRequestText.text.toString())
            // Coordinates are set only when a pickup place exists; a place without latLng passes
            // null for both.
            mPickupLocation?.let {
                paramsBuilder.setLat(it.latLng?.latitude?.toFloat())
                paramsBuilder.setLng(it.latLng?.longitude?.toFloat())
            }
            paramsBuilder.setAddress(PrintHelper.locationStringFromPlace(mPickupLocation))
            // The arrival date is sent only for one-time trips; a recurring request leaves the
            // trip date unset even if a date was picked earlier.
            if (mIsHighlightOnOnetimeTrip) {
                paramsBuilder.setTripDate(mSelectedArrivalDate)
            }

            Api.getInstance().requestCarpoolAccess(view.context,
                    carpoolId, paramsBuilder,
                    JoinRequestCallback(parentActivity, view.context))
        }
    }
}
