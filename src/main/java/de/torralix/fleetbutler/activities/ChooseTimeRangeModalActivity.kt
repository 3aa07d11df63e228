/*
 * Hosts ChooseTimeRangeFragment in a modal screen for picking a new booking time range or changing
 * an existing one, and turns the fragment's callbacks into an activity result. onCreate passes the
 * intent extras, whose keys live in the companion object, on to the fragment, and finishes at once
 * if there is no from date. The fragment reports back through the listener methods. A chosen range
 * returns RESULT_OK with both calendars, while onSetResult and onFinish let the fragment set other
 * codes or close. When the screen was opened automatically, closeActivity and Back report
 * SPECIFIC_CANCEL_RESULT instead of RESULT_CANCELED.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import dagger.hilt.android.AndroidEntryPoint

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.removeSeconds
import de.torralix.fleetbutler.fragments.ChooseTimeRangeFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.AvailabilitySlot
import de.torralix.fleetbutler_sdk.models.Pricing

import java.util.Calendar
import java.util.HashMap

@AndroidEntryPoint
class ChooseTimeRangeModalActivity : Hilt_ChooseTimeRangeModalActivity(),
        ChooseTimeRangeFragment.ChooseTimeRangeListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set title according to mode
        val bookingId = intent.getIntExtra(ARGUMENT_BOOKING_ID, 0)
        // A booking id of 0, which is also the default when the extra is missing, means picking a
        // new range. Any other id means changing that booking; here it only selects the title and
        // is then passed to the fragment.
        val title = getString(
                if (bookingId == 0) R.string.date_range_picker_title else R.string.change_booking_times_title)
        setModalTitle(title)

        // The from date is required. Seconds are removed here and again on the results in
        // onSetResultsAndFinish.
        val defaultFromCalendar = (intent.getSerializableExtra(ARGUMENT_BOOKING_FROM_DATE) as Calendar?)?.removeSeconds()
        if (defaultFromCalendar != null) {
            val defaultUntilCalendar = (intent.getSerializableExtra(ARGUMENT_BOOKING_UNTIL_DATE) as Calendar?)?.removeSeconds()
            val disableFromPartMode = intent.getBooleanExtra(ARGUMENT_DISABLE_FROM_PART_MODE, false)
            val defaultOnUntilMode = intent.getBooleanExtra(ARGUMENT_DEFAULT_ON_UNTIL_MODE, false)
            // A missing car id becomes -1, unlike the booking id, which falls back to 0.
            val carId = intent.getIntExtra(ARGUMENT_CAR_ID, -1)
            val isPrivate = intent.getBooleanExtra(ARGUMENT_IS_PRIVATE, false)
            val availabilitySlot = intent.getParcelableExtra<AvailabilitySlot>(ARGUMENT_AVAILABILITY_SLOT)
            val openedWithoutCalendar = intent.getBooleanExtra(ARGUMENT_OPENED_WITHOUT_CALENDAR, false)
            val isVehicleClass = intent.getBooleanExtra(ARGUMENT_IS_VEHICLE_CLASS, false)
            val openedAutomatically = intent.getBooleanExtra(ARGUMENT_OPENED_AUTOMATICALLY, false)
            val staticRange = intent.getBooleanExtra(ARGUMENT_STATIC_RANGE, false)
            val latestPricing = intent.getParcelableExtra<Pricing>(ARGUMENT_LATEST_PRICING)

            // The safe cast gives null when the extra is missing or is not a HashMap. Key and
            // value types cannot be checked at runtime, hence the suppression.
            @Suppress("UNCHECKED_CAST") val paramsForGetCar = intent.getSerializableExtra(ARGUMENT_PARAMS_FOR_GET_CAR) as? HashMap<String?, Any>
            val fragment = ChooseTimeRangeFragment.newInstance(
                    defaultFromCalendar, defaultUntilCalendar,
                    disableFromPartMode, defaultOnUntilMode, bookingId, carId, isPrivate, availabilitySlot,
                    openedWithoutCalendar, isVehicleClass, openedAutomatically, staticRange, latestPricing,
                    paramsForGetCar, this)
            // This runs on every onCreate, including recreation, so the fragment is always rebuilt
            // from the intent extras.
            supportFragmentManager.beginTransaction().replace(R.id.container_frame, fragment).commit()
        } else {
            // Finishes without calling setResult, so the caller receives the default
            // RESULT_CANCELED.
            finish()
        }
    }

    /**
     * Applies the exit transition right after finish so it replaces the default close animation.
     */
    private fun finishAndOverridePendingTransitionExit() {
        finish()
        overridePendingTransitionExit()
    }

    /**
     * PricingDetailsActivity receives its keys as literal strings, and tariffs and fees are always
     * requested.
     */
    private fun showPricingDetails(carId: Int, pricing: Pricing, isPrivate: Boolean) {
        val intent = Intent(this, PricingDetailsActivity::class.java)
        intent.putExtra("ARGUMENT_CAR_ID", carId)
        intent.putExtra("ARGUMENT_PRICING", pricing)
        intent.putExtra("ARGUMENT_IS_PRIVATE", isPrivate)
        intent.putExtra("ARGUMENT_SHOW_TARIFFS", true)
        intent.putExtra("ARGUMENT_SHOW_FEES", true)
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "choose_time_range")
    }

    /**
     * Chooses the cancel code first, then onFinish closes with the exit transition.
     */
    override fun closeActivity() {
        if (intent.getBooleanExtra(ARGUMENT_OPENED_AUTOMATICALLY, false)) {
            setResult(SPECIFIC_CANCEL_RESULT)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        onFinish()
    }

    /**
     * Up finishes without setting a result, so the caller gets whatever the fragment last set
     * through onSetResult, or RESULT_CANCELED.
     */
    override fun onSupportNavigateUp(): Boolean {
        finishAndOverridePendingTransitionExit()
        return false
    }

    override fun onBackPressed() {
        // Only the automatic case overrides the result; otherwise Back keeps any code set earlier.
        if (intent.getBooleanExtra(ARGUMENT_OPENED_AUTOMATICALLY, false)) {
            onSetResult(SPECIFIC_CANCEL_RESULT)
        }
        super.onBackPressed()
    }

    /**
     * From [ChooseTimeRangeFragment.ChooseTimeRangeListener]: Will be called when user has chosen a time range or in change mode finially have chosen a new time range. Calendar may be null.
     *
     * @param selectedFromCalendar from calendar, null if no start time is selected
     * @param selectedUntilCalendar until calendar, null if no end time is selected
     */
    override fun onSetResultsAndFinish(selectedFromCalendar: Calendar?, selectedUntilCalendar: Calendar?) {
        dismissGlobalProgress()
        val intent = Intent()
        // A null calendar becomes a null extra, so callers must handle a missing start or end
        // under these keys.
        intent.putExtra(ARGUMENT_SELECTED_FROM, selectedFromCalendar?.removeSeconds())
        intent.putExtra(ARGUMENT_SELECTED_UNTIL, selectedUntilCalendar?.removeSeconds())
        setResult(Activity.RESULT_OK, intent)
        finishAndOverridePendingTransitionExit()
    }

    /**
     * From [ChooseTimeRangeFragment.ChooseTimeRangeListener]: Set a result.
     *
     * @param result the result
     */
    override fun onSetResult(result: Int) {
        // Attaches no data and does not close the activity; closing needs onFinish or another
        // finishing path.
        setResult(result)
    }

    /**
     * From [ChooseTimeRangeFragment.ChooseTimeRangeListener]: Fragment wants this activity to finish
     */
    override fun onFinish() {
        finishAndOverridePendingTransitionExit()
    }

    /**
     * From [ChooseTimeRangeFragment.ChooseTimeRangeListener]: Shows a pricing detail activity with the current pricing information
     * @param carId car id
     * @param pricing pricing information
     * @param isPrivate is it a private car?
     */
    override fun onPricingDetails(carId: Int, pricing: Pricing, isPrivate: Boolean) {
        showPricingDetails(carId, pricing, isPrivate)
    }

    companion object {
        const val ARGUMENT_IS_VEHICLE_CLASS = "ARGUMENT_IS_VEHICLE_CLASS"
        const val ARGUMENT_OPENED_WITHOUT_CALENDAR = "ARGUMENT_OPENED_WITHOUT_CALENDAR"
        const val ARGUMENT_CAR_ID = "ARGUMENT_CAR_ID"
        const val ARGUMENT_IS_PRIVATE = "ARGUMENT_IS_PRIVATE"
        /**
         * Custom result codes: RESULT_OK is -1 and RESULT_CANCELED is 0, so 1 and 2 cannot be
         * mistaken for either.
         */
        const val CHANGE_SLOT_RESULT = 1
        const val SPECIFIC_CANCEL_RESULT = 2
        /**
         * The key strings differ from the constant names, for example "ARGUMENT_FROM_DATE", so
         * callers must use these constants and not type the strings by hand.
         */
        const val ARGUMENT_BOOKING_FROM_DATE = "ARGUMENT_FROM_DATE"
        const val ARGUMENT_BOOKING_UNTIL_DATE = "ARGUMENT_UNTIL_DATE"

        /**
         * Prefer the until time picker
         */
        const val ARGUMENT_DEFAULT_ON_UNTIL_MODE = "ARGUMENT_DEFAULT_ON_UNTIL_MODE"
        const val ARGUMENT_DISABLE_FROM_PART_MODE = "ARGUMENT_DISABLE_FROM_PART_MODE"
        const val ARGUMENT_BOOKING_ID = "ARGUMENT_BOOKING_ID"
        const val ARGUMENT_AVAILABILITY_SLOT = "ARGUMENT_AVAILABILITY_SLOT"
        const val ARGUMENT_OPENED_AUTOMATICALLY = "ARGUMENT_OPENED_AUTOMATICALLY"
        const val ARGUMENT_STATIC_RANGE = "ARGUMENT_STATIC_RANGE"

        /**
         * Expected as [Pricing]
         */
        const val ARGUMENT_LATEST_PRICING = "ARGUMENT_LATEST_PRICING"

        /**
         * Expected as Serializable
         */
        const val ARGUMENT_PARAMS_FOR_GET_CAR = "ARGUMENT_PARAMS_FOR_GET_CAR"
        /**
         * Result extra keys read by the caller after RESULT_OK; each holds a Calendar without
         * seconds, or null.
         */
        const val ARGUMENT_SELECTED_FROM = "ARGUMENT_SELECTED_FROM"
        const val ARGUMENT_SELECTED_UNTIL = "ARGUMENT_SELECTED_UNTIL"
    }
}
