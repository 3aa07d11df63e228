package de.torralix.fleetbutler.models

import android.content.Context
import de.torralix.fleetbutler.helper.PrintHelper

enum class EnumVerificationStepStatus(private val text: String) {
    /**
     * The text values differ from the item names, so matching must use toString, not name.
     */
    UPLOADED("ACQUIRED"),
    PENDING("INITIATED");

    override fun toString() = this.text

    fun localize(context: Context?): String {
        return PrintHelper.verificationStepStatus(context, this)
    }

    companion object {
        /**
         * Get a fitting enum object according to the passed string value
         *
         * @param value String that should be similar to the text value of one of the enum items.
         */
        fun getEnumByValue(value: String?): EnumVerificationStepStatus {
            // Null or empty input maps to UPLOADED rather than throwing.
            if (value.isNullOrEmpty()) {
                return UPLOADED
            }

            for (enumItem in values()) {
                // Matching is exact and case-sensitive, so "acquired" falls through to the
                // UPLOADED default.
                if (value == enumItem.toString()) {
                    return enumItem
                }
            }

            // return UPLOADED by default
            return UPLOADED
        }
    }
}
