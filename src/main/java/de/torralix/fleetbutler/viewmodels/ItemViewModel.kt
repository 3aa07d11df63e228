/*
 * Common type of the row view models below. Each row class picks a fixed viewType, and the only
 * shown classes that share one are subclasses that inherit it.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.databinding.ViewDataBinding

/**
 * One row of a GenericBindableAdapter list: viewType must be unique per row kind, layoutId is the
 * data binding layout the row is inflated from.
 */
interface ItemViewModel {
    val layoutId: Int
    val viewType: Int

    // Sets what the binding expressions of the layout do not; rows bound fully by their layout keep this no-op.
    fun setDataBinding(dataBinding: ViewDataBinding) {}
}
