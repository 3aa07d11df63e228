/*
 * View, text and map-bounds helpers: ripple backgrounds and foregrounds resolved from the current
 * theme, ellipsis detection, width changes, underlining, bounding-box padding, and locking a
 * slider while its action runs.
 */
package de.torralix.fleetbutler.extensions

import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.ncorti.slidetoact.SlideToActView

/**
 * Before layout there is no laid-out text, so the answer is false; afterwards the check is true
 * whenever the displayed text differs from the text that was set.
 */
fun TextView.isEllipsized(): Boolean {
    return if (layout?.text == null) {
        false
    } else {
        layout?.text?.toString() != text?.toString()
    }
}

/**
 * The theme attribute resolves to a drawable resource id; the borderless variant below lets the
 * ripple spread past the view's bounds.
 */
fun View.addBackgroundRipple() {
    val outValue = TypedValue()
    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
    setBackgroundResource(outValue.resourceId)
}

fun View.addBackgroundCircleRipple() {
    val outValue = TypedValue()
    context.theme.resolveAttribute(
        android.R.attr.selectableItemBackgroundBorderless,
        outValue,
        true
    )
    setBackgroundResource(outValue.resourceId)
}

/**
 * Setting a foreground draws the ripple over the content, so an existing background is kept.
 */
fun View.addForegroundRipple() {
    val outValue = TypedValue()
    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
    foreground = ContextCompat.getDrawable(context, outValue.resourceId)
}

fun View.addForegroundCircleRipple() {
    val outValue = TypedValue()
    context.theme.resolveAttribute(
        android.R.attr.selectableItemBackgroundBorderless,
        outValue,
        true
    )
    foreground = ContextCompat.getDrawable(context, outValue.resourceId)
}

/**
 * Layout params must already exist, and assigning them back is what requests a new layout.
 */
fun View.setWidth(widthInPx: Int) {
    val params = layoutParams
    params.width = widthInPx
    layoutParams = params
}

/**
 * Bounds from (10, 20) to (11, 21) expanded by 0.5 become (9.5, 19.5) to (11.5, 21.5).
 */
fun LatLngBounds.expandByDegrees(degree: Double): LatLngBounds {
    val farEast = northeast
    val farWest = southwest
    return LatLngBounds(
        LatLng(farWest.latitude - degree, farWest.longitude - degree),
        LatLng(farEast.latitude + degree, farEast.longitude + degree)
    )
}

/**
 * The bitwise OR keeps any paint flags that are already set.
 */
fun TextView.addUnderline() {
    this.paintFlags = this.paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

/**
 * While the action a slider started is running, the slider is locked so it can't be slid again.
 */
fun SlideToActView.setIsAnimating(isAnimating: Boolean) {
    isLocked = isAnimating
}
