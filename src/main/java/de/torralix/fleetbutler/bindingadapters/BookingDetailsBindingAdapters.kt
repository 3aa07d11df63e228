/*
 * Data binding adapters that fill a RecyclerView from item view models and load an ImageView from
 * a URL. Both list adapters reuse the GenericBindableAdapter already set on the view or install a
 * new one.
 */
package de.torralix.fleetbutler.bindingadapters

import android.widget.ImageView

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.adapter.GenericBindableAdapter
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.viewmodels.ItemViewModel

@BindingAdapter("itemViewModels")
fun bindItemViewModels(recyclerView: RecyclerView, itemViewModels: List<ItemViewModel>?) {
    // A null list becomes an empty one, so binding null clears the list through reloadItems.
    getOrCreateAdapter(recyclerView).reloadItems(ArrayList(itemViewModels ?: arrayListOf()))
}

@BindingAdapter("carStateItemViewModels")
fun bindCarStateItemViewModels(
    recyclerView: RecyclerView,
    itemViewModels: List<ItemViewModel>?
) {
    val adapter = getOrCreateAdapter(recyclerView)
    // Unlike itemViewModels, this passes the nullable list straight to updateItems.
    adapter.updateItems(itemViewModels)
}

@BindingAdapter("imageFromUrl")
fun bindImageFromUrl(view: ImageView, imageUrl: String?) {
    // A null or empty URL returns early, so the view keeps whatever image it already shows.
    if (imageUrl.isNullOrEmpty()) return
    PrintHelper.picture(view.context, imageUrl, view, 0, false)
}

private fun getOrCreateAdapter(recyclerView: RecyclerView): GenericBindableAdapter {
    // Any other adapter already set on the view is replaced.
    return if (recyclerView.adapter is GenericBindableAdapter) {
        recyclerView.adapter as GenericBindableAdapter
    } else {
        val adapter = GenericBindableAdapter()
        recyclerView.adapter = adapter
        adapter
    }
}
