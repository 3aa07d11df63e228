/*
 * Wraps a data binding as a recycler row; bind hands the row's model to the layout variable and
 * the binding back to the model.
 */
package de.torralix.fleetbutler.adapter

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.BR
import de.torralix.fleetbutler.viewmodels.ItemViewModel

/**
 * Holds the data binding of one row; bind hands the row its item view model and the model the binding.
 */
class BindableViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(itemViewModel: ItemViewModel) {
        binding.setVariable(BR.itemViewModel, itemViewModel)
        itemViewModel.setDataBinding(binding)
        // Runs the pending bindings right away, so the row shows the new model's values when it is
        // laid out and not a frame later.
        binding.executePendingBindings()
    }
}
