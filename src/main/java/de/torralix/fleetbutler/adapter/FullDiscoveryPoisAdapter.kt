/*
 * Pages through discovery points of interest loaded from the "discovery/pois" endpoint, 20 per
 * request, sorted by distance. setFilters stores the bounding box, vehicle type, center position
 * and organization-registration flag, resets the page counter and calls the inherited reload. Each
 * loadPage raises currentPage and builds a request from whichever filters are set. It asks for the
 * image, provider and offers fields that binding reads, and passes the results to onSuccess or
 * onFailure. onBindEntryViewHolder fills one detail row per entry, and both the entry and loading
 * layouts share one ViewHolder class.
 */
package de.torralix.fleetbutler.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLngBounds
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.BoundingBox
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Pagination
import java.util.Locale
import org.json.JSONObject

class FullDiscoveryPoisAdapter(
    private var latLngBounds: LatLngBounds?,
    private var selectedVehicleType: String?,
    private var centerLocation: String?,
    private var selectedFilterByOrganizationsState: Boolean
) :
    PaginatedAdapter<GraphitiDiscoveryPoi, FullDiscoveryPoisAdapter.ViewHolder>() {

    /**
     * Counts the pages requested so far. 0 means none, and because loadPage increments before
     * sending, the first request asks for page number 1.
     */
    var currentPage : Int = 0

    /**
     * selectedFilterByOrganizationsState defaults to false, so callers that leave it out switch
     * the organization filter off.
     */
    fun setFilters(context:Context, latLngBounds: LatLngBounds?, selectedVehicleType: String?, centerLocation: String?, selectedFilterByOrganizationsState: Boolean = false) {
        this.latLngBounds = latLngBounds
        this.selectedVehicleType = selectedVehicleType
        this.centerLocation = centerLocation
        this.selectedFilterByOrganizationsState = selectedFilterByOrganizationsState
        // This must be reset before reload so the next loadPage starts again at page 1 under the
        // new filters.
        this.currentPage = 0

        reload(context, false)
    }

    override fun loadPage(context: Context, page: Int) {
        // Pages are counted with "currentPage" here, the "page" parameter is not used.
        currentPage++

        val paramsBuilder: ParamsForGraphitiCallBuilder = ParamsForGraphitiCallBuilder()

        // Each corner becomes null when latLngBounds is null. The filter is only added when all
        // four values exist, so a partial box is never sent.
        val boundingBox = BoundingBox()
        boundingBox.neLat = latLngBounds?.northeast?.latitude?.toFloat()
        boundingBox.neLng = latLngBounds?.northeast?.longitude?.toFloat()
        boundingBox.swLat = latLngBounds?.southwest?.latitude?.toFloat()
        boundingBox.swLng = latLngBounds?.southwest?.longitude?.toFloat()

        if (boundingBox.neLat != null && boundingBox.neLng != null && boundingBox.swLat != null && boundingBox.swLng != null) {
            val boundingBoxJson = boundingBox.toJSON()
            paramsBuilder.setFilter("bounding_box", null, boundingBoxJson)
        }

        if (selectedVehicleType != null) {
            // The property is a mutable var, so it cannot be smart-cast after the null check and
            // needs the explicit assertion.
            paramsBuilder.setFilter("vehicle_type", null, selectedVehicleType!!)
        }

        if (centerLocation != null) {
            paramsBuilder.setFilter("center_position", null, centerLocation!!)
        }

        if (selectedFilterByOrganizationsState) {
            // The filter is only sent when true; false sends nothing rather than a false value.
            paramsBuilder.setFilter("allow_organization_registration", null, true)
        }

        paramsBuilder.setSort(
            "distance",
            false
        )
        // These extra fields supply the image, provider and offers that onBindEntryViewHolder
        // reads for the images, provider text and price.
        paramsBuilder.setExtraFields(
            "pois", listOf(
                "image",
                "provider",
                "offers"
            )
        )
        // The page size is passed as the string "20", while the page number is passed as the
        // incremented Int counter.
        paramsBuilder.setPage("size", "20")
        paramsBuilder.setPage("number", currentPage)
        paramsBuilder.setStats("total", "count")

        val graphitiGenericArrayResponse =
            GraphitiGenericArrayResponse(GraphitiDiscoveryPoi::class.java)
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>().getGraphitiCallResults(
            context,
            graphitiGenericArrayResponse.classType,
            listOf("discovery", "pois"),
            paramsBuilder.export(),
            object :
                GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>(
                    context
                ) {
                override fun success(discoveryPoiResponse: GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>) {
                    super.success(discoveryPoiResponse)

                    // An empty result passes no pagination
                    var pagination: Pagination? = null
                    // Pagination is only built when data has entries. With currentPage 2 this
                    // gives currentPage 2 and nextPage 3; an empty or null list hands onSuccess a
                    // null pagination.
                    if (!discoveryPoiResponse.data.isNullOrEmpty()) {
                        pagination = Pagination()
                        pagination.currentPage = currentPage
                        pagination.nextPage = currentPage + 1
                    }
                    onSuccess(discoveryPoiResponse.data, pagination)
                }

                override fun failure(error: Callback.Error, json: JSONObject?) {
                    super.failure(error, json)
                    // The failure goes to the base callback first and then to the adapter's
                    // onFailure with the same error and JSON.
                    onFailure(context, error, json)
                }
            })
    }

    /**
     * Both this and the loading holder use the same ViewHolder class. Its lookups return null for
     * ids a layout does not contain, which is why every field is nullable.
     */
    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_discovery_poi_details, parent, false)
        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val discoveryPoi = mEntries[position]

        // The context comes from the details layout, so if that view is missing from the holder,
        // nothing in the row is bound.
        val context = holder.discoveryPoiDetails?.context
        if (context != null) {
            // The spacer only shows under the final entry once no more pages remain. For example,
            // with 20 entries and mHasMorePages false, only position 19 shows it.
            holder.bottomSpace?.visibility = if (position + 1 == mEntries.size && !mHasMorePages) View.VISIBLE else View.GONE

            // The entry and provider images are only loaded when a URL exists. Otherwise the
            // recycled ImageView is cleared.
            discoveryPoi.image?.mediumUrl?.let { imageUrl ->
                holder.image?.let {
                    PrintHelper.picture(context, imageUrl, it, 0, false)
                }
            } ?: holder.image?.setImageDrawable(null)

            discoveryPoi.provider?.image?.mediumUrl?.let { mediumUrl ->
                holder.providerImage?.let {
                    PrintHelper.picture(context, mediumUrl, it, 0, false)
                }
            } ?: holder.providerImage?.setImageDrawable(null)

            // The provider name is put into the format string as is, even when provider or name is
            // null.
            holder.providerText?.text = context.getString(R.string.discovery_poi_provider_text, discoveryPoi.provider?.name)

            if (discoveryPoi.name != null) {
                holder.name?.visibility = View.VISIBLE
                holder.name?.text = discoveryPoi.name
            } else {
                holder.name?.visibility = View.GONE
            }

            // getOrNull returns null instead of throwing when offers or tariffSlots are empty,
            // which makes the price hidden below.
            val tariffSlot = discoveryPoi.offers?.getOrNull(0)?.tariff?.tariffSlots?.getOrNull(0)

            if (tariffSlot != null) {
                holder.price?.visibility = View.VISIBLE
                // The text has the form "<formatted pay-per-unit> / <slot label>". The label comes
                // from PrintHelper.tariffSlot for the slot name and falls back to the slot title
                // when that returns null.
                holder.price?.text = String.format(
                    Locale.getDefault(), "%s / %s",
                    tariffSlot.toPayPerUnit?.formatted,
                    PrintHelper.tariffSlot(context, tariffSlot.name)
                        ?: tariffSlot.title
                )
            } else {
                holder.price?.visibility = View.GONE
                // The text is cleared as well as hidden, so a recycled row never keeps an older
                // price.
                holder.price?.text = ""
            }

            val formattedDistance = discoveryPoi.distance?.formatted

            if (formattedDistance != null) {
                holder.distance?.visibility = View.VISIBLE
                // The distance is shown through a string resource that embeds the formatted value;
                // without a formatted distance the view is hidden.
                holder.distance?.text =  context.getString(R.string.vehicle_bottom_sheet_walking_distance_text, formattedDistance)
            } else {
                holder.distance?.visibility = View.GONE
            }

            // The click listener field is read when the tap happens, not at bind time, so a
            // listener set later still receives clicks on rows already bound.
            holder.discoveryPoiDetails?.setOnClickListener { view ->
                if (mOnItemClickListener != null) {
                    mOnItemClickListener!!.onItemClick(view, discoveryPoi)
                }
            }
        }
    }

    /**
     * It is declared inner, so it holds a reference to the enclosing adapter.
     */
    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal val discoveryPoiDetails: View? =
            itemView.findViewById(R.id.discovery_poi_details_layout)

        internal val image: ImageView? =
            itemView.findViewById(R.id.image)

        internal val name: TextView? =
            itemView.findViewById(R.id.name)

        internal val providerImage: ImageView? =
            itemView.findViewById(R.id.provider_image)

        internal val providerText: TextView? =
            itemView.findViewById(R.id.provider_text)

        internal val price: TextView? =
            itemView.findViewById(R.id.price)

        internal val distance: TextView? =
            itemView.findViewById(R.id.distance)

        internal val bottomSpace: View? =
            itemView.findViewById(R.id.bottom_space)
    }
}
