/*
 * Shared view helpers for the tests. words collects the shown, non-blank texts of a view tree in
 * depth-first order. word asserts a view is shown and sized, then takes its first word, or that of
 * a sibling labelling it. tap clicks only what word accepts.
 */
package de.torralix.fleetbutler

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue

/** The word a control shows the user: it must be shown and sized, and show a text of its own, inside or beside it as its label. */
internal fun View.word(): String {
    assertTrue("$this is not shown", isShown)
    assertTrue("$this has no size", width > 0 && height > 0)
    val group = parent as? ViewGroup
    // Only a shown sibling whose labelFor equals this view's id counts, so a view with NO_ID never
    // gets a label.
    val label = group?.let { g -> (0 until g.childCount).map { g.getChildAt(it) }.firstOrNull { it.labelFor == id && id != View.NO_ID && it.isShown } }
    return (words(this) + (label?.let { words(it) } ?: emptyList())).firstOrNull() ?: throw AssertionError("$this shows no word")
}

/** Taps a view as a user can: it is shown, has a size and carries a word. */
internal fun tap(view: View) {
    view.word()
    view.performClick()
}

/** The words a user sees in a view: its shown texts. */
internal fun words(view: View): List<String> {
    if (!view.isShown) return emptyList()
    val own = listOfNotNull((view as? TextView)?.text).map { it.toString() }.filter { it.isNotBlank() }
    return own + if (view is ViewGroup) (0 until view.childCount).flatMap { words(view.getChildAt(it)) } else emptyList()
}
