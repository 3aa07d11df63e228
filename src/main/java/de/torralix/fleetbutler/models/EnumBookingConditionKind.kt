/*
 * Maps each kind of booking condition to a title string resource and an icon drawable resource, so
 * that a screen can show both from one enum value. Only the icon is resolved here, through a
 * Context.
 */
package de.torralix.fleetbutler.models

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import de.torralix.fleetbutler.R

enum class EnumBookingConditionKind(
    @StringRes var titleResId: Int,
    @DrawableRes var iconResId: Int
) {
    PRICING_MODEL(
        R.string.booking_condition_pay_as_you_drive_title,
        R.drawable.calendar_clock_filled
    ),
    INSURANCE(
        R.string.insurance_summary_full_coverage,
        R.drawable.ic_insurance_teilkasko_white
    ),
    FUEL_CHARGE(
        R.string.booking_condition_charging_info_title,
        R.drawable.electrical_services
    ),
    FEES(
        R.string.booking_fees_row_title,
        R.drawable.do_not_disturb_on
    );

    /**
     * Looks up iconResId through ContextCompat with the given Context; the return type is
     * nullable, so callers must handle null.
     */
    fun getIconDrawable(context: Context): Drawable? = ContextCompat.getDrawable(context, this.iconResId)
}
