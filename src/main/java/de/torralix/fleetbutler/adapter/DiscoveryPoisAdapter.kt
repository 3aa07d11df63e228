/*
 * Takes POIs already known to the caller and fetches their full records, including image, provider
 * and offers, by id from the "discovery/pois" endpoint. It requests them sorted by distance,
 * optionally relative to a center position, with a page size of 100. The request is built and sent
 * from init, and the response list is passed to the base class through setEntries. Binding fills
 * one fixed-width card per POI and hides the name, price and distance views when that data is
 * absent. A tap on a card's details area passes the POI to the item click listener.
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
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback

import org.json.JSONObject

import java.util.Locale

class DiscoveryPoisAdapter(
    context: Context,
    poisToShowList: List<GraphitiDiscoveryPoi>,
    centerLocation: String?,
) : SinglePageAdapter<GraphitiDiscoveryPoi, DiscoveryPoisAdapter.ViewHolder>() {

    private val mContext: Context = context
    /**
     * Each card gets 90% of the display width in integer pixels, with the multiply done first so
     * rounding happens only once. For example, 1080 * 90 = 97200, and 97200 / 100 = 972.
     */
    private val mItemWidth: Int = (PrintHelper.getDisplayWidth(context, false) * 90) / 100

    init {
        loadData(context, poisToShowList, centerLocation)
    }

    private fun loadData(context: Context, poisList: List<GraphitiDiscoveryPoi>, centerLocation: String?) {
        // load data from Api
        val builder = ParamsForGraphitiCallBuilder()
        builder.setExtraFields("pois", listOf("image", "provider", "offers"))
        // Only the ids of the passed POIs are sent, and everything that is displayed comes from
        // the response.
        builder.setFilter("id", null, poisList.map { it.id })
        // When there is no center location, no center_position filter is sent, but the distance
        // sort is still requested.
        if (centerLocation != null) builder.setFilter("center_position", null, centerLocation)
        builder.setSort("distance", false)
        // The page size is passed as the string "100".
        builder.setPage("size", "100")

        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>().getGraphitiCallResults(
            context,
            GraphitiGenericArrayResponse(GraphitiDiscoveryPoi::class.java).classType,
            listOf("discovery", "pois"),
            builder.export(),
            object : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>(
                context
            ) {
                override fun success(discoveryPoiResponse: GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>) {
                    super.success(discoveryPoiResponse)
                    setEntries(discoveryPoiResponse.data)
                    reload(context, false)
                }

                override fun failure(error: Callback.Error, json: JSONObject?) {
                    super.failure(error, json)
                    onFailure(context, error, json)
                }
            })
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_discovery_poi, parent, false)
        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_horizontal_card_loading, parent, false)
        return ViewHolder(view)
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val item = mEntries[position]

        // calculate item size
        if (!holder.isSizeSet) {
            val layoutParams = holder.rootView?.layoutParams
            layoutParams?.width = mItemWidth
            holder.rootView?.layoutParams = layoutParams
            holder.isSizeSet = true
        }

        // set fields
        item.image?.mediumUrl?.run {
            holder.image?.let { image ->
                PrintHelper.picture(mContext, this, image, 0, false)
            }
        }

        item.provider?.image?.mediumUrl?.run {
            holder.providerImage?.let { image ->
                PrintHelper.picture(mContext, this, image, 0, false)
            }
        }

        // This text is set whether or not a provider is present, with the provider name passed as
        // the format argument.
        holder.providerText?.text = mContext.getString(R.string.discovery_poi_provider_text, item.provider?.name)

        // The name view is shown only for a non-null name and is otherwise removed from the layout
        // with GONE.
        item.name?.let { name ->
            holder.name?.visibility = View.VISIBLE
            holder.name?.text = name
        } ?: run {
            holder.name?.visibility = View.GONE
        }

        // The price comes from the first tariff slot of the first offer, and a null or empty link
        // anywhere in that chain hides the price. The unit label uses PrintHelper.tariffSlot and
        // falls back to the slot title when that returns null. For example, a formatted price
        // "0,30 €" with label "min" shows "0,30 € / min".
        item.offers?.getOrNull(0)?.tariff?.tariffSlots?.getOrNull(0)?.let { tariffSlot ->
            holder.price?.visibility = View.VISIBLE
            holder.price?.text = String.format(
                Locale.getDefault(),
                "%s / %s",
                tariffSlot.toPayPerUnit?.formatted,
                PrintHelper.tariffSlot(mContext, tariffSlot.name) ?: tariffSlot.title
            )
        } ?: run {
            holder.price?.visibility = View.GONE
            // The text is cleared along with hiding the view, so a recycled card carries no stale
            // price.
            holder.price?.text = ""
        }

        // The formatted distance is inserted into the walking distance string, and the view is
        // hidden when either distance or its formatted value is null.
        item.distance?.formatted?.let {distance ->
            holder.distance?.visibility = View.VISIBLE
            holder.distance?.text = mContext.getString(
                R.string.vehicle_bottom_sheet_walking_distance_text,
                distance
            )
        } ?: run {
            holder.distance?.visibility = View.GONE
        }

        // forward click to listener
        holder.discoveryPoiDetails?.setOnClickListener { view ->
            mOnItemClickListener?.onItemClick(view, item)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This is per-holder state that records whether the card width was already applied. It
         * lets binding skip resizing when a holder is reused.
         */
        internal var isSizeSet: Boolean = false
        internal val rootView: View? = itemView.findViewById(R.id.frame)
        internal val discoveryPoiDetails: View? = itemView.findViewById(R.id.discovery_poi_details)
        internal val image: ImageView? = itemView.findViewById(R.id.image)
        internal val name: TextView? = itemView.findViewById(R.id.name)
        internal val providerImage: ImageView? = itemView.findViewById(R.id.provider_image)
        internal val providerText: TextView? = itemView.findViewById(R.id.provider_text)
        internal val price: TextView? = itemView.findViewById(R.id.price)
        internal val distance: TextView? = itemView.findViewById(R.id.distance)
    }
}
