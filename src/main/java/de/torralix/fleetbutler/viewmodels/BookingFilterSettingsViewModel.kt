/*
 * Builds the list of booking filter options and publishes it to observers through
 * bookingFiltersData. Nothing is published until initWithData is called. Each option carries a
 * selected flag that is true when the passed-in selection holds an item with the same filter name.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.models.EnumFilterSettingsCategory
import de.torralix.fleetbutler.models.FilterSettingsItem
import de.torralix.fleetbutler_sdk.models.EnumBookingState
import javax.inject.Inject

class BookingFilterSettingsViewModel @Inject constructor() : ViewModel() {

    private val bookingFiltersPrivate = MutableLiveData<List<FilterSettingsItem>>()
    val bookingFiltersData: LiveData<List<FilterSettingsItem>>
        get() = bookingFiltersPrivate

    fun initWithData(selectedBookingFilters: ArrayList<FilterSettingsItem>?) {
        val listItems = ArrayList<FilterSettingsItem>()
        if (TeamHelper.featureDriversLogs()) {
            // The selected flag is null, not false, when no selection list is passed in.
            listItems.add(
                FilterSettingsItem(
                    EnumFilterSettingsCategory.BOOKING_DRIVER_LOGS,
                    "open_driver_logs",
                    selectedBookingFilters?.any { it.filterName == "open_driver_logs" }
                )
            )
        }
        EnumBookingState.values()
            .forEach { bookingState ->
                listItems.add(
                    FilterSettingsItem(
                        EnumFilterSettingsCategory.BOOKING_STATE,
                        bookingState.toString(),
                        selectedBookingFilters?.any { it.filterName == bookingState.toString() }
                    )
                )
            }
        // Booking states whose string form is "needs_approval" or "delayed" are dropped after the
        // list is built, so they are never offered.
        val filteredItems = listItems.filter { item ->
            item.filterName != "needs_approval"
                    && item.filterName != "delayed"
        }
        // Setting value rather than posting it means initWithData must run on the main thread.
        bookingFiltersPrivate.value = filteredItems
    }

}
