/*
 * Turns callback-style SDK calls into suspend functions. Each method suspends with
 * suspendCoroutine, wraps the continuation in a ContinuationAdapter, and passes that adapter as
 * the callback, so the caller resumes only once the continuation is resumed. Plain booking, car
 * and license calls go through the Api singleton. Parking, team and license-info queries instead
 * build a ParamsForGraphitiCallBuilder, export it, and send it through a new GraphitiApi instance.
 * The injected Context is handed to every call, and no other state is kept between calls.
 */
package de.torralix.fleetbutler.data.remote

import android.content.Context
import de.torralix.fleetbutler.data.ContinuationAdapter
import de.torralix.fleetbutler.models.GraphitiDriverLicenseVerificationInfo
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.GraphitiOrganizationTeam
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler.models.RemoteErrorWrapper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Api.GraphitiApi
import de.torralix.fleetbutler_sdk.Api.ParamsForCancelBookingBuilder
import de.torralix.fleetbutler_sdk.Api.ParamsForGetCarBuilder
import de.torralix.fleetbutler_sdk.Api.ParamsForOpenCarBuilder
import de.torralix.fleetbutler_sdk.Api.ParamsForPerformDigitalLicenseCheckBuilder
import de.torralix.fleetbutler_sdk.Api.ParamsForUpdateBookingBuilder
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.DamageProtocol
import de.torralix.fleetbutler_sdk.models.Link
import kotlin.coroutines.suspendCoroutine
import javax.inject.Inject

class RemoteData @Inject constructor(val context: Context): RemoteDataSource {
    override suspend fun getBooking(booking: Booking): RemoteResource<Booking> {
        // A booking without an id fails at once, with a Failure holding no data and an error
        // wrapper of two nulls, and no request is made.
        val bookingId = booking.id ?: return RemoteResource.Failure(null, RemoteErrorWrapper(null, null))
        return suspendCoroutine { cont ->
            val callback = ContinuationAdapter(cont, booking)
            Api.getInstance().getBooking(context, bookingId, callback)
        }
    }

    override suspend fun getCar(id: Int, params: ParamsForGetCarBuilder?): RemoteResource<Car> {
        return suspendCoroutine { cont ->
            val callback = ContinuationAdapter<Car>(cont)
            // params may be null and is forwarded unchanged to the SDK.
            Api.getInstance().getCar(context, id, params, callback)
        }
    }

    override suspend fun updateBooking(id: Int, params: ParamsForUpdateBookingBuilder): RemoteResource<Booking> {
        return suspendCoroutine { cont ->
            val callback = ContinuationAdapter<Booking>(cont)
            Api.getInstance().updateBooking(context, id, params, callback)
        }
    }

    override suspend fun cancelBooking( id: Int, params: ParamsForCancelBookingBuilder?): RemoteResource<Booking> {
        return suspendCoroutine { cont ->
            val callback = ContinuationAdapter<Booking>(cont)
            // params may be null here as well and is passed through as given.
            Api.getInstance().cancelBooking(context, id, params, callback)
        }
    }

    override suspend fun getDamageProtocol(id: Int): RemoteResource<DamageProtocol> {
        return suspendCoroutine { cont ->
            val callback = ContinuationAdapter<DamageProtocol>(cont)
            Api.getInstance().getDamageProtocol(context, id, callback)
        }
    }

    /**
     * Starting a booking is done with the SDK's openCar call, using the given booking id and
     * open-car parameters; its result is typed as a Booking.
     */
    override suspend fun startBooking(id: Int, params: ParamsForOpenCarBuilder): RemoteResource<Booking> {
        return suspendCoroutine { cont ->
            val callback = ContinuationAdapter<Booking>(cont)
            Api.getInstance().openCar(context, id, params, callback)
        }
    }

    override suspend fun getSelectedStations(
        stationsIds: List<Int>
    ): RemoteResource<GraphitiGenericArrayResponse<GraphitiParking>> {
        // Fetches the parkings whose id is in stationsIds with a single request; the page size is
        // set to 1000 and no further pages are requested.
        return suspendCoroutine { cont ->
            val params = ParamsForGraphitiCallBuilder().apply {
                setFields(
                    "parkings", listOf(
                        "id",
                        "name",
                        "town",
                        "zipcode",
                        "street",
                        "street_number",
                        "radius",
                        "polygon",
                        "navigational_position",
                        "center",
                        "area_kind",
                        "pickup_description",
                        "return_description",
                        "capacity_max",
                        "capacity_currently_free",
                        "image"
                    )
                )
                // Each parking includes its current_cars, but car fields are narrowed to id alone,
                // so only the cars' ids come back.
                setInclude(listOf("current_cars"))
                setFields("cars",
                    listOf("id")
                )
                // The parking filter uses the inValues list form; the second argument is passed as
                // null in both filters.
                setFilter("id", null, inValues=stationsIds)
                // Adds a filter requiring cars.available to be true, alongside the id filter
                // above.
                setFilter("cars.available", null, inBooleanValue = true)
                setPage("size","1000")
            }.export()
            val callbackSAR = ContinuationAdapter<GraphitiGenericArrayResponse<GraphitiParking>>(cont)
            // A GraphitiGenericArrayResponse for GraphitiParking is built only to read its
            // classType, which is passed with the parkings path and the exported params.
            GraphitiApi<GraphitiGenericArrayResponse<GraphitiParking>>().getGraphitiCallResults(context, GraphitiGenericArrayResponse(GraphitiParking::class.java).classType,
                listOf("parkings"), params, callbackSAR)
        }
    }

    override suspend fun performDigitalLicenseCheck(params: ParamsForPerformDigitalLicenseCheckBuilder): RemoteResource<Link> {
        return suspendCoroutine { cont ->
            val callback = ContinuationAdapter<Link>(cont)
            Api.getInstance().performDigitalLicenseCheck(context, params, callback)
        }
    }

    override suspend fun getOrganizationTeams(
        organizationId: String
    ): RemoteResource<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>> {
        // Follows the same pattern as getSelectedStations, but the call also passes "current_user"
        // ahead of the type. Rather than restricting fields, it asks for extra organization_teams
        // fields.
        return suspendCoroutine { cont ->
            val params = ParamsForGraphitiCallBuilder().apply {
                // Both the organization and the team are included for each organization_teams
                // entry.
                setInclude(listOf("organization","team"))
                setExtraFields("organization_teams",
                    listOf("current_user_is_team_member", "current_user_signup_url")
                )
                // The organization is matched with a single inValue string, not the inValues list
                // used for stations.
                setFilter("organization_id", null, inValue = organizationId)
                setPage("size", "1000")
            }.export()
            val callback = ContinuationAdapter<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>>(cont)
            GraphitiApi<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>>().getGraphitiCallResults(
                context,
                "current_user",
                GraphitiGenericArrayResponse(GraphitiOrganizationTeam::class.java).classType,
                listOf("organization_teams"),
                params,
                callback
            )
        }
    }

    override suspend fun getDriverLicenseVerificationInfo(): RemoteResource<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>> {
        return suspendCoroutine { cont ->
            val params = ParamsForGraphitiCallBuilder().export()
            // Uses the single GraphitiGenericResponse rather than the array form, with the
            // two-segment path driver_license_verifications then info; the adapter is created
            // inline as the callback.
            GraphitiApi<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>>().getGraphitiCallResults(
                context,
                GraphitiGenericResponse(GraphitiDriverLicenseVerificationInfo::class.java).classType,
                listOf("driver_license_verifications", "info"),
                params,
                ContinuationAdapter<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>>(cont)
            )
        }
    }
}
