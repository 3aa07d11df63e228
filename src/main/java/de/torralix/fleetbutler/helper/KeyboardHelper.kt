/*
 * Hides the soft keyboard of a view's window and tests whether a key string is exactly one ASCII
 * digit; neither method keeps state.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class KeyboardHelper {

    companion object {

        @JvmStatic
        fun hideKeyboard(context: Context?, view: View?) {
            if (context == null || view == null) return
            val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            manager?.hideSoftInputFromWindow(view.windowToken, 0)
            // Focus is cleared even when no input method manager was found.
            view.clearFocus()
        }

        /** True for a single digit 0 to 9. */
        @JvmStatic
        fun isValidNumberKey(key: String?): Boolean = key != null && key.length == 1 && key[0] in '0'..'9'
    }
}
