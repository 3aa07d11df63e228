/*
 * Names the steps of starting a booking. toString gives each step's snake_case key, and localize
 * gets the display label from PrintHelper.
 */
package de.torralix.fleetbutler.models

import android.content.Context
import de.torralix.fleetbutler.helper.PrintHelper

enum class EnumBookingStartStepType (private val text: String) {
    BLE_CONNECTION("ble_connection"),
    START_BOOKING("start_booking"),
    UNLOCK_VEHICLE("unlock_vehicle");

    override fun toString() = this.text

    fun localize(context: Context?): String {
        return PrintHelper.bookingStartStepType(context, this)
    }
}
