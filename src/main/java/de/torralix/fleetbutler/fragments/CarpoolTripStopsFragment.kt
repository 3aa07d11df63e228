/*
 * Shows the stops of one carpool trip in a vertical RecyclerView and opens Google Maps navigation
 * to a tapped stop. newInstance packs the carpool and trip into the arguments. onCreateView reads
 * them and configures a CarpoolTripStopsAdapter with the carpool's direction and the trip's
 * cancelled state. It then attaches the adapter to the list.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.CarpoolTripStopsAdapter
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler_sdk.models.Carpool
import de.torralix.fleetbutler_sdk.models.CarpoolTrip
import de.torralix.fleetbutler_sdk.models.EnumCarpoolDirection
import de.torralix.fleetbutler_sdk.models.EnumCarpoolTripState

/**
 * Lists the stops of one carpool trip in order; a cancelled trip shows them disabled.
 */
class CarpoolTripStopsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_carpool_trip_stops, container, false)
        val carpool = arguments?.getParcelable<Carpool>(ARGUMENT_CARPOOL)
        val trip = arguments?.getParcelable<CarpoolTrip>(ARGUMENT_CARPOOL_TRIP)
        // A missing carpool or direction falls back to TO_WORK_TRIP, and a missing trip gives an
        // empty list.
        val adapter = CarpoolTripStopsAdapter(carpool?.direction ?: EnumCarpoolDirection.TO_WORK_TRIP)
        adapter.mIsTripCancelled = trip?.state == EnumCarpoolTripState.CANCELLED
        adapter.setEntries(trip?.stops ?: emptyList())
        // A tap navigates to the stop: its navigational point if it has one, else its point.
        adapter.setOnItemClickListener { _, stop ->
            stop.location?.let { location ->
                if (location.navigationalLat != null && location.navigationalLng != null) {
                    // The navigational point wins only when both of its coordinates exist. A stop
                    // with no complete pair, or with no location, ignores the tap.
                    MapHelper.navigateWithGoogleMaps(activity, LatLng(location.navigationalLat.toDouble(), location.navigationalLng.toDouble()), false)
                } else if (location.lat != null && location.lng != null) {
                    MapHelper.navigateWithGoogleMaps(activity, LatLng(location.lat.toDouble(), location.lng.toDouble()), false)
                }
            }
        }
        adapter.reload(inflater.context, false)
        root.findViewById<RecyclerView>(R.id.recycler_view).apply {
            // A LinearLayoutManager on the RecyclerView's own context lays the stops out top to
            // bottom in list order.
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        return root
    }

    companion object {
        private const val ARGUMENT_CARPOOL = "ARGUMENT_CARPOOL"
        private const val ARGUMENT_CARPOOL_TRIP = "ARGUMENT_CARPOOL_TRIP"

        /**
         * Both arguments may be null. onCreateView then shows an empty list with the default
         * direction.
         */
        fun newInstance(carpool: Carpool?, trip: CarpoolTrip?): CarpoolTripStopsFragment {
            val fragment = CarpoolTripStopsFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARGUMENT_CARPOOL, carpool)
                putParcelable(ARGUMENT_CARPOOL_TRIP, trip)
            }
            return fragment
        }
    }
}
