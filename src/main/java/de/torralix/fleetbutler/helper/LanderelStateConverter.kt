/*
 * Converts the BLE library's lock and on/off states into SDK enums by handing them unchanged to
 * CloudBoxxStateConverter, so both kinds of device share one mapping and its null handling.
 */
package de.torralix.fleetbutler.helper

import de.alrilor.devices.ble.cloudboxx.states.LockedUnlocked
import de.alrilor.devices.ble.cloudboxx.states.OffOn
import de.torralix.fleetbutler_sdk.models.EnumLockState
import de.torralix.fleetbutler_sdk.models.EnumOnOffState

object LanderelStateConverter {
    @JvmStatic
    fun convertLockState(state: LockedUnlocked?): EnumLockState? =
        CloudBoxxStateConverter.convertLockState(state)

    @JvmStatic
    fun convertOnOffState(state: OffOn?): EnumOnOffState? =
        CloudBoxxStateConverter.convertOnOffState(state)
}
