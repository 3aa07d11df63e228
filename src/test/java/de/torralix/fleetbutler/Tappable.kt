package de.torralix.fleetbutler

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue

/** The word a control shows the user: it must be shown and sized, and carry a text, a description or a text inside. */
internal fun View.word(): String {
    assertTrue("$this is not shown", isShown)
    assertTrue("$this has no size", width > 0 && height > 0)
    fun shownText(v: View): String? = when {
        !v.isShown -> null
        v is TextView && v.text.isNotBlank() -> v.text.toString()
        v.contentDescription?.isNotBlank() == true -> v.contentDescription.toString()
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { shownText(v.getChildAt(it)) }
        else -> null
    }
    return shownText(this) ?: throw AssertionError("$this shows no word")
}
