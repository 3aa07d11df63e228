/*
 * Names the filter-settings categories. toString gives each category's snake_case key, and
 * localize gets the display text from PrintHelper.
 */
package de.torralix.fleetbutler.models

import android.content.Context
import de.torralix.fleetbutler.helper.PrintHelper

enum class EnumFilterSettingsCategory(private val text: String) {
    BOOKING_STATE("booking_state"),
    BOOKING_PURPOSE("booking_purpose"),
    BOOKING_DRIVER_LOGS("booking_driver_logs");

    override fun toString() = this.text

    fun localize(context: Context?): String {
        return PrintHelper.filterSettingsCategory(context, this)
    }
}
