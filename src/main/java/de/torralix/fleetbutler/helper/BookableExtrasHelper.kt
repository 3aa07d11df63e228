/*
 * Converts between a vehicle's bookable extras and the list of selected extra ids used for a
 * booking.
 */
package de.torralix.fleetbutler.helper

import de.torralix.fleetbutler_sdk.models.BookableExtra

class BookableExtrasHelper {

    companion object {

        /** The ids of the extras that are selected in advance, or null when there are none. */
        @JvmStatic
        fun getPreselectedBookableExtraIds(bookableExtras: List<BookableExtra>?): ArrayList<Int>? {
            // Extras without an id are dropped. A null list returns null at once, and an empty
            // result is null too, so callers only need to test for null.
            val ids = bookableExtras?.filter { it.preselected == true }?.mapNotNull { it.id } ?: return null
            return if (ids.isEmpty()) null else ArrayList(ids)
        }

        /** The extras whose ids were selected, in the order the vehicle lists them. */
        @JvmStatic
        fun getBookableExtrasFromSelectedIds(bookableExtras: List<BookableExtra>?, selectedIds: List<Int>?): List<BookableExtra> {
            if (bookableExtras == null || selectedIds == null) return emptyList()
            // Extras without an id never match. Missing input gives an empty list, never null.
            return bookableExtras.filter { it.id != null && selectedIds.contains(it.id) }
        }
    }
}
