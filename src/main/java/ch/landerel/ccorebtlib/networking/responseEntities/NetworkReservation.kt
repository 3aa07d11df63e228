/*
 * Holds a reservation's identifier, index, and its start and end times.
 */
package ch.landerel.ccorebtlib.networking.responseEntities

import java.util.Date

data class NetworkReservation(
    val identifier: Int,
    val index: Int,
    val startTime: Date,
    val endTime: Date
)
