/*
 * Declares the remote operations the data layer calls. Each is a suspend function returning a
 * RemoteResource around an SDK or Graphiti model type, so callers handle success and failure
 * through one wrapper. RemoteData implements it by bridging each method to a callback-based SDK or
 * GraphitiApi call.
 */
package de.torralix.fleetbutler.data.remote

import de.torralix.fleetbutler.models.GraphitiDriverLicenseVerificationInfo
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.GraphitiOrganizationTeam
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler_sdk.Api.ParamsForCancelBookingBuilder
import de.torralix.fleetbutler_sdk.Api.ParamsForGetCarBuilder
import de.torralix.fleetbutler_sdk.Api.ParamsForOpenCarBuilder
import de.torralix.fleetbutler_sdk.Api.ParamsForPerformDigitalLicenseCheckBuilder
import de.torralix.fleetbutler_sdk.Api.ParamsForUpdateBookingBuilder
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.DamageProtocol
import de.torralix.fleetbutler_sdk.models.Link

interface RemoteDataSource {
    /**
     * Takes a whole Booking rather than an id; RemoteData reads its id and returns a Failure
     * without any request when the id is null.
     */
    suspend fun getBooking(booking: Booking): RemoteResource<Booking>
    suspend fun getCar(id: Int, params: ParamsForGetCarBuilder?): RemoteResource<Car>
    suspend fun updateBooking(id: Int, params: ParamsForUpdateBookingBuilder): RemoteResource<Booking>
    suspend fun cancelBooking(id: Int, params: ParamsForCancelBookingBuilder?): RemoteResource<Booking>
    suspend fun getDamageProtocol(id: Int): RemoteResource<DamageProtocol>
    /**
     * No SDK method of this name is called; RemoteData implements it with openCar.
     */
    suspend fun startBooking(id: Int, params: ParamsForOpenCarBuilder): RemoteResource<Booking>
    /**
     * RemoteData fetches these with one request of page size 1000.
     */
    suspend fun getSelectedStations(stationsIds: List<Int>): RemoteResource<GraphitiGenericArrayResponse<GraphitiParking>> //TODO: Paginate instead; might be a problem!
    suspend fun performDigitalLicenseCheck(params: ParamsForPerformDigitalLicenseCheckBuilder): RemoteResource<Link>
    /**
     * organizationId is a String here, while every other id in this interface is an Int.
     */
    suspend fun getOrganizationTeams(organizationId:String): RemoteResource<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>>
    suspend fun getDriverLicenseVerificationInfo(): RemoteResource<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>>
}
