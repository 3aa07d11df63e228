/*
 * Shows a fixed list of offer fees passed to the constructor, not fetched through a page request.
 * The init block stores the list and calls reload, so the entries are in place when construction
 * finishes. Each row shows the fee's formatted value next to its label.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoiOfferFee

class DiscoveryPoiOfferFeesAdapter(
    context: Context,
    poiOfferFees: List<GraphitiDiscoveryPoiOfferFee>
) : SinglePageAdapter<GraphitiDiscoveryPoiOfferFee, DiscoveryPoiOfferFeesAdapter.ViewHolder>() {

    init {
        // Runs after the superclass constructor, so the base adapter's state already exists when
        // the entries are stored.
        loadData(context, poiOfferFees)
    }

    /**
     * setEntries comes first, then reload. The context is used only for this call and is not kept
     * by this class.
     */
    private fun loadData(context: Context, poiOfferFees: List<GraphitiDiscoveryPoiOfferFee>) {
        setEntries(poiOfferFees)
        reload(context, false)
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.list_entry_price_value_title, parent, false)
            .let { ViewHolder(it) }
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
            .let { ViewHolder(it) }
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        mEntries[position].run {
            // A fee with no value sets the text to null, which leaves the price view empty rather
            // than keeping a recycled row's old price.
            holder.priceValue?.let { it.text = value?.formatted }
            holder.title?.let { it.text = label }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: View? = itemView.findViewById(R.id.row_frame)
        val priceValue: TextView? = itemView.findViewById(R.id.price_value)
        val title: TextView? = itemView.findViewById(R.id.title)
    }
}
