/*
 * A paginated list of carpools from the carpools API. The public-mode flag is fixed when the
 * adapter is built; the search point in mSelectedPlace is read again on every page request. Each
 * page's carpools and pagination go to onSuccess, and failures go to onFailure. The hook that runs
 * after the empty state is shown passes an "ended empty" signal to an optional listener. A tap on
 * a row goes to the generic item click listener.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.libraries.places.api.model.Place

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Carpool
import de.torralix.fleetbutler_sdk.models.CarpoolsResponse

import org.json.JSONObject

/**
 * The user's carpools, or in public mode the carpools open to join, searched around
 * mSelectedPlace when one is set.
 */
class CarpoolsAdapter(private val isPublicMode: Boolean = false) :
    PaginatedAdapter<Carpool, CarpoolsAdapter.ViewHolder>() {

    interface OnAfterEmptyStateListener {
        fun onAfterEmptyState()
    }

    /**
     * Read on each page request, so it must be set before load. A change in the middle of a list
     * only affects the pages loaded after it.
     */
    var mSelectedPlace: Place? = null
    private var mOnAfterEmptyStateListener: OnAfterEmptyStateListener? = null

    fun setOnAfterEmptyStateListener(listener: OnAfterEmptyStateListener?) {
        mOnAfterEmptyStateListener = listener
    }

    override fun loadPage(context: Context, page: Int) {
        // Coordinates are added only when the selected place has a LatLng; otherwise no search
        // point is sent.
        val parameters = Api.ParamsForGetCarpoolsBuilder().setPage(page).setPublicMode(isPublicMode)
        mSelectedPlace?.latLng?.let {
            // Coordinates are narrowed to Float for the request builder.
            parameters.setLat(it.latitude.toFloat()).setLng(it.longitude.toFloat())
        }
        Api.getInstance().getCarpools(context, parameters, object : BasicCallback<CarpoolsResponse>(context) {
            override fun success(t: CarpoolsResponse) {
                super.success(t)
                onSuccess(t.carpools, t.pagination)
            }

            override fun failure(error: Callback.Error, json: JSONObject?) {
                super.failure(error, json)
                onFailure(context, error, json)
            }
        })
    }

    /**
     * The listener hears only of a list that finished loading empty.
     */
    override fun onAfterEmptyState(emptyState: View) {
        // The listener fires only when no more pages are expected and the list holds no items.
        // Example: an empty first page that has no following page fires it.
        if (!mHasMorePages && itemCount == 0) mOnAfterEmptyStateListener?.onAfterEmptyState()
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_entry_generic_icon_title_subtitle_value, parent, false))
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false))
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val carpool = mEntries[position]
        // Missing names are skipped before joining. Example: origin "Home" with no destination
        // name gives "Home"; both missing gives an empty title.
        holder.title?.text = listOfNotNull(carpool.originAddress?.name, carpool.destinationAddress?.name).joinToString(" – ")
        holder.subtitle?.text = carpool.destinationAddress?.address
        // With no seat count, the value text is set to null.
        holder.value?.text = carpool.totalSeats?.toString()
        holder.itemView.setOnClickListener { mOnItemClickListener?.onItemClick(it, carpool) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView? = itemView.findViewById(R.id.title)
        val subtitle: TextView? = itemView.findViewById(R.id.subtitle)
        val value: TextView? = itemView.findViewById(R.id.value)
    }
}
