package de.alrilor.devices.external.landerel.states

import de.alrilor.devices.ble.cloudboxx.states.LockedUnlocked
import de.alrilor.devices.ble.cloudboxx.states.OffOn

/**
 * The state of a Landerel vehicle as its CCore reports it; a value the report does not carry is
 * null. Fuel level in percent, mileage and driven distance in kilometres.
 */
data class Status(
    val centralLock: LockedUnlocked? = null,
    val ignition: OffOn? = null,
    val charge: OffOn? = null,
    val fuelLevel: Float? = null,
    val lat: Float? = null,
    val lng: Float? = null,
    val mileage: Float? = null,
    val drivenDistance: Float? = null
)
