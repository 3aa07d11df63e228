/*
 * Holds one selectable filter entry: its category, its name and a checked flag. Parcelize lets it
 * be passed in a Bundle. Equality and hashCode look only at filterName, so two items with the same
 * name match whatever their category or checked state.
 */
package de.torralix.fleetbutler.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FilterSettingsItem(
    val filterCategory: EnumFilterSettingsCategory?,
    val filterName: String?,
    var checkedState: Boolean? = false
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (other == null || this.javaClass != other.javaClass) return false

        other as FilterSettingsItem
        if (this.filterName == null && other.filterName == null) return true
        if (this.filterName != null && this.filterName == other.filterName) return true

        return false
    }

    override fun hashCode(): Int {
        return filterName?.hashCode() ?: 0
    }

    companion object {
        @JvmStatic
        fun getFilterNamesList(
            filterSettingsItems: ArrayList<FilterSettingsItem>,
            filterCategory: EnumFilterSettingsCategory
        ): ArrayList<String> {

            // Keeps the names of items in the given category; items in other categories, or with a
            // null name, are dropped.
            return filterSettingsItems
                .map {
                    if (it.filterCategory == filterCategory) it.filterName else null
                }
                .filterNotNullTo(mutableListOf()).toCollection(arrayListOf<String>())
        }
    }
}
