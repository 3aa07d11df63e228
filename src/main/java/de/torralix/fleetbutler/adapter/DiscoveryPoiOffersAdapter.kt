/*
 * Shows a horizontal strip of POI offers from a list passed to the constructor. Card width is
 * derived once from the display width less both horizontal margins. It is narrowed to 90% when
 * there is more than one offer. An info text is visible only when the offer's team id is among the
 * user's team ids. Its own impression listener is wrapped into the PaginatedAdapter listener type
 * and registered through the inherited setter.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoiOffer

class DiscoveryPoiOffersAdapter(
    context: Context,
    poiOffers: List<GraphitiDiscoveryPoiOffer>,
    private var userTeamIds: ArrayList<Int>? = null
) : SinglePageAdapter<GraphitiDiscoveryPoiOffer, DiscoveryPoiOffersAdapter.ViewHolder>() {

    /**
     * The margin in pixels, truncated to an Int.
     */
    private val marginValue: Int = context.resources.getDimension(R.dimen.material_horizontal_margin).toInt()
    /**
     * Example: a display width of 1080 with a 48 px margin gives 1080 - 96 = 984.
     */
    private val itemWidth: Int = PrintHelper.getDisplayWidth(context, false) - marginValue * 2

    /**
     * Told which offer the horizontal list shows once scrolling stops on it.
     */
    interface OnItemImpressionListener {
        fun onImpression(offer: GraphitiDiscoveryPoiOffer?, adapterPosition: Int)
    }

    init {
        loadData(context, poiOffers)
    }

    /**
     * The inner call resolves to the inherited overload because its argument is a
     * PaginatedAdapter.OnItemImpressionListener, so it does not recurse. The wrapper forwards the
     * offer and its index unchanged.
     */
    fun setOnItemImpressionListener(listener: OnItemImpressionListener) {
        setOnItemImpressionListener(PaginatedAdapter.OnItemImpressionListener<GraphitiDiscoveryPoiOffer> { offer, index ->
            listener.onImpression(offer, index)
        })
    }

    private fun loadData(context: Context, poiOffers: List<GraphitiDiscoveryPoiOffer>) {
        setEntries(poiOffers)
        reload(context, false)
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_discovery_poi_offer_header, parent, false)
            .let { ViewHolder(it) }
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
            .let { ViewHolder(it) }
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        mEntries[position].run offer@{
            holder.rootView?.context?.run context@{
                // The width is chosen on a holder's first bind only. The holder keeps that width
                // for later binds, even if the number of entries changes.
                if (!holder.isSizeSet) {
                    holder.rootView.layoutParams?.width =
                        if (mEntries.size > 1) (itemWidth * 90) / 100 else itemWidth
                    // Assigning the layout params back to the view makes the changed width take
                    // effect.
                    holder.rootView.layoutParams = holder.rootView.layoutParams
                    holder.isSizeSet = true
                }
                holder.name?.let { it.text = this@offer.name }

                // Starts false, so a null userTeamIds list or an offer without teamId leaves the
                // info text hidden.
                var visibility = false
                userTeamIds?.let userTeamIds@{
                    for (userTeamId in it) {
                        this@offer.teamId?.let {
                            if (userTeamId == this@offer.teamId) {
                                visibility = true
                                // Returning from the labeled let ends the loop at the first
                                // matching team id.
                                return@userTeamIds
                            }
                        }
                    }
                }

                // INVISIBLE rather than GONE keeps the info text's space, so cards with and
                // without it keep the same layout.
                holder.infoText?.let { it.visibility = if (visibility) View.VISIBLE else View.INVISIBLE }

                // The image is cleared first; with no medium image URL, nothing is loaded and the
                // row shows no image.
                holder.image?.setImageDrawable(null)
                this@offer.image?.mediumUrl?.let { imageUrl ->
                    holder.image?.let { image ->
                        PrintHelper.picture(this@context, imageUrl, image, 0, false)
                    }
                }
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Starts false for each new holder, so the first bind sets its width.
         */
        var isSizeSet: Boolean = false
        val rootView: View? = itemView.findViewById(R.id.frame)
        val image: ImageView? = itemView.findViewById(R.id.image)
        val name: TextView? = itemView.findViewById(R.id.name)
        val infoText: TextView? = itemView.findViewById(R.id.info_text)
    }
}
