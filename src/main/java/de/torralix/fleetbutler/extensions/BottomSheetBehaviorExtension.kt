/*
 * Extension that hides a bottom sheet. The sheet stays hideable afterwards, so a later swipe can
 * hide it as well.
 */
package de.torralix.fleetbutler.extensions

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Hides the sheet; it is made hideable first, since a sheet that is not refuses the hidden state.
 */
fun <V : View> BottomSheetBehavior<V>.setHidden() {
    isHideable = true
    state = BottomSheetBehavior.STATE_HIDDEN
}
