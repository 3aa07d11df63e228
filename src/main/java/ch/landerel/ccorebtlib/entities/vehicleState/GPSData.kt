/*
 * One position fix: latitude and longitude, with the time it was taken.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

import java.util.Date

data class GPSData(val latitude: Double, val longitude: Double, val timestamp: Date)
