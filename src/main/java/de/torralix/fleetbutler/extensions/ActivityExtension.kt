/*
 * Extension helpers for activities: they install the layout's toolbar with or without an up arrow,
 * build a dimmed progress overlay, check whether an activity can still be used, push a toolbar
 * below a display cutout, and pick the transition-override call that the running API level
 * supports.
 */
package de.torralix.fleetbutler.extensions

import android.app.Activity
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.P
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.kaopiz.kprogresshud.KProgressHUD

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper

/**
 * The layout must contain a Toolbar with id toolbar, which becomes the support action bar before
 * the up arrow is enabled.
 */
fun AppCompatActivity.setupToolbarWithHome() {
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
}

fun AppCompatActivity.setupToolbarWithoutHome() {
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(false)
}

/**
 * Reuses whatever action bar is already set and does nothing when there is none.
 */
fun AppCompatActivity.setupDefaultToolbarWithHome() {
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
}

/**
 * Only builds the overlay; the caller still has to show and dismiss it, and 0.5 dims the
 * background by half.
 */
fun AppCompatActivity.setupGlobalProgressView(): KProgressHUD {
    return KProgressHUD.create(this)
        .setCustomView(ProgressBar(this))
        .setDimAmount(0.5f)
}

/**
 * A null activity counts as invalid, so callers can pass a nullable reference straight in.
 */
fun Activity?.isNoMoreValid(): Boolean {
    return this == null || this.isFinishing || this.isDestroyed
}

/**
 * Returns null, leaving margins untouched, when the insets aren't attached yet or the screen has
 * no cutout; with an 80 px safe inset and dpToPx(8) returning 24, the top margin becomes 104 px.
 */
@RequiresApi(P)
fun adjustToolbarMarginForNotch(window: Window, toolbarLayout: View): Int? {
    val cutoutHeight = window.decorView.rootWindowInsets?.displayCutout?.safeInsetTop
    val offsetPx = cutoutHeight?.plus(PrintHelper.dpToPx(8))
    offsetPx?.let {
        // Throws if the toolbar's layout params are not margin params.
        val lp = toolbarLayout.layoutParams as ViewGroup.MarginLayoutParams
        lp.setMargins(0, offsetPx, 0, 0)
        toolbarLayout.layoutParams = lp
    }
    return offsetPx
}

@Suppress("DEPRECATION")
fun Activity?.overridePendingTransitionOpen(enterAnim: Int, exitAnim: Int) {
    // From API 34 the open-transition override is used; older versions fall back to the deprecated
    // call, and a null activity does nothing.
    if (SDK_INT >= 34) {
        this?.overrideActivityTransition(
            Activity.OVERRIDE_TRANSITION_OPEN,
            enterAnim,
            exitAnim
        )
    } else {
        this?.overridePendingTransition(
            enterAnim,
            exitAnim
        )
    }
}
