/*
 * Backs a RecyclerView with a list of ItemViewModel objects, each of which carries its own view
 * type and layout id, and inflates data-binding layouts on demand. RecyclerView calls
 * getItemViewType before onCreateViewHolder for a new type, and that call records the layout which
 * inflation later looks up. reloadItems swaps the whole list and redraws everything, while
 * updateItems replaces matching entries in place and refreshes only their rows.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class GenericBindableAdapter : RecyclerView.Adapter<BindableViewHolder>() {
    var itemViewModels: ArrayList<ItemViewModel> = arrayListOf()

    /**
     * Filled lazily by getItemViewType, and the first layoutId seen for a view type is kept, so
     * items sharing a viewType must also share a layout.
     */
    private val viewTypeToLayoutId = mutableMapOf<Int, Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            viewTypeToLayoutId[viewType] ?: 0,
            parent,
            false
        )
        return BindableViewHolder(binding)
    }

    override fun getItemViewType(position: Int): Int {
        val item = itemViewModels[position]
        if (!viewTypeToLayoutId.containsKey(item.viewType)) {
            viewTypeToLayoutId[item.viewType] = item.layoutId
        }
        return item.viewType
    }

    override fun getItemCount(): Int {
        return itemViewModels.size
    }

    override fun onBindViewHolder(holder: BindableViewHolder, position: Int) {
        val item = itemViewModels[position]
        holder.bind(item)
    }

    fun reloadItems(items: ArrayList<ItemViewModel>?) {
        itemViewModels = items ?: arrayListOf()
        notifyDataSetChanged()
    }

    fun updateItems(items: List<ItemViewModel>?) {
        items?.forEach { item ->
            val index = itemViewModels.indexOf(item)
            if (index != -1) {
                // indexOf matches by ItemViewModel equality, so an incoming item replaces the
                // entry it equals. Items not already in the list are ignored, not added.
                itemViewModels[index] = item
                notifyItemChanged(index)
            }
        }
    }
}
