/*
 * Reads a confirmation context from the launching intent and puts the matching confirmation
 * fragment into the modal container, passing on the extras that context needs. Station-based
 * booking reads a car, a time range, a privacy flag, planned distance, cost-center and
 * customer-reference flags, a takeover booking id and selected extra ids. Free-floating booking
 * reads a vehicle and a privacy flag. Discount-code purchase reads a coupon and also sets the
 * modal title. The created fragment is kept so finishActivity can ask it whether closing is
 * allowed, and a missing or unknown context closes the activity at once.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.ConfirmDiscountCodePurchaseFragment
import de.torralix.fleetbutler.fragments.ConfirmPurchaseFragment
import de.torralix.fleetbutler.fragments.FreeFloatingConfirmRentalFragment
import de.torralix.fleetbutler.fragments.StationBasedConfirmBookingFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler_sdk.models.BuyableCoupon
import de.torralix.fleetbutler_sdk.models.Car
import java.util.Calendar

/**
 * This activity shows the confirmation fragment matching the given [EnumConfirmationContext].
 * It is only finished if the shown fragment allows it.
 */
class ConfirmPurchaseActivity: RoundEdgeModalActivity() {

    /**
     * Intent extra keys: a caller must put each value under the key its context reads in onCreate,
     * with the type read there (Serializable enum or Calendar, Parcelable, Int, Boolean or Integer
     * list).
     */
    companion object {
        const val ARGUMENT_CONFIRMATION_CONTEXT = "ARGUMENT_CONFIRMATION_CONTEXT"
        const val ARGUMENT_COUPON = "ARGUMENT_COUPON"
        const val ARGUMENT_VEHICLE = "ARGUMENT_VEHICLE"
        const val ARGUMENT_CAR = "ARGUMENT_CAR"
        const val ARGUMENT_FROM = "ARGUMENT_FROM"
        const val ARGUMENT_UNTIL = "ARGUMENT_UNTIL"
        const val ARGUMENT_IS_PRIVATE = "ARGUMENT_IS_PRIVATE"
        const val ARGUMENT_PLANNED_DISTANCE = "ARGUMENT_PLANNED_DISTANCE"
        const val ARGUMENT_WITH_COST_CENTER = "ARGUMENT_WITH_COST_CENTER"
        const val ARGUMENT_WITH_CUSTOMER_REFERENCE = "ARGUMENT_WITH_CUSTOMER_REFERENCE"
        const val ARGUMENT_TAKEOVER_BOOKING_ID = "ARGUMENT_TAKEOVER_BOOKING_ID"
        const val ARGUMENT_SELECTED_BOOKABLE_EXTRAS = "ARGUMENT_SELECTED_BOOKABLE_EXTRAS"
    }

    /**
     * Chooses the confirmation screen and is passed as a Serializable extra under
     * ARGUMENT_CONFIRMATION_CONTEXT.
     */
    enum class EnumConfirmationContext {
        STATION_BASED_BOOKING,
        FREE_FLOATING_BOOKING,
        DISCOUNT_CODE_PURCHASE
    }

    /**
     * Stays null when the context matched no branch, which lets finishActivity close without
     * asking any fragment.
     */
    private var mConfirmFragment: ConfirmPurchaseFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each branch tests equality against one constant, so a missing extra gives null and falls
        // through to the final else.
        val confirmationContext = intent.getSerializableExtra(ARGUMENT_CONFIRMATION_CONTEXT)
        if(confirmationContext == EnumConfirmationContext.FREE_FLOATING_BOOKING) {
            val vehicle = intent.getParcelableExtra<GraphitiVehicle>(ARGUMENT_VEHICLE)
            val isPrivate = intent.getBooleanExtra(ARGUMENT_IS_PRIVATE, false)
            mConfirmFragment = FreeFloatingConfirmRentalFragment.newInstance(vehicle, isPrivate)
            mConfirmFragment?.let {
                supportFragmentManager.beginTransaction().replace(R.id.container_frame, it).commit()
            }
        } else if(confirmationContext == EnumConfirmationContext.DISCOUNT_CODE_PURCHASE) {
            setModalTitle(getString(R.string.discount_code_purchase_confirm_title))
            val coupon = intent.getParcelableExtra<BuyableCoupon>(ARGUMENT_COUPON)
            mConfirmFragment = ConfirmDiscountCodePurchaseFragment.newInstance(coupon)
            mConfirmFragment?.let {
                supportFragmentManager.beginTransaction().replace(R.id.container_frame, it).commit()
            }
        } else if(confirmationContext == EnumConfirmationContext.STATION_BASED_BOOKING) {
            val car = intent.getParcelableExtra<Car>(ARGUMENT_CAR)
            val from = intent.getSerializableExtra(ARGUMENT_FROM) as Calendar?
            val until = intent.getSerializableExtra(ARGUMENT_UNTIL) as Calendar?
            val isPrivate = intent.getBooleanExtra(ARGUMENT_IS_PRIVATE, false)
            // Missing extras fall back to defaults: distance 0, flags false, takeover id -1.
            val plannedDistance = intent.getIntExtra(ARGUMENT_PLANNED_DISTANCE, 0)
            val withCostCenter = intent.getBooleanExtra(ARGUMENT_WITH_COST_CENTER, false)
            val withCustomerReference = intent.getBooleanExtra(ARGUMENT_WITH_CUSTOMER_REFERENCE, false)
            val takeoverBookingId = intent.getIntExtra(ARGUMENT_TAKEOVER_BOOKING_ID, -1)
            // Null if the caller put no list; it is passed on as read.
            val selectedBookableExtras = intent.getIntegerArrayListExtra(ARGUMENT_SELECTED_BOOKABLE_EXTRAS)
            mConfirmFragment = StationBasedConfirmBookingFragment.newInstance(car, from, until, isPrivate, plannedDistance, withCostCenter, withCustomerReference, takeoverBookingId, selectedBookableExtras)
            mConfirmFragment?.let {
                supportFragmentManager.beginTransaction().replace(R.id.container_frame, it).commit()
            }
        } else {
            // No fragment was created here, so mConfirmFragment is null and the check in
            // finishActivity lets the close go ahead.
            finishActivity()
        }
    }

    override fun finishActivity() {
        // Closes only when no fragment exists or the fragment answers true; a false answer leaves
        // the activity open.
        if(mConfirmFragment == null || mConfirmFragment?.isFinishingActivityAllowed() == true) {
            super.finishActivity()
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "confirm_purchase")
    }

}
