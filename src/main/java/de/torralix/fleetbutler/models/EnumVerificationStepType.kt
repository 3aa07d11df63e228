/*
 * Names the verification document types. toString yields the key string, and localize asks
 * PrintHelper for the label.
 */
package de.torralix.fleetbutler.models

import android.content.Context
import de.torralix.fleetbutler.helper.PrintHelper

enum class EnumVerificationStepType(private val text: String) {
    DRIVING_LICENSE("driving_license"),
    ID_CARD("id_card");

    override fun toString() = this.text

    fun localize(context: Context?): String {
        return PrintHelper.verificationStepType(context, this)
    }
}
