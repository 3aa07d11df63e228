/*
 * Reads strings, formatted strings, drawables, colors and a default error message by resource id,
 * without callers holding a Context.
 */
package de.torralix.fleetbutler.data

import android.graphics.drawable.Drawable

interface ResourceProviderSource {
    fun getString(stringResId: Int): String
    fun getString(stringResId: Int, vararg formatArgs: Any?): String
    fun getDrawable(drawableResId: Int): Drawable?
    fun getColor(colorResId: Int): Int
    fun defaultErrorMessage(): String
}
