/*
 * Reads a damage protocol's damages and categories, and draws a round, labelled marker button for
 * a damage location on top of a vehicle image. The list helpers filter damages by their location
 * record and return null when their input is missing, so callers must tell null (no data) apart
 * from an empty list (no match). addDamageButtonForLocation turns a location's x and y, scaled
 * against 1000, into start and top margins relative to the image view. It adds the button to the
 * given ConstraintLayout, constrains it there and returns it to the caller.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import android.text.TextUtils
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.google.android.material.button.MaterialButton

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler_sdk.models.Damage
import de.torralix.fleetbutler_sdk.models.DamageLocation
import de.torralix.fleetbutler_sdk.models.DamageProtocol

class DamageProtocolHelper {

    companion object {

        @JvmStatic
        fun getDamagesWithoutLocation(damageProtocol: DamageProtocol?): List<Damage>? {
            if (damageProtocol == null)
                return null
            // Null when the protocol or its damages list is null; an empty list when every damage
            // has a location record.
            return damageProtocol.damages?.filter { damage -> damage.locationRecord == null }
        }

        @JvmStatic
        fun getDamagesForLocation(damageProtocol: DamageProtocol?, locationId: Int?): List<Damage>? {
            if (locationId == null || damageProtocol == null)
                return null
            // Damages with no location record never match, because their null id differs from any
            // non-null locationId.
            return damageProtocol.damages?.filter { damage -> damage.locationRecord?.id == locationId }
        }

        @JvmStatic
        fun getAllDamageCategoriesNames(damageProtocol: DamageProtocol?): List<String>? {
            // Categories whose name is null are dropped, so the result may be shorter than the
            // category list.
            return damageProtocol?.categories?.mapNotNull{ it.name }
        }

        @JvmStatic
        fun addDamageButtonForLocation(context: Context, damageImageFrameConstraintLayout: ConstraintLayout?, damageImageViewWidth: Int, damageImageViewId: Int, location: DamageLocation, isNewDamageMode: Boolean? = false): MaterialButton? {
            val x = location.x
            val y = location.y
            // Without both coordinates no marker is made and the function returns null.
            if (x != null && y != null) {
                // 24 dp is half the width/height
                val marginHor = x * damageImageViewWidth / 1000 - PrintHelper.dpToPx(24)
                val marginVert = damageImageViewWidth * y / 1000 - PrintHelper.dpToPx(24)

                val damageCircle = MaterialButton(context, null, R.attr.materialButtonStyle)
                // A generated id is needed because ConstraintSet links views only by id.
                damageCircle.id = View.generateViewId()
                damageCircle.contentDescription = location.name
                damageCircle.text = location.name
                // Without the button's side padding the 48 dp circle has room for the name's start.
                damageCircle.setPadding(0, 0, 0, 0)
                damageCircle.cornerRadius = PrintHelper.dpToPx(24)
                // Clearing the default top and bottom insets, with the corner radius at half of
                // the 48 dp size, lets the background form a full circle.
                damageCircle.insetTop = 0
                damageCircle.insetBottom = 0
                ViewCompat.setBackgroundTintList(damageCircle,
                    ContextCompat.getColorStateList(context, R.color.colorPrimary))
                damageCircle.strokeColor = ContextCompat.getColorStateList(context,
                    if (isNewDamageMode == true) R.color.colorTextDark else R.color.colorAccentDark)
                damageCircle.strokeWidth = PrintHelper.dpToPx(3)
                damageCircle.elevation =
                    PrintHelper.dpToPx(4).toFloat()
                damageCircle.setTextColor(ContextCompat.getColor(context,
                    R.color.colorTextDark))
                damageCircle.textSize = 12f
                damageCircle.ellipsize = TextUtils.TruncateAt.END
                damageCircle.maxLines = 1
                damageCircle.rippleColor = ContextCompat.getColorStateList(
                    context,
                    R.color.colorLightGray
                )

                if (damageImageFrameConstraintLayout != null) {
                    // The button must be added before clone(), so the copied constraint set
                    // already holds its id; applyTo then writes the two margins back to the
                    // layout.
                    damageImageFrameConstraintLayout.addView(damageCircle)
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(damageImageFrameConstraintLayout)
                    constraintSet.connect(
                        damageCircle.id,
                        ConstraintSet.TOP,
                        damageImageViewId,
                        ConstraintSet.TOP,
                        marginVert
                    )
                    constraintSet.connect(
                        damageCircle.id,
                        ConstraintSet.START,
                        damageImageViewId,
                        ConstraintSet.START,
                        marginHor
                    )
                    constraintSet.applyTo(damageImageFrameConstraintLayout)
                }

                // After addView the parent has supplied layout params. The new
                // ConstraintLayout.LayoutParams is used only when no layout was given, so a
                // detached button still gets its 48 dp size.
                val params = damageCircle.layoutParams ?: ConstraintLayout.LayoutParams(0, 0)
                params.width = PrintHelper.dpToPx(48)
                params.height = PrintHelper.dpToPx(48)
                damageCircle.layoutParams = params
                return damageCircle
            }
            return null
        }
    }
}
