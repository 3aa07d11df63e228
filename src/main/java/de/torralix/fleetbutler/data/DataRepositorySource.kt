/*
 * Declares the remote data operations the app needs for stations, cars, bookings, damage
 * protocols, teams and licence checks. Every operation is a suspend function that returns a Flow
 * of RemoteResource, so callers collect results in a coroutine. The request options are passed as
 * the SDK's Api parameter builders.
 */
package de.torralix.fleetbutler.data

import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.models.GraphitiDriverLicenseVerificationInfo
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.GraphitiOrganizationTeam
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.DamageProtocol
import de.torralix.fleetbutler_sdk.models.Link

import kotlinx.coroutines.flow.Flow

interface DataRepositorySource {

    /**
     * The result of a digital licence check is a Link.
     */
    suspend fun performDigitalLicenseCheck(params: Api.ParamsForPerformDigitalLicenseCheckBuilder): Flow<RemoteResource<Link>>

    /**
     * Only the stations whose ids are listed are requested, and they come back in a Graphiti array
     * response.
     */
    suspend fun getSelectedStations(stationsIds: List<Int>): Flow<RemoteResource<GraphitiGenericArrayResponse<GraphitiParking>>>

    suspend fun getDriverLicenseVerificationInfo(): Flow<RemoteResource<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>>>

    suspend fun getOrganizationTeams(organizationId: String): Flow<RemoteResource<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>>>

    suspend fun getCar(id: Int, params: Api.ParamsForGetCarBuilder): Flow<RemoteResource<Car>>

    suspend fun getDamageProtocol(bookingId: Int, carId: Int): Flow<RemoteResource<DamageProtocol>>

    suspend fun startBooking(id: Int, params: Api.ParamsForOpenCarBuilder): Flow<RemoteResource<Booking>>

    /**
     * Takes a whole Booking object, while updateBooking and cancelBooking take only an id and a
     * builder.
     */
    suspend fun getBooking(booking: Booking): Flow<RemoteResource<Booking>>

    suspend fun updateBooking(id: Int, params: Api.ParamsForUpdateBookingBuilder): Flow<RemoteResource<Booking>>

    suspend fun cancelBooking(id: Int, params: Api.ParamsForCancelBookingBuilder): Flow<RemoteResource<Booking>>
}
