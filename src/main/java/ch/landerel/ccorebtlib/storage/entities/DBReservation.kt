/*
 * Holds one stored reservation as a mutable data class, built either field by field or from a
 * network reservation joined with its car, user and vehicle name.
 */
package ch.landerel.ccorebtlib.storage.entities

import ch.landerel.ccorebtlib.entities.User
import ch.landerel.ccorebtlib.entities.internal.CarIdentifier
import ch.landerel.ccorebtlib.networking.responseEntities.NetworkReservation
import java.util.Date

data class DBReservation (
    var identifier: Int,
    var index: Int,
    var startDate: Date,
    var endDate: Date,
    var userStartReservation: Boolean,
    var userEndReservation: Boolean,
    var vehicleName: String?,
    var userId: String,
    var vehicleId: Int,
    var organisationId: Int,
    var isLastUsed: Boolean
) {

    /**
     * Takes the identifier, index and times from the network reservation, both ids from the car
     * and the user id string from the user; the user start and end flags always begin false.
     */
    constructor(reservation: NetworkReservation, car : CarIdentifier, vehicleName: String?, user: User, isLastUsed: Boolean) : this(
        identifier = reservation.identifier,
        index = reservation.index,
        startDate = reservation.startTime,
        endDate = reservation.endTime,
        userStartReservation = false,
        userEndReservation = false,
        vehicleName = vehicleName,
        userId = user.userIdString,
        vehicleId = car.vehicleId,
        organisationId = car.organisationId,
        isLastUsed = isLastUsed
    )
}
