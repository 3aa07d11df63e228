package ch.landerel.ccorebtlib.entities.vehicleState

import java.util.Date

/**
 * The current use of the vehicle: since when, and the distance driven since then.
 */
data class VehicleUsage(val start: Date, val drivenDistance: Mileage)
