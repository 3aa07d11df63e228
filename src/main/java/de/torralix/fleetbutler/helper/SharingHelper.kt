/*
 * Builds a system chooser for sharing plain text.
 */
package de.torralix.fleetbutler.helper

import android.content.Intent

class SharingHelper {

    companion object {

        /** The system share sheet for a text, or null without a text. */
        @JvmStatic
        fun getShareSheetIntent(text: String?): Intent? {
            // A blank text also yields null, so callers never open an empty share sheet.
            if (text.isNullOrBlank()) return null
            val sendIntent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_TEXT, text)
                type = "text/plain"
            }
            // With a null title, createChooser still always shows the chooser instead of opening a
            // default app.
            return Intent.createChooser(sendIntent, null)
        }
    }
}
