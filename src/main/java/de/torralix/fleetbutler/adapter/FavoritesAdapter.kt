/*
 * Shows favorite parking stations as rows with an optional image, the name, an address of up to
 * two lines and, when allowed, the vehicle and free-slot counts. setEntries replaces the backing
 * list and setListener stores the click target. onBindViewHolder hands each station, the current
 * listener and the showStationMoreInfo flag to FavoriteStationViewHolder.bind, which first resets
 * every optional view and then fills it from the station. A tap on a row passes that row's station
 * back through FavoriteRecyclerItemListener.
 */
package de.torralix.fleetbutler.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ListEntryStationBinding
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.GraphitiParking
import java.util.Locale

/**
 * showStationMoreInfo is fixed for the adapter's lifetime and is passed unchanged to every bind
 * call.
 */
class FavoritesAdapter(
    private var favoriteStations: List<GraphitiParking>,
    private val showStationMoreInfo: Boolean,
) : RecyclerView.Adapter<FavoritesAdapter.FavoriteStationViewHolder>() {

    /**
     * Stays null until setListener is called. Each row keeps the listener it got at bind time, so
     * rows bound before the call only pick up a new one when they are rebound.
     */
    private var listener: FavoriteRecyclerItemListener? = null

    /**
     * Set the entries of this adapter.
     *
     * @param favoriteStations Entries
     */
    fun setEntries(favoriteStations: List<GraphitiParking>) {
        this.favoriteStations = favoriteStations
    }

    /**
     * Set the listener of this adapter.
     *
     * @param listener Listener object
     */
    fun setListener(listener: FavoriteRecyclerItemListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteStationViewHolder {
        val binding =
            ListEntryStationBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FavoriteStationViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FavoriteStationViewHolder, position: Int) {
        holder.bind(favoriteStations[position], listener, showStationMoreInfo)
    }

    override fun getItemCount(): Int = favoriteStations.size

    /**
     * ViewHolder for a list entry.
     *
     * @param itemBinding Binding of the list entry.
     */
    class FavoriteStationViewHolder(private val itemBinding: ListEntryStationBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        /**
         * Bind an entry.
         *
         * @param station              One station of the favorite stations.
         * @param recyclerItemListener Listener for the recycler item.
         * @param showStationMoreInfo  Whether the vehicle and slot info may be shown.
         */
        @SuppressLint("SetTextI18n")
        fun bind(
            station: GraphitiParking,
            recyclerItemListener: FavoriteRecyclerItemListener?,
            showStationMoreInfo: Boolean,
        ) {
            // The frame's context is used for string and drawable lookups below.
            val context = itemBinding.frame.context

            // Recycled holders still show the previous station's image, subtitle and info block,
            // so all three are hidden and cleared before this station decides what to show.
            itemBinding.image.visibility = View.GONE
            itemBinding.subtitle.visibility = View.GONE
            itemBinding.subtitle.text = null
            itemBinding.stationInfoLayout.visibility = View.GONE

            // The image view is only made visible when both the image object and its url are
            // present; otherwise it stays hidden from the reset above.
            if (station.image != null) {
                val url = station.image!!.url
                if (url != null) {
                    itemBinding.image.visibility = View.VISIBLE
                    PrintHelper.picture(
                        itemBinding.frame.context,
                        url,
                        itemBinding.image,
                        0,
                        true
                    )
                }
            }

            itemBinding.title.text = station.name

            // Either address line may come back null, and the subtitle is only shown if at least
            // one line is non-null.
            var subtitleNew =
                PrintHelper.getAddressLine1(station.street, station.streetNumber)

            if (subtitleNew != null) {
                itemBinding.subtitle.visibility = View.VISIBLE
                itemBinding.subtitle.text = subtitleNew
            }

            subtitleNew = PrintHelper.getAddressLine2(station.zipcode, station.town)

            if (subtitleNew != null) {
                itemBinding.subtitle.visibility = View.VISIBLE
                // Line 2 is appended when line 1 already put text in the subtitle. If line 1
                // was null, line 2 becomes the whole subtitle.
                val subtitleText = itemBinding.subtitle.text
                if (subtitleText?.isNotEmpty() == true) {
                    itemBinding.subtitle.text = String.format(
                        Locale.getDefault(),
                        "%s\n%s", subtitleText, subtitleNew
                    )
                } else {
                    itemBinding.subtitle.text = subtitleNew
                }
            }

            // This is null when currentVehicles is null and 0 when the list is empty, so "0" and
            // "-" show different cases.
            val amountVehicles = station.currentVehicles?.size
            val amountLockers = station.capacityCurrentlyFree

            // With 3 vehicles this reads "<label>: 3"; with a null count it reads "<label>: -".
            itemBinding.vehicles.text = String.format(
                Locale.getDefault(),
                "%s: %s",
                context.getString(R.string.station_details_available_vehicles),
                amountVehicles ?: "-"
            )

            itemBinding.vehicles.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(context, R.drawable.ic_bike_24dp),
                null,
                null,
                null
            )

            itemBinding.freeSlots.text = String.format(
                Locale.getDefault(),
                "%s: %s",
                context.getString(R.string.station_details_free_slots),
                amountLockers ?: "-"
            )

            itemBinding.freeSlots.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(context, R.drawable.ic_baseline_power_24),
                null,
                null,
                null
            )

            // Both count texts are always filled, but their container is only shown when the flag
            // is set and at least one count is non-null. For example, with the flag set and both
            // counts null, it stays hidden.
            if (showStationMoreInfo && (amountVehicles != null || amountLockers != null)) {
                itemBinding.stationInfoLayout.visibility = View.VISIBLE
            }

            // The listener captured here may be null, and then a tap does nothing.
            itemBinding.frame.setOnClickListener {
                recyclerItemListener?.onFavoriteItemClicked(station)
            }
        }

    }

    /**
     * Interface to communicate with the RecyclerView.
     *
     */
    interface FavoriteRecyclerItemListener {
        /**
         * On item clicked.
         *
         * @param station One station of the favorite stations.
         */
        fun onFavoriteItemClicked(station: GraphitiParking)
    }
}
