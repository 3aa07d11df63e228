/*
 * Contract for fragments that keep a view binding. initBinding stores the binding, applies the
 * optional onBound block and returns the root view for onCreateView. binding is nullable, so
 * callers must handle having none.
 */
package de.torralix.fleetbutler.fragments

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * Holds a fragment's view binding for as long as its view lives.
 */
interface FragmentViewBindingHolder<T : ViewBinding> {
    val binding: T?

    /** Keeps the binding, runs onBound on it and returns its root view. */
    fun initBinding(binding: T, fragment: Fragment, onBound: (T.() -> Unit)?): View
}
