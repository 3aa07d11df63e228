package de.torralix.fleetbutler

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue

/** Taps a view as a user can: it is shown, has a size and carries a word (a text in it or a content description). */
internal fun tap(view: View) {
    assertTrue("not shown: $view", view.isShown)
    assertTrue("no size: $view ${view.width}x${view.height}", view.width > 0 && view.height > 0)
    assertTrue("no word: $view", words(view).isNotEmpty())
    view.performClick()
}

/** The words a user sees in a view: its shown texts and content descriptions. */
internal fun words(view: View): List<String> {
    if (!view.isShown) return emptyList()
    val own = listOfNotNull((view as? TextView)?.text, view.contentDescription).map { it.toString() }.filter { it.isNotBlank() }
    return own + if (view is ViewGroup) (0 until view.childCount).flatMap { words(view.getChildAt(it)) } else emptyList()
}
