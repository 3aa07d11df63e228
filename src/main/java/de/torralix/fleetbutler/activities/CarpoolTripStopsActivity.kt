package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.CarpoolTripStopsFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.CarPoolHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.Carpool
import de.torralix.fleetbutler_sdk.models.CarpoolTrip
import de.torralix.fleetbutler_sdk.models.EnumCarpoolDirection

/**
 * Shows the stops of one carpool trip in a modal. The title follows the carpool's direction, and
 * the subtitle shows the trip's departure time. CarpoolTripStopsFragment receives the carpool and
 * trip from the intent.
 */
class CarpoolTripStopsActivity : RoundEdgeModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val carpool = intent.getParcelableExtra<Carpool>(ARGUMENT_CARPOOL)
        val trip = intent.getParcelableExtra<CarpoolTrip>(ARGUMENT_CARPOOL_TRIP)

        //Set title
        val title = getString(
            if (carpool?.direction === EnumCarpoolDirection.TO_WORK_TRIP)
                R.string.carpool_trip_stops_to_work_title
            else
                R.string.carpool_trip_stops_to_home_title
        )
        // Any direction other than TO_WORK_TRIP, including a null carpool, uses the to-home title.
        setModalTitle(title)

        // Falls back to "-" when the departure time yields no string, for example when the trip is
        // missing.
        val dateTime = PrintHelper.getDateTimeString(trip?.departureTime) ?: "-"
        // The subtitle flag is false when CarPoolHelper reports the trip as cancelled by the user,
        // and true otherwise.
        setModalSubtitle(dateTime, !CarPoolHelper.isUserCancelledTrip(trip?.cancelledUserIds))

        val stopsFrag = CarpoolTripStopsFragment.newInstance(carpool, trip)
        // The carpool and trip are forwarded as read, so the fragment must accept null values.
        supportFragmentManager.beginTransaction().replace(R.id.container_frame, stopsFrag).commit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "carpool_trip_stops")
    }

    companion object {
        const val ARGUMENT_CARPOOL = "ARGUMENT_CARPOOL"
        const val ARGUMENT_CARPOOL_TRIP = "ARGUMENT_CARPOOL_TRIP"
    }
}
