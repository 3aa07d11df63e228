package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.models.EnumProvisioningAccess
import de.torralix.fleetbutler.models.GraphitiBooking
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler.models.VehicleReservation
import de.torralix.fleetbutler_sdk.models.EnumFuelType
import de.torralix.fleetbutler_sdk.models.EnumInsuranceKind
import java.util.Locale

class FreeFloatingDashboardActivity : DriverDashboardActivity(), VehicleConnectionHelper.VehicleConnectionListener {
    private var mCurrentVehicleBooking : GraphitiBooking? = null
    internal var mCurrentVehicleReservation : VehicleReservation? = null

    private var mLastSelectedMarker: Marker? = null
    private var mLastSelectedVehicle: GraphitiVehicle? = null

    private var mSelectedVehicleBottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var mSelectedVehicleBottomSheetLayout: View? = null

    internal var mIsCurrentVehicleSelectedPrivateMode : Boolean = false

    private enum class EnumPrimaryButtonState {
        START_RENTAL, FINISH_RENTAL
    }

    private enum class EnumSecondaryButtonState {
        RESERVE_VEHICLE, CANCEL_RESERVATION, STOPOVER
    }

    /**
     * Fills the vehicle bottom sheet with the data of the selected vehicle, wires its buttons
     * and shows the state of a reservation or booking.
     */
    internal fun setSelectedVehicleBottomSheetData(selectedMapVehicle: GraphitiVehicle) {
        // The marker's tag is replaced with the freshly loaded vehicle so a later tap on the same
        // marker reads current data rather than the object the marker was created with.
        mLastSelectedMarker?.tag = selectedMapVehicle
        mLastSelectedVehicle = selectedMapVehicle

        val vehicleFrameLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.vehicle_frame)
        val progress = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.progress)
        val pictureImageView = mSelectedVehicleBottomSheetLayout?.findViewById<ImageView>(R.id.image)
        val modelTextView = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.model)
        val licenseTextView = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.license)

        val fuelLevelLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.fuel_layout)
        val fuelLevelTextView = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.fuel_level)
        val fuelTypeTitleTextView = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.fuel_title)
        val fuelLevelIcon = mSelectedVehicleBottomSheetLayout?.findViewById<ImageView>(R.id.fuel_level_icon)

        val distanceTextView = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.distance_value)

        val priceLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.price_layout)
        val priceTextView = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.price_text)
        val priceBaseFee = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.price_base_fee)
        val priceKmInfo = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.price_km)

        val featuresLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.features_layout)
        val insurancesLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.insurances_layout)
        val usageInstructionsLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.usage_instructions_layout)
        val reportProblemLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.report_problem_layout)
        val legalDocsLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.legal_docs_layout)
        val navigationLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.navigation_layout)
        val distanceLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.distance_layout)

        val runningRentalLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.running_rental_layout)
        val coverdDistanceLayout = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.covered_distance_layout)

        val changeMode = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.change_mode)
        val changeModeButtonTitle = mSelectedVehicleBottomSheetLayout?.findViewById<TextView>(R.id.change_mode_button_title)

        val closeVehicleSheet = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.close_vehicle_sheet)
        val layoutReservationActions = mSelectedVehicleBottomSheetLayout?.findViewById<View>(R.id.layout_vehicle_actions)

        // Every call starts by making the sheet hideable and resetting all views, since the same
        // sheet is reused for each vehicle and would otherwise keep sections, buttons or listeners
        // from the previous one.
        setSelectedVehicleBottomSheetHideableState(true)
        closeVehicleSheet?.setOnClickListener { closeSelectedVehicleBottomSheet() }

        vehicleFrameLayout?.visibility = View.VISIBLE
        progress?.visibility = View.GONE
        layoutReservationActions?.visibility = View.VISIBLE
        runningRentalLayout?.visibility = View.GONE
        coverdDistanceLayout?.visibility = View.GONE

        // Buttons default to reserve and start; a reservation or booking found further down
        // switches them, so this reset must stay before those checks.
        setSecondaryButtonState(EnumSecondaryButtonState.RESERVE_VEHICLE)
        setPrimaryButtonState(EnumPrimaryButtonState.START_RENTAL)

        if (pictureImageView != null) {
            selectedMapVehicle.image?.mediumUrl?.let {
                PrintHelper.picture(this, it, pictureImageView, 0, false)
            }
        }

        modelTextView?.text = selectedMapVehicle.label ?: "-"
        licenseTextView?.text = selectedMapVehicle.license ?: "-"

        // The mode switch is shown only when both commercial and private access are set and
        // neither is NONE; with a single usable mode there is nothing to choose.
        changeMode?.visibility = if ((selectedMapVehicle.carProvisioning?.commercialAccess != null
                    && selectedMapVehicle.carProvisioning?.commercialAccess != EnumProvisioningAccess.NONE)
            && (selectedMapVehicle.carProvisioning?.privateAccess != null
                    && selectedMapVehicle.carProvisioning?.privateAccess != EnumProvisioningAccess.NONE)
        ) View.VISIBLE else View.GONE
        // The title follows the stored mode flag, which is not reset here, so a chosen mode
        // carries over to the next vehicle selected.
        changeModeButtonTitle?.text = getString(if (mIsCurrentVehicleSelectedPrivateMode) R.string.booking_scope_private else R.string.booking_scope_commercial)
        changeMode?.setOnClickListener { onSelectBookingMode(selectedMapVehicle.id) }
        changeBookingModeAvailability(true)

        // The price row hides only when pricing is absent; with pricing but no total, base fee or
        // km text it stays visible with empty lines and still opens the pricing details.
        priceLayout?.visibility = if (selectedMapVehicle.pricing == null) View.GONE else View.VISIBLE
        priceTextView?.visibility = View.GONE
        if (selectedMapVehicle.pricing?.totalToPay?.formatted != null) {
            priceTextView?.text = String.format(Locale.getDefault(), "%s %s", getString(R.string.common_from), selectedMapVehicle.pricing!!.totalToPay?.formatted)
            priceTextView?.visibility = View.VISIBLE
        }

        priceBaseFee?.visibility = View.GONE
        // A null cent amount counts as zero, so a base fee of 0 cents or unknown cents is never
        // shown as an included starting fee.
        if (selectedMapVehicle.pricing?.baseFee != null && (selectedMapVehicle.pricing!!.baseFee!!.cents ?: 0) != 0) {
            priceBaseFee?.text = getString(R.string.vehicle_bottom_sheet_included_starting_fee_text, selectedMapVehicle.pricing!!.baseFee!!.formatted)
            priceBaseFee?.visibility = View.VISIBLE
        }

        priceKmInfo?.visibility = View.GONE
        val textKmInfo = PrintHelper.getPricingKmInfoString(this, selectedMapVehicle.pricing)
        if (textKmInfo != null) {
            priceKmInfo?.text = textKmInfo
            priceKmInfo?.visibility = View.VISIBLE
        }

        priceLayout?.setOnClickListener { showPricingDetails() }


        fuelLevelLayout?.visibility = if (selectedMapVehicle.fuelLevel == null) View.GONE else View.VISIBLE

        // With no fuel level the text would read "- %", but the layout is hidden in that case
        // anyway.
        fuelLevelTextView?.text = String.format(Locale.getDefault(), "%s%%", selectedMapVehicle.fuelLevel ?: "- ")
        // Electric vehicles get a battery title and charge icon; every other fuel type, including
        // null, uses the fuel type label and the combustion icon.
        fuelTypeTitleTextView?.text = if (selectedMapVehicle.fuelType == EnumFuelType.ELECTRIC) getString(R.string.vehicle_bottom_sheet_battery_title) else PrintHelper.fuelType(this, selectedMapVehicle.fuelType)
        fuelLevelIcon?.setImageDrawable(ContextCompat.getDrawable(this, if (selectedMapVehicle.fuelType == EnumFuelType.ELECTRIC) R.drawable.ic_charge_level_full else R.drawable.ic_fuel_combustion))
        distanceLayout?.visibility = View.GONE

        if (selectedMapVehicle.distance?.formatted != null) {
            distanceTextView?.text = selectedMapVehicle.distance!!.formatted
            distanceLayout?.visibility = View.VISIBLE
        }
        navigationLayout?.setOnClickListener { navigateToSelectedVehicle() }

        featuresLayout?.visibility = View.GONE
        val carFeatures = selectedMapVehicle.carFeatures
        if (carFeatures != null && carFeatures.isNotEmpty()) {
            featuresLayout?.visibility = View.VISIBLE
            featuresLayout?.setOnClickListener { _: View? ->
                val intent = Intent(this, CarFeaturesActivity::class.java)
                // The features are copied into an ArrayList because the extra requires that type.
                intent.putParcelableArrayListExtra("ARGUMENT_CAR_FEATURES", ArrayList(carFeatures))
                startActivity(intent)
                overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
            }
        }

        insurancesLayout?.visibility = View.GONE
        // The title is looked up on the activity rather than the sheet layout and dereferenced
        // without a null check, so this view must exist in the activity's layout.
        val tvInsuranceTitle = findViewById<TextView>(R.id.insurance_title)
        // The title is reset on every call before the loop may replace it, so a custom package
        // label does not stick to a vehicle without one.
        tvInsuranceTitle.text = getString(R.string.vehicle_bottom_sheet_insurance_title)
        if (selectedMapVehicle.carProvisioning?.insurances != null) {
            val sortedInsurancesList = CarHelper.getSortedInsurancesList(selectedMapVehicle.carProvisioning!!.insurances)
            if (sortedInsurancesList != null) {
                for (insuranceObject in sortedInsurancesList) {
                    // One custom package is enough to change the title for the whole list, so the
                    // loop stops at the first match.
                    if (insuranceObject.kind === EnumInsuranceKind.CUSTOM_PACKAGE) {
                        tvInsuranceTitle.text = getString(R.string.insurance_summary_custom_package)
                        break
                    }
                }
                insurancesLayout?.visibility = View.VISIBLE

                insurancesLayout?.setOnClickListener { _: View? ->
                    val intent = Intent(this, InsuranceDetailsActivity::class.java)
                    intent.putParcelableArrayListExtra("ARGUMENT_INSURANCES_LIST", sortedInsurancesList)
                    // The title passed on is whatever the view shows when tapped, so the details
                    // screen heads with the same text as the sheet.
                    intent.putExtra("ARGUMENT_INSURANCE_TITLE", tvInsuranceTitle.text)
                    startActivity(intent)
                    overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
                }
            }
        }

        usageInstructionsLayout?.visibility = if (selectedMapVehicle.vehicleUsageInstructionsUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        usageInstructionsLayout?.setOnClickListener { WebRoutesHelper.openUrlInChromeTab(this, selectedMapVehicle.vehicleUsageInstructionsUrl, false, false) }

        // The problem report is offered only when the vehicle has a booking, set further down.
        reportProblemLayout?.visibility = View.GONE
        reportProblemLayout?.setOnClickListener { showProblemReport() }

        legalDocsLayout?.visibility = View.GONE
        val legalDocuments = selectedMapVehicle.legalDocuments
        if (legalDocuments != null && legalDocuments.isNotEmpty()) {
            legalDocsLayout?.visibility = View.VISIBLE
            legalDocsLayout?.setOnClickListener { v: View -> openLegalDocuments(this, legalDocuments, selectedMapVehicle, v) }
        }

        val bookingsList: List<VehicleReservation>? = selectedMapVehicle.reservations

        // Only the first reservation is used; null and empty lists both hide the remaining time
        // view.
        if (bookingsList != null) {
            if (!bookingsList.isEmpty()) {
                // Stored so other code in the activity can act on the reservation shown, such as
                // cancelling it.
                mCurrentVehicleReservation = bookingsList.first()
                // A collapsed or expanded sheet shows the timer at once, any other state after a short delay
                if ((mSelectedVehicleBottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) || (mSelectedVehicleBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED)) {
                    showReservationRemainingTimeView(bookingsList.first())
                } else {
                    Handler(Looper.getMainLooper()).postDelayed({ showReservationRemainingTimeView(bookingsList.first()) }, 200)
                }
            } else {
                hideReservationRemainingTimeView()
            }
        } else {
            hideReservationRemainingTimeView()
        }

        // The booking check runs last so its view can replace the reservation state and default
        // buttons set above.
        if (!selectedMapVehicle.bookings.isNullOrEmpty()) {
            reportProblemLayout?.visibility = View.VISIBLE
            mCurrentVehicleBooking = selectedMapVehicle.bookings!!.first()
            // The booking gets the selected vehicle attached so the booking view has vehicle data
            // at hand.
            mCurrentVehicleBooking?.vehicle = selectedMapVehicle
            mCurrentVehicleBooking?.let { switchToBookingViewOnVehicleBottomSheet(it) }
        }
    }
}
