/*
 * Watches global layout passes on a view and compares the root view's height with the visible
 * window frame. It reports the keyboard as opened or closed only when that state changes. Setting
 * a listener registers the watcher with the view tree observer, and removing it unregisters the
 * watcher.
 */
package de.torralix.fleetbutler.helper

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells whether the soft keyboard opened or closed, from how much of the view's root the visible
 * window area leaves uncovered.
 */
class SoftKeyboardStateWatcher(private val view: View) : ViewTreeObserver.OnGlobalLayoutListener {

    interface SoftKeyboardStateListener {
        fun onSoftKeyboardOpened(heightDiff: Int)
        fun onSoftKeyboardClosed()
    }

    private var listener: SoftKeyboardStateListener? = null
    /**
     * Remembers the last reported state, so the callbacks fire once for each change instead of on
     * every layout pass.
     */
    private var isSoftKeyboardOpened = false

    override fun onGlobalLayout() {
        val visible = Rect()
        view.getWindowVisibleDisplayFrame(visible)
        // For example, a 2000 px root with a 1200 px visible frame gives 800, which is more than
        // 2000 / 4 = 500, so it counts as opened.
        val heightDiff = view.rootView.height - visible.height()
        // More than a quarter of the screen hidden is taken as the keyboard, not just system bars.
        val opened = heightDiff > view.rootView.height / 4
        if (opened && !isSoftKeyboardOpened) {
            isSoftKeyboardOpened = true
            listener?.onSoftKeyboardOpened(heightDiff)
        } else if (!opened && isSoftKeyboardOpened) {
            isSoftKeyboardOpened = false
            listener?.onSoftKeyboardClosed()
        }
    }

    fun setSoftKeyboardStateListener(listener: SoftKeyboardStateListener) {
        // The watcher is registered only when no listener was set before, so replacing a listener
        // does not add it to the observer twice.
        if (this.listener == null) view.viewTreeObserver.addOnGlobalLayoutListener(this)
        this.listener = listener
    }

    fun removeSoftKeyboardStateListener() {
        listener = null
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
