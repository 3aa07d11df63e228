/*
 * Wraps the remote and local data sources in cold flows that run on the injected dispatcher. Most
 * methods make one remote call and emit its result unchanged. getBooking and getDamageProtocol
 * also touch local storage. getBooking clears a finishing flag and decides whether the fetched
 * booking or the caller's copy wins. getDamageProtocol caches successful results and falls back to
 * the cached protocol on failure. Each flow emits at most one value; getBooking emits nothing when
 * a success carries no data.
 */
package de.torralix.fleetbutler.data

import de.torralix.fleetbutler.data.local.LocalData
import de.torralix.fleetbutler.data.remote.RemoteData
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.helper.BookingHelper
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

import java.util.Calendar

import javax.inject.Inject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * ioDispatcher is applied through flowOn, so the remote and local calls run there while collectors
 * keep their own context.
 */
class DataRepository @Inject constructor(
    private val remoteRepository: RemoteData,
    private val localRepository: LocalData,
    private val ioDispatcher: CoroutineContext
) : DataRepositorySource {
    override suspend fun getBooking(booking: Booking): Flow<RemoteResource<Booking>> = flow {
        val result = remoteRepository.getBooking(booking)
        when (result) {
            is RemoteResource.Success -> {
                // A Success whose data is null falls out of let and emits nothing.
                result.data?.let { fbBooking ->
                    if (BookingHelper.isFinished(fbBooking.state)) {
                        // Clears the local finishing flag for this booking id as soon as the
                        // server reports a finished state, before any timestamp comparison.
                        localRepository.removeIsFinishingBookingState(fbBooking.id)
                    }
                    /**
                     * compare carstate updated_at with local carstate, if local updated_at is in
                     * future and local devicedata equals new one -> ignore FB updated carstate
                     */
                    val localUpdatedAt: Calendar? = booking.carState?.updatedAt
                    // The comparison runs only when the caller's booking has a car state
                    // timestamp; otherwise control falls through to the default cache-and-emit
                    // path.
                    if (localUpdatedAt != null) {
                        val fbUpdatedAt: Calendar? = fbBooking.carState?.updatedAt
                        // A missing server timestamp counts as 0, so any local timestamp wins. For
                        // example, server 1000 ms against local 2000 ms takes this branch, while
                        // equal timestamps do not, because the test is strictly less than.
                        if ((fbUpdatedAt?.timeInMillis ?: 0L) < localUpdatedAt.timeInMillis) {
                            // Unchanged device data means the caller's booking is emitted as it
                            // is, and local storage is left untouched.
                            if (fbBooking.deviceData != null && fbBooking.deviceData!!.equals(booking.deviceData)) {
                                emit(RemoteResource.Success(booking))
                                // Returning from let skips the default update below, so only one
                                // value is emitted.
                                return@let
                            } else {
                                // Mutates the caller's booking, yet emits and caches the server
                                // booking.
                                booking.deviceData = fbBooking.deviceData
                                localRepository.updateOfflineBooking(fbBooking)
                                emit(result)
                                return@let
                            }
                        }
                    }
                    // Reached when there is no local timestamp or the server timestamp is not
                    // older.
                    localRepository.updateOfflineBooking(fbBooking)
                    emit(result)
                }
            }
            is RemoteResource.Failure -> {
                emit(result)
            }
            else -> emit(result)
        }
    }.flowOn(ioDispatcher)

    /**
     * Like the other single-call methods, the remote call happens on collection, not when this
     * suspend function returns.
     */
    override suspend fun getCar(
        id: Int,
        params: Api.ParamsForGetCarBuilder
    ): Flow<RemoteResource<Car>> = flow {
        emit(remoteRepository.getCar(id, params))
    }.flowOn(ioDispatcher)

    override suspend fun updateBooking(
        id: Int,
        params: Api.ParamsForUpdateBookingBuilder
    ): Flow<RemoteResource<Booking>> = flow {
        emit(remoteRepository.updateBooking(id, params))
    }.flowOn(ioDispatcher)

    override suspend fun cancelBooking(
        id: Int,
        params: Api.ParamsForCancelBookingBuilder
    ): Flow<RemoteResource<Booking>> = flow {
        emit(remoteRepository.cancelBooking(id, params))
    }.flowOn(ioDispatcher)

    override suspend fun getDamageProtocol(
        bookingId: Int,
        carId: Int
    ): Flow<RemoteResource<DamageProtocol>> = flow {
        // Declared var so that a failure can be replaced by the cached protocol.
        var result = remoteRepository.getDamageProtocol(bookingId)
        when (result) {
            is RemoteResource.Failure -> {
                // The local cache is keyed by carId, not bookingId. If nothing is cached, the
                // original Failure is emitted.
                localRepository.getDamageProtocol(carId)?.let { result = it }
            }
            is RemoteResource.Success -> {
                // A Success with null data is not cached but is still emitted.
                result.data?.let { localRepository.updateOfflineDamageProtocol(carId, it) }
            }
            else -> {
            }
        }
        // Any other result variant passes through unchanged.
        emit(result)
    }.flowOn(ioDispatcher)

    override suspend fun startBooking(
        id: Int,
        params: Api.ParamsForOpenCarBuilder
    ): Flow<RemoteResource<Booking>> = flow {
        emit(
            remoteRepository.startBooking(
                id,
                params
            )
        )
    }.flowOn(ioDispatcher)

    /**
     * Failures are emitted as they are, with no local fallback or caching, as in the remaining
     * methods.
     */
    override suspend fun getSelectedStations(stationsIds: List<Int>): Flow<RemoteResource<GraphitiGenericArrayResponse<GraphitiParking>>> =
        flow {
            emit(remoteRepository.getSelectedStations(stationsIds))
        }.flowOn(ioDispatcher)

    override suspend fun performDigitalLicenseCheck(
        params: Api.ParamsForPerformDigitalLicenseCheckBuilder
    ): Flow<RemoteResource<Link>> = flow {
        emit(
            remoteRepository.performDigitalLicenseCheck(
                params
            )
        )
    }.flowOn(ioDispatcher)

    override suspend fun getOrganizationTeams(organizationId: String): Flow<RemoteResource<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>>> =
        flow {
            emit(remoteRepository.getOrganizationTeams(organizationId = organizationId))
        }.flowOn(ioDispatcher)

    override suspend fun getDriverLicenseVerificationInfo(): Flow<RemoteResource<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>>> =
        flow {
            emit(
                remoteRepository.getDriverLicenseVerificationInfo()
            )
        }.flowOn(ioDispatcher)

}
