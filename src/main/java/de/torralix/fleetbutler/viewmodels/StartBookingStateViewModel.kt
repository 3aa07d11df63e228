/*
 * Tracks the ordered steps of starting a booking (BLE connection, start booking, unlock vehicle)
 * and the status of each, exposed as observable LiveData. The list is built from the device data
 * and connection state. The set methods then replace it rather than mutate it: each copies the
 * current list and changes statuses by step type. setConnected and setBookingStarted mark their
 * step SUCCESS and reset every later step to PENDING, while setFailedState marks failures.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.torralix.fleetbutler.helper.DeviceDataHelper
import de.torralix.fleetbutler.models.BookingStartStep
import de.torralix.fleetbutler.models.EnumBookingStartStepStatus
import de.torralix.fleetbutler.models.EnumBookingStartStepType
import de.torralix.fleetbutler_sdk.models.DeviceData
import javax.inject.Inject

class StartBookingStateViewModel @Inject constructor() : ViewModel() {

    private val startStepsPrivate =
        MutableLiveData<List<BookingStartStep>>()

    val startStepsData: LiveData<List<BookingStartStep>> get() = startStepsPrivate

    fun getInitialStartSteps(deviceData: DeviceData, isConnected: Boolean) {
        startStepsPrivate.value = buildInitialStartSteps(deviceData, isConnected)
    }

    private fun buildInitialStartSteps(
        deviceData: DeviceData,
        isConnected: Boolean
    ): List<BookingStartStep> {
        return mutableListOf<BookingStartStep>().apply {
            // Steps are added only when the device uses client-only communications. Otherwise the
            // list stays empty, and the set methods below have nothing to change.
            if (DeviceDataHelper.isClientOnlyCommunications(deviceData)) {
                // If the connection already exists, the first step starts as SUCCESS. The other
                // two always start as PENDING.
                add(
                    BookingStartStep(
                        EnumBookingStartStepType.BLE_CONNECTION,
                        if (isConnected) EnumBookingStartStepStatus.SUCCESS else EnumBookingStartStepStatus.PENDING
                    )
                )
                add(
                    BookingStartStep(
                        EnumBookingStartStepType.START_BOOKING,
                        EnumBookingStartStepStatus.PENDING
                    )
                )
                add(
                    BookingStartStep(
                        EnumBookingStartStepType.UNLOCK_VEHICLE,
                        EnumBookingStartStepStatus.PENDING
                    )
                )
            }
        }
    }

    fun setConnected(deviceData: DeviceData) {
        val newStartSteps = mutableListOf<BookingStartStep>()
        var bleConnectionHandled = false
        // An empty or unset list is rebuilt as if already connected before the walk. So a
        // connection event that arrives before getInitialStartSteps still yields the three steps
        // for a client-only device.
        val oldStartSteps =
            if (startStepsPrivate.value.isNullOrEmpty()) buildInitialStartSteps(deviceData, true) else startStepsPrivate.value
        oldStartSteps?.forEach { bookingStartStep ->
            when {
                bookingStartStep.type == EnumBookingStartStepType.BLE_CONNECTION -> {
                    newStartSteps.add(
                        BookingStartStep(
                            EnumBookingStartStepType.BLE_CONNECTION,
                            EnumBookingStartStepStatus.SUCCESS
                        )
                    )
                    bleConnectionHandled = true
                }
                // Steps after BLE_CONNECTION go back to PENDING. For example, [BLE PENDING, START
                // FAILURE, UNLOCK FAILURE] becomes [BLE SUCCESS, START PENDING, UNLOCK PENDING].
                bleConnectionHandled -> {
                    newStartSteps.add(
                        BookingStartStep(
                            bookingStartStep.type,
                            EnumBookingStartStepStatus.PENDING
                        )
                    )
                }
                else -> {
                    newStartSteps.add(bookingStartStep)
                }
            }

        }
        startStepsPrivate.value = newStartSteps
    }

    fun setBookingStarted() {
        val newStartSteps = mutableListOf<BookingStartStep>()
        var startBookingHandled = false
        // Unlike setConnected, this method does not rebuild an unset list. The walk is skipped and
        // an empty list is published.
        startStepsPrivate.value?.forEach { bookingStartStep ->
            when {
                bookingStartStep.type == EnumBookingStartStepType.START_BOOKING -> {
                    newStartSteps.add(
                        BookingStartStep(
                            EnumBookingStartStepType.START_BOOKING,
                            EnumBookingStartStepStatus.SUCCESS
                        )
                    )
                    startBookingHandled = true
                }
                // In the built list only UNLOCK_VEHICLE follows START_BOOKING, so a successful
                // start resets unlock to PENDING while BLE_CONNECTION keeps its status.
                startBookingHandled -> {
                    newStartSteps.add(
                        BookingStartStep(
                            bookingStartStep.type,
                            EnumBookingStartStepStatus.PENDING
                        )
                    )
                }
                else -> {
                    newStartSteps.add(bookingStartStep)
                }
            }

        }
        startStepsPrivate.value = newStartSteps
    }

    fun setVehicleUnlocked() {
        val newStartSteps = mutableListOf<BookingStartStep>()
        // Only the unlock step changes, and it is last in the built list, so nothing after it is
        // reset. A missing list again publishes an empty one.
        startStepsPrivate.value?.forEach { bookingStartStep ->
            if (bookingStartStep.type == EnumBookingStartStepType.UNLOCK_VEHICLE) {
                newStartSteps.add(
                    BookingStartStep(
                        EnumBookingStartStepType.UNLOCK_VEHICLE,
                        EnumBookingStartStepStatus.SUCCESS
                    )
                )
            } else {
                newStartSteps.add(bookingStartStep)
            }
        }
        startStepsPrivate.value = newStartSteps
    }

    fun setFailedState(failedStepType: EnumBookingStartStepType) {
        val newStartSteps = mutableListOf<BookingStartStep>()
        var failedStateHandled = false
        startStepsPrivate.value?.forEach { bookingStartStep ->
            // Once the failed step is reached, it and all following steps are marked as failed
            if (bookingStartStep.type == failedStepType) {
                failedStateHandled = true
            }
            // Steps before the failed one keep their status. A type not in the list leaves every
            // step as it is.
            if (failedStateHandled) {
                newStartSteps.add(BookingStartStep(bookingStartStep.type, EnumBookingStartStepStatus.FAILURE))
            } else {
                newStartSteps.add(bookingStartStep)
            }
        }
        // For example, [BLE SUCCESS, START PENDING, UNLOCK PENDING] with START_BOOKING becomes
        // [BLE SUCCESS, START FAILURE, UNLOCK FAILURE].
        startStepsPrivate.value = newStartSteps
    }
}
