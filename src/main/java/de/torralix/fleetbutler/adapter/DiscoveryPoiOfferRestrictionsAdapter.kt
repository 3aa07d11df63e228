/*
 * Shows the restrictions of an offer as a bullet list built from the list passed to the
 * constructor. The init block stores the entries and calls reload, so no page request is involved.
 * Each row binds only the restriction's label into its bullet title.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoiOfferRestriction

class DiscoveryPoiOfferRestrictionsAdapter(
    context: Context,
    poiOfferRestrictions: List<GraphitiDiscoveryPoiOfferRestriction>
) : SinglePageAdapter<GraphitiDiscoveryPoiOfferRestriction, DiscoveryPoiOfferRestrictionsAdapter.ViewHolder>() {

    /**
     * Runs after the superclass constructor, so the entries are stored in the base adapter's
     * already initialised state.
     */
    init {
        loadData(context, poiOfferRestrictions)
    }

    /**
     * setEntries comes first, then reload. The context serves only this call and is not kept.
     */
    private fun loadData(context: Context, poiOfferRestrictions: List<GraphitiDiscoveryPoiOfferRestriction>) {
        setEntries(poiOfferRestrictions)
        reload(context, false)
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.list_entry_generic_bullet_item, parent, false)
            .let { ViewHolder(it) }
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
            .let { ViewHolder(it) }
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        mEntries[position].run {
            // The bullet text is only set when the layout has a bullet_title view.
            holder.bulletTitle?.let { it.text = label }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: View? = itemView.findViewById(R.id.row_frame)
        val bulletTitle: TextView? = itemView.findViewById(R.id.bullet_title)
    }
}
