/*
 * Sets a span, built in a configuration block, on the first place where a given string occurs in a
 * Spannable.
 */
package de.torralix.fleetbutler.helper

import android.text.Spannable
import android.text.Spanned

/** What spanWith puts on the text: the span object and its flags. */
class SpanOptions {
    /**
     * While what stays null, spanWith sets no span at all.
     */
    var what: Any? = null
    var flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
}

/** Sets a span on the first occurrence of target in this text; nothing when it does not occur. */
fun Spannable.spanWith(target: String?, apply: SpanOptions.() -> Unit) {
    if (target.isNullOrEmpty()) return
    // Only the first match is spanned, and the search is case-sensitive. For example, target "now"
    // in "Pay now" spans characters 4 to 7.
    val start = indexOf(target)
    if (start < 0) return
    val options = SpanOptions().apply(apply)
    options.what?.let { setSpan(it, start, start + target.length, options.flags) }
}
