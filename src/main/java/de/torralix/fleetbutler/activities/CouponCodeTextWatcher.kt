/*
 * A text watcher for a coupon field that switches a done button on and off and tints it after each
 * edit. Only afterTextChanged does any work; the other two callbacks are empty.
 */
package de.torralix.fleetbutler.activities

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import de.torralix.fleetbutler.R

/**
 * Enables and tints the done button only while the coupon code holds more than blanks.
 */
class CouponCodeTextWatcher(private val doneButton: ImageButton?, private val context: Context) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // A null button makes the watcher do nothing.
        val button = doneButton ?: return
        // Null, empty and whitespace-only text, such as "   ", all count as no code and disable
        // the button.
        val hasCode = !s.isNullOrBlank()
        button.isEnabled = hasCode
        ImageViewCompat.setImageTintList(button, ColorStateList.valueOf(ContextCompat.getColor(context,
            if (hasCode) R.color.colorAccent else R.color.colorTextDisabled)))
    }
}
