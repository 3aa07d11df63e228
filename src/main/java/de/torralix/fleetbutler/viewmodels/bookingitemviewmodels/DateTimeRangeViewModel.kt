/*
 * A row showing the start and end of a booking. A tap is passed on with the isExtension flag that
 * the layout supplies.
 */
package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.viewmodels.ItemViewModel
import java.util.Calendar

class DateTimeRangeViewModel(
    fromDateTime: Calendar,
    untilDateTime: Calendar,
    private val isBookingActive: Boolean,
    private val onClickListener: (isExtension: Boolean) -> Unit
) : ItemViewModel {

    /**
     * The Calendar objects are kept as passed in, so later changes the caller makes to them show
     * here too.
     */
    val from: Calendar = fromDateTime
    val until: Calendar = untilDateTime

    override val viewType = 1
    override val layoutId = R.layout.item_date_time_range

    // The times of a booking that is no longer active can't be changed, so taps are ignored.
    fun onClick(isExtension: Boolean) {
        if (isBookingActive) {
            onClickListener.invoke(isExtension)
        }
    }
}
