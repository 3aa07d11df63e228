/*
 * Maps CloudBoxx BLE state enums onto the matching fleet SDK model enums, with one static function
 * per state type. Each function passes null through as null. Otherwise it maps every constant
 * through a when expression over the enum, so a constant added to a source enum stops this from
 * compiling until it is mapped.
 */
package de.torralix.fleetbutler.helper

import de.alrilor.devices.ble.cloudboxx.states.Card
import de.alrilor.devices.ble.cloudboxx.states.ClosedOpen
import de.alrilor.devices.ble.cloudboxx.states.LockedUnlocked
import de.alrilor.devices.ble.cloudboxx.states.OffOn
import de.torralix.fleetbutler_sdk.models.EnumInOutState
import de.torralix.fleetbutler_sdk.models.EnumLockState
import de.torralix.fleetbutler_sdk.models.EnumOnOffState
import de.torralix.fleetbutler_sdk.models.EnumOpenCloseState

import kotlin.jvm.JvmStatic

class CloudBoxxStateConverter {
    companion object {
        @JvmStatic
        fun convertClosedOpenState(cloudBoxxStateClosedOpen: ClosedOpen?): EnumOpenCloseState? {
            // A missing state stays null rather than becoming UNKNOWN, so callers can tell "not
            // reported" apart from "reported as unknown".
            if (cloudBoxxStateClosedOpen == null) {
                return null
            }

            return when (cloudBoxxStateClosedOpen) {
                ClosedOpen.CLOSED -> EnumOpenCloseState.CLOSED
                ClosedOpen.OPEN -> EnumOpenCloseState.OPEN
                ClosedOpen.UNKNOWN -> EnumOpenCloseState.UNKNOWN
            }
        }

        @JvmStatic
        fun convertCardState(cloudBoxxCard: Card?): EnumInOutState? {
            if (cloudBoxxCard == null) {
                return null
            }

            return when (cloudBoxxCard) {
                Card.IN -> EnumInOutState.IN
                Card.OUT -> EnumInOutState.OUT
                // NOT_AVAILABLE has no counterpart of the same name, so it is treated as an
                // unknown card state.
                Card.NOT_AVAILABLE -> EnumInOutState.UNKNOWN
            }
        }

        @JvmStatic
        fun convertOnOffState(cloudBoxxStateOffOn: OffOn?): EnumOnOffState? {
            if (cloudBoxxStateOffOn == null) {
                return null
            }

            return when (cloudBoxxStateOffOn) {
                OffOn.UNKNOWN -> EnumOnOffState.UNKNOWN
                OffOn.OFF -> EnumOnOffState.OFF
                OffOn.ON -> EnumOnOffState.ON
            }
        }

        @JvmStatic
        fun convertLockState(cloudBoxxStateLockedUnlocked: LockedUnlocked?): EnumLockState? {
            if (cloudBoxxStateLockedUnlocked == null) {
                return null
            }

            // Every lock state, UNKNOWN included, maps to the constant of the same name.
            return when (cloudBoxxStateLockedUnlocked) {
                LockedUnlocked.LOCKED -> EnumLockState.LOCKED
                LockedUnlocked.UNLOCKED -> EnumLockState.UNLOCKED
                LockedUnlocked.UNKNOWN -> EnumLockState.UNKNOWN
            }
        }
    }
}
