package de.torralix.fleetbutler.activities

import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_DRAGGING
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_SETTLING
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setHidden
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.GraphitiModelsHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.models.GraphitiBooking
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler.models.VehicleReservation
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Attachment

class FreeFloatingDashboardActivity : DriverDashboardActivity(),
    VehicleConnectionHelper.VehicleConnectionListener {

    private enum class EnumPrimaryButtonState {
        START_RENTAL,
        FINISH_RENTAL
    }

    private enum class EnumSecondaryButtonState {
        RESERVE_VEHICLE,
        CANCEL_RESERVATION,
        STOPOVER,
    }

    private var mCurrentVehicleBooking: GraphitiBooking? = null

    internal var mCurrentVehicleReservation: VehicleReservation? = null

    // Marker Ids on Map
    private var mLastSelectedMarker: Marker? = null
    private var mLastSelectedParkingId: Int? = null
    private var mLastSelectedVehicle: GraphitiVehicle? = null
    internal var mIsPrivate: Boolean = false
    internal var mIsCurrentVehicleSelectedPrivateMode: Boolean = false

    private var mMotionLayout: MotionLayout? = null
    private var mSelectedVehicleBottomSheetLayout: View? = null

    // Callbacks and Result Launchers
    private var mSelectedVehicleBottomSheetBehavior: BottomSheetBehavior<View>? = null
    private lateinit var endBookingActivityResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var confirmPurchaseActivityResultLauncher: ActivityResultLauncher<Intent>

    private fun onSelectBookingMode(vehicleId: String?) {
        // Without a vehicle id there is nothing to open, so no dialog is shown.
        if (vehicleId == null) return
        MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog).apply {
            setTitle(R.string.pre_booking_usage_type_label)
            setSingleChoiceItems(
                R.array.booking_scope_entries_array,
                if (mIsCurrentVehicleSelectedPrivateMode) 1 else 0
            )
            { dialog, which ->
                this@FreeFloatingDashboardActivity.mIsCurrentVehicleSelectedPrivateMode =
                    which == 1
                // Picking an item reopens the sheet for the same vehicle with the chosen mode,
                // then closes the dialog without a confirm button.
                onShowSelectedVehicleBottomSheet(
                    vehicleId,
                    this@FreeFloatingDashboardActivity.mIsCurrentVehicleSelectedPrivateMode
                )
                dialog.dismiss()
            }
            show()
        }
    }

    /**
     * Closes the bottom sheet and Performs processes related to the last selected car
     */
    private fun closeSelectedVehicleBottomSheet(forceClose: Boolean? = false): Boolean {
        // If we have to force the close of the sheet set bottom sheet to be hideable
        if (forceClose == true) setSelectedVehicleBottomSheetHideableState(true)
        // If we should not close the bottom sheet just return
        if (mSelectedVehicleBottomSheetBehavior?.isHideable == false) return false
        // if bottom sheet hidden just return
        if (mSelectedVehicleBottomSheetBehavior?.state != STATE_EXPANDED &&
            mSelectedVehicleBottomSheetBehavior?.state != STATE_COLLAPSED &&
            mSelectedVehicleBottomSheetBehavior?.state != STATE_SETTLING
        ) return false
        // Else close bottom sheet
        mSelectedVehicleBottomSheetBehavior?.setHidden()
        // True means the sheet was in a visible state and is now being hidden.
        return true
    }

    private fun getSelectedVehicleBottomSheetCallback(): BottomSheetCallback {
        return object : BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Hiding the sheet clears the vehicle selection and reloads the user status.
                    // If a parking was selected before, its marker is selected again so the map
                    // returns to that parking.
                    STATE_HIDDEN -> {
                        // Only a vehicle marker is removed; a parking marker stays on the map.
                        if (mLastSelectedMarker?.tag is GraphitiVehicle) removeLastSelectedMarker()
                        mLastSelectedVehicle = null
                        hideReservationRemainingTimeView()
                        loadUserStatus()
                        mLastSelectedParkingId?.let { parkingId ->
                            selectParkingMarkerOnMap(
                                mParkingMarkersArray.get(parkingId),
                                null
                            )
                        }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Map padding is adjusted only while the user drags or the sheet settles; in other
                // states the padding is left as it was.
                if (mSelectedVehicleBottomSheetBehavior?.state == STATE_DRAGGING ||
                    mSelectedVehicleBottomSheetBehavior?.state == STATE_SETTLING
                ) {
                    // Falls back to the default peek height in px when the behavior is not
                    // attached yet.
                    val collapsedHeight =
                        mSelectedVehicleBottomSheetBehavior?.peekHeight
                            ?: PrintHelper.dpToPx(getDefaultBottomSheetPeekHeight())
                    // Uses the measured layout height when present; before layout it can be the dp
                    // default converted to px.
                    val expandedHeight =
                        mSelectedVehicleBottomSheetLayout?.height
                            ?: PrintHelper.dpToPx(getDefaultBottomSheetExpandedHeight())
                    setMapBottomPadding(
                        slideOffset,
                        collapsedHeight,
                        expandedHeight,
                        PrintHelper.dpToPx(72)
                    )
                }
                // Runs on every slide callback, not only while dragging or settling, so the motion
                // layout animation tracks the sheet offset whenever it moves.
                mMotionLayout?.progress = slideOffset
            }
        }
    }

    /**
     * Return the on location update listener for updating the location for current user
     */
    private fun getOnLocationListener(): DashboardActivity.OnLocationListener {
        // Stores the newest location as the last known one; updates that arrive while the activity
        // is finishing are dropped.
        return DashboardActivity.OnLocationListener {
            // Ignore location update if user is leaving this screen
            if (!isFinishing) mLastKnownLocation = it
        }
    }

    // region user actions on vehicles
    private fun reserveVehicle() {
        // Nothing happens unless location is ready, and the progress indicator is not shown in
        // that case.
        if (!LocationManagerHelper.isLocationReady(this)) return
        showGlobalProgress()

        // The progress indicator is already shown at this point, so when no vehicle is selected
        // nothing here hides it again.
        if (mLastSelectedVehicle?.id != null) {
            val queryBuilder = ParamsForGraphitiCallBuilder()

            queryBuilder.setFields(
                "reservations",
                listOf(
                    "id",
                    "from",
                    "until"
                )
            )
            // The reservation request sends the car id, the selected private mode and the terms
            // acceptance under the "reservation" params, and asks for id, from and until back.
            queryBuilder.setParams(
                "reservation",
                "car_id",
                mLastSelectedVehicle!!.id!!
            )
            queryBuilder.setParams(
                "reservation",
                "is_private",
                mIsCurrentVehicleSelectedPrivateMode
            )
            queryBuilder.setParams(
                "reservation",
                "terms_acceptance",
                true
            )
            Api.GraphitiApi<VehicleReservation>().postGraphitiCallResults(
                this,
                GraphitiGenericResponse(
                    VehicleReservation::class.java
                ).getClassType(),
                listOf("reservations"),
                queryBuilder.export(),
                ReserveVehicleCallback(this)
            )
        }
    }

    private fun cancelReservation() {
        showGlobalProgress()
        // The progress indicator is shown before this check, so a missing reservation id returns
        // with it still visible.
        val currentReservationId = mCurrentVehicleReservation?.id ?: return

        val reservationType =
            GraphitiGenericResponse(
                VehicleReservation::class.java
            ).getClassType()

        // Deletes the reservation by id; CancelReservationCallback handles the result.
        Api.GraphitiApi<VehicleReservation>()
            .deleteGraphitiCallResults(
                this,
                reservationType,
                "reservations",
                currentReservationId,
                CancelReservationCallback(this)
            )
    }

    private fun startBooking() {
        if (!LocationManagerHelper.isLocationReady(this)) return
        // Does nothing when no vehicle is selected. The booking mode sent with the intent is the
        // per-vehicle private flag, not mIsPrivate.
        mLastSelectedVehicle?.let {
            val intent = Intent(this, ConfirmPurchaseActivity::class.java)
            intent.putExtra(
                "ARGUMENT_CONFIRMATION_CONTEXT",
                ConfirmPurchaseActivity.EnumConfirmationContext.FREE_FLOATING_BOOKING
            )
            intent.putExtra(
                "ARGUMENT_VEHICLE",
                it
            )
            intent.putExtra(
                "ARGUMENT_IS_PRIVATE",
                mIsCurrentVehicleSelectedPrivateMode
            )
            confirmPurchaseActivityResultLauncher.launch(intent)
            overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
        }
    }

    private fun endBooking() {
        // Returns before building an intent when there is no current booking.
        val sdkBooking =
            GraphitiModelsHelper.getSdkBookingFromGraphitiBooking(mCurrentVehicleBooking ?: return)
        val intent = Intent(this, EndBookingActivity::class.java)
        intent.putExtra("ARGUMENT_BOOKING", sdkBooking)
        intent.putExtra(
            "ARGUMENT_IS_FREE_FLOATING",
            true
        )
        endBookingActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    private fun intermediateAction() {
        // Uses only the first booking of the selected vehicle; without one, no request is made and
        // no progress is shown.
        val bookingId = mLastSelectedVehicle?.bookings?.getOrNull(0)?.id ?: return
        showGlobalProgress()
        Api.getInstance()
            .getBooking(this, bookingId, IntermediateActionCallback(this@FreeFloatingDashboardActivity))
    }

    private fun showProblemReport() {
        // Same rule as intermediateAction: without a first booking id nothing happens.
        val bookingId = mLastSelectedVehicle?.bookings?.getOrNull(0)?.id ?: return
        showGlobalProgress()

        Api.getInstance()
            .getBooking(this, bookingId, ShowProblemReportCallback(this@FreeFloatingDashboardActivity))
    }

    // endregion user actions on vehicles

    private fun showPricingDetails() {
        val intent = Intent(this, PricingDetailsActivity::class.java)
        // The car id is converted with toInt, so it must hold a numeric string or the conversion
        // throws; a null vehicle puts a null extra.
        intent.putExtra(
            "ARGUMENT_CAR_ID",
            mLastSelectedVehicle?.id?.toInt()
        )
        intent.putExtra(
            "ARGUMENT_PRICING",
            mLastSelectedVehicle?.pricing
        )
        // Pricing details use mIsPrivate, not the per-vehicle mode chosen in the booking mode
        // dialog.
        intent.putExtra(
            "ARGUMENT_IS_PRIVATE",
            mIsPrivate
        )
        intent.putExtra(
            "ARGUMENT_SHOW_TARIFFS",
            true
        )
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun navigateToSelectedVehicle() {
        // Passes the selected vehicle location through MapHelper for navigation; it can be null
        // when no vehicle is selected.
        MapHelper.navigateWithGoogleMaps(
            this, MapHelper.getMapLatLngFromSDKLocation(mLastSelectedVehicle?.location),
            true
        )
    }

    /**
     * Set the secondary button state and listener
     * @param state The button state
     */
    private fun setSecondaryButtonState(state: EnumSecondaryButtonState) {
        val btnSecondaryAction: MaterialButton? =
            mSelectedVehicleBottomSheetLayout?.findViewById(R.id.secondary_action_button)
        // Every state makes the button visible again, undoing hideSecondaryButton.
        btnSecondaryAction?.visibility = View.VISIBLE
        when (state) {
            EnumSecondaryButtonState.RESERVE_VEHICLE -> {
                btnSecondaryAction?.text = getString(R.string.vehicle_bottom_sheet_reserve_button_title)
                btnSecondaryAction?.setTextColor(ContextCompat.getColorStateList(this, R.color.colorAccent))
                btnSecondaryAction?.strokeColor = ContextCompat.getColorStateList(this, R.color.colorAccent)
                btnSecondaryAction?.setOnClickListener { reserveVehicle() }
            }

            EnumSecondaryButtonState.CANCEL_RESERVATION -> {
                btnSecondaryAction?.text = getString(R.string.common_cancel)
                btnSecondaryAction?.setTextColor(ContextCompat.getColorStateList(this, R.color.colorPerfectRed))
                btnSecondaryAction?.strokeColor = ContextCompat.getColorStateList(this, R.color.colorPerfectRed)
                // Cancelling asks for confirmation first; only the positive button calls
                // cancelReservation.
                btnSecondaryAction?.setOnClickListener {
                    MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
                        .setTitle(getString(R.string.vehicle_bottom_sheet_cancel_reservation_title))
                        .setMessage(getString(R.string.vehicle_bottom_sheet_cancel_reservation_message))
                        .setPositiveButton(
                            getString(R.string.common_yes)
                        ) { _, _ -> cancelReservation() }
                        .setNegativeButton(
                            getString(R.string.common_no)
                        ) { dialog, _ -> dialog.cancel() }
                        .show()
                }
            }

            EnumSecondaryButtonState.STOPOVER -> {
                btnSecondaryAction?.text = getString(R.string.booking_intermediate_action_button_title)
                btnSecondaryAction?.setTextColor(ContextCompat.getColorStateList(this, R.color.colorAccent))
                btnSecondaryAction?.strokeColor = ContextCompat.getColorStateList(this, R.color.colorAccent)
                btnSecondaryAction?.setOnClickListener { intermediateAction() }
            }
        }
    }

    /**
     * Hide the secondary button
     */
    private fun hideSecondaryButton() {
        val btnSecondaryAction: MaterialButton? =
            mSelectedVehicleBottomSheetLayout?.findViewById(R.id.secondary_action_button)
        btnSecondaryAction?.visibility = View.GONE
    }

    /**
     * Set primary button state and listener
     * @param state The button state
     */
    private fun setPrimaryButtonState(state: EnumPrimaryButtonState) {
        val btnPrimaryAction: MaterialButton? =
            mSelectedVehicleBottomSheetLayout?.findViewById(R.id.primary_action_button)
        // Only the text and click action change here; visibility and colors stay as they are.
        when (state) {
            EnumPrimaryButtonState.START_RENTAL -> {
                btnPrimaryAction?.text = getString(R.string.vehicle_bottom_sheet_start_rental_button_title)
                btnPrimaryAction?.setOnClickListener { startBooking() }
            }

            EnumPrimaryButtonState.FINISH_RENTAL -> {
                btnPrimaryAction?.text = getString(R.string.vehicle_bottom_sheet_finish_rental_button_title)
                btnPrimaryAction?.setOnClickListener { endBooking() }
            }
        }
    }

    /**
     * Set the peek height based on given boolean
     * @param isExtendedHeight the boolean
     */
    private fun setSelectedVehicleBottomSheetPeekHeight(isExtendedHeight: Boolean) {
        // The extended peek height adds the extra height of the actions area shown with reservations
        mSelectedVehicleBottomSheetBehavior?.peekHeight = if (isExtendedHeight)
            // Extended peek height adds only the difference between the two actions heights. For
            // example, with a peek of 100dp and actions heights of 120dp and 80dp, the result is
            // dpToPx(140).
            PrintHelper.dpToPx(
                getDefaultBottomSheetPeekHeight() +
                        (getDefaultBottomActionsWithReservationsHeight() - getDefaultBottomActionsHeight())
            )
        else PrintHelper.dpToPx(getDefaultBottomSheetPeekHeight())
        // An extended sheet, shown with a reservation, is made non-hideable, so
        // closeSelectedVehicleBottomSheet returns false unless it is forced.
        setSelectedVehicleBottomSheetHideableState(!isExtendedHeight)
        setSelectedVehicleBottomSheetBottomPadding(isExtendedHeight)
        setRequiredMotionLayoutConstraints(isExtendedHeight)
    }

    companion object {

        /**
         * Open the legal documents screen with the documents of the given vehicle
         * @param context The context to use
         * @param attachments The documents to include
         * @param car The vehicle object to use to get the documents from
         */
        private fun openLegalDocuments(
            context: FreeFloatingDashboardActivity,
            attachments: List<Attachment>?,
            car: GraphitiVehicle,
            anchorView: View?
        ) {
            // Vehicle attachments are combined with the insurances from the car provisioning into
            // one list for the legal documents screen.
            val files = CarHelper.getAttachmentsList(
                context,
                attachments,
                car.carProvisioning?.insurances
            )
            val intent = Intent(context, LegalDocumentsActivity::class.java)
            intent.putParcelableArrayListExtra(
                "ARGUMENT_LEGAL_DOCUMENTS",
                files
            )
            context.startActivity(intent)
            context.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }
    }
}
