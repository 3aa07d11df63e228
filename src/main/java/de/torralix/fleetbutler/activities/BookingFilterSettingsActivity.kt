/*
 * Shows a modal screen for picking booking filters. It reads the currently selected
 * FilterSettingsItem list from the launching intent and hands it to a
 * BookingFilterSettingsFragment in the container frame. The secondary button resets that
 * fragment's filters. When the fragment reports an apply through the listener callback, the chosen
 * list goes back to the caller with RESULT_OK under the same extra key it was sent with.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.BookingFilterSettingsFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.models.FilterSettingsItem

@AndroidEntryPoint
class BookingFilterSettingsActivity : Hilt_BookingFilterSettingsActivity(),
    BookingFilterSettingsFragment.BookingFilterSettingsListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(R.string.booking_state_filter_settings_title)
        setModalTitle(title)

        // The extra may be absent, giving null, which is passed to the fragment unchanged.
        val bookingStateListSelected = intent.getParcelableArrayListExtra<FilterSettingsItem>(
            ARGUMENT_BOOKING_FILTERS_SELECTED
        )

        val bookingFilterFrag =
            BookingFilterSettingsFragment.newInstance(bookingStateListSelected, this)
        supportFragmentManager.beginTransaction().replace(R.id.container_frame, bookingFilterFrag)
            .commit()

        // Setup secondary button action
        val buttonString = getString(R.string.common_reset)
        // The lambda keeps a reference to the fragment instance created above, so reset acts on
        // that instance.
        setSecondaryButton(buttonString) {
            bookingFilterFrag.resetFilters()
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "booking_state_filter_settings")
    }

    override fun onApplyFiltersClicked(selectedBookingStates: ArrayList<FilterSettingsItem>?) {
        //Return selected status
        val resultIntent = Intent()
        // The selected list may be null and is written as is, so the caller must handle a null
        // result list.
        resultIntent.putParcelableArrayListExtra(
            ARGUMENT_BOOKING_FILTERS_SELECTED,
            selectedBookingStates
        )
        setResult(Activity.RESULT_OK, resultIntent)
        finishActivity()
    }

    companion object {
        /**
         * This one key carries both the input selection and the returned result.
         */
        const val ARGUMENT_BOOKING_FILTERS_SELECTED = "ARGUMENT_BOOKING_FILTERS_SELECTED"
    }
}
