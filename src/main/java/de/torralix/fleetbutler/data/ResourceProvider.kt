/*
 * Resolves strings, drawables and colours from an injected Context, and forwards the vehicle,
 * fuel, mileage and card wording to helper objects, passing that same context on each call. Only
 * the overridden members belong to ResourceProviderSource. The other methods can be reached only
 * through the concrete class, so code that depends on the interface cannot call them. Every call
 * is stateless, and the only thing held is the context.
 */
package de.torralix.fleetbutler.data

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.CarFeaturesHelper
import de.torralix.fleetbutler.helper.CustomTextProvider
import de.torralix.fleetbutler.helper.FAQHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.VehicleFAQ
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.EnumFuelType
import de.torralix.fleetbutler_sdk.models.EnumVehicleType
import de.torralix.fleetbutler_sdk.models.RfidSlot

import javax.inject.Inject

class ResourceProvider @Inject constructor(val context: Context) :
    ResourceProviderSource {

    override fun getString(stringResId: Int): String {
        return context.getString(stringResId)
    }

    /**
     * The arguments are spread into the platform call and fill the format placeholders in order.
     * For example, a string "%1$d km" with argument 12 gives "12 km".
     */
    override fun getString(stringResId: Int, vararg formatArgs: Any?): String {
        return context.getString(stringResId, *formatArgs)
    }

    override fun getDrawable(drawableResId: Int): Drawable? {
        // The return type is nullable to match ContextCompat. An id that does not exist makes the
        // resources lookup throw rather than return null.
        return ContextCompat.getDrawable(context, drawableResId)
    }

    override fun getColor(colorResId: Int): Int {
        // Returns the resolved ARGB colour value, not the resource id, so the result can be
        // applied straight to views.
        return ContextCompat.getColor(context, colorResId)
    }

    override fun defaultErrorMessage(): String {
        // A generic error text for callers that have no more specific message to show.
        return context.getString(R.string.common_error_message)
    }

    /**
     * From here on, each method wraps a helper call and adds this provider's context; none of
     * these methods are part of ResourceProviderSource.
     */
    fun vehicleIsNowAvailableStatusMessage(vehicleType: EnumVehicleType?): String {
        return CustomTextProvider.vehicleIsNowAvailableStatusMessage(context, vehicleType)
    }

    fun getBookingNotificationDrawable(severity: String?): Drawable? {
        return PrintHelper.getBookingNotificationDrawable(
            context, severity
        )
    }

    fun getFuelTypeDrawable(
        fuelType: EnumFuelType?, darkVersion: Boolean,
        isCharging: Boolean
    ): Drawable? {
        // The same fuel type can map to different icons depending on darkVersion and isCharging.
        return PrintHelper.getFuelTypeDrawable(
            context, fuelType, darkVersion,
            isCharging
        )
    }

    fun getFuelStatusTitle(fuelType: EnumFuelType?): String {
        return PrintHelper.getFuelStatusTitle(context, fuelType)
    }

    fun getFuelReturnRequirementText(
        fuelType: EnumFuelType?,
        requiredFuelLevel: Int
    ): String {
        // requiredFuelLevel is passed through unchanged, and the helper builds the requirement
        // wording for the given fuel type.
        return PrintHelper.getFuelReturnRequirementText(
            context, fuelType, requiredFuelLevel
        )
    }

    fun getRefuelTitle(fuelType: EnumFuelType?): String {
        return PrintHelper.getRefuelTitle(context, fuelType)
    }

    fun getFuelStatusInfoButtonTitle(fuelType: EnumFuelType?): String {
        return PrintHelper.getFuelStatusInfoButtonTitle(context, fuelType)
    }

    fun getIncludedFuelCardIcon(fuelType: EnumFuelType?): Drawable? {
        return PrintHelper.getIncludedFuelCardIcon(context, fuelType)
    }

    /**
     * Both the level and the result are nullable, so callers must handle a missing text.
     */
    fun fuelLevel(fuelLevel: Int?, fuelType: EnumFuelType?, isCharging: Boolean): String? {
        return PrintHelper.fuelLevel(context, fuelLevel, fuelType, isCharging)
    }

    fun mileage(mileage: Float?): String {
        return PrintHelper.mileage(context, mileage)
    }

    fun cardName(rfidSlot: RfidSlot?): String {
        return PrintHelper.cardName(context, rfidSlot)
    }

    /**
     * Returns the helper's list of specifications for the given car.
     */
    fun getCarSpecificationsList(car: Car): ArrayList<CarFeaturesHelper.CarSpecification> {
        return CarFeaturesHelper.getCarSpecificationsList(context, car)
    }

    /**
     * Returns null when the helper finds no FAQ, including for a null car if the helper allows
     * one.
     */
    fun getVehicleFAQ(car: Car?): VehicleFAQ? {
        return FAQHelper.getVehicleFAQ(context, car)
    }
}
