package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.libraries.places.api.model.Place
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.Carpool
import de.torralix.fleetbutler_sdk.models.EnumCarpoolDirection
import de.torralix.fleetbutler_sdk.models.EnumCarpoolTripParticipation
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * Shows one carpool: route, times, seats and weekdays. The driver edits it from here, anyone else
 * asks to join it at the pickup place chosen in the search; the sample trip's stops open below.
 */
class CarpoolDetailsActivity : IndividualActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carpool_details)
        setupToolbarWithHome()

        val carpool = intent.getParcelableExtra<Carpool>(ARGUMENT_CARPOOL) ?: return finish()
        val pickupLocation = intent.getParcelableExtra<Place>(ARGUMENT_PICKUP_LOCATION)
        val trip = carpool.tripSample

        findViewById<TextView>(R.id.title).text =
            listOfNotNull(carpool.originAddress?.name, carpool.destinationAddress?.name).joinToString(" – ")
        findViewById<TextView>(R.id.direction).setText(
            if (carpool.direction == EnumCarpoolDirection.TO_WORK_TRIP) R.string.carpool_details_to_work_label
            else R.string.carpool_details_return_label)
        findViewById<TextView>(R.id.time).text =
            listOfNotNull(PrintHelper.getTimeString(trip?.departureTime), PrintHelper.getTimeString(trip?.arrivalTime)).joinToString(" – ")
        findViewById<TextView>(R.id.seats).text =
            getString(R.string.carpool_details_seats_label, carpool.totalSeats?.toString() ?: "-")
        val days = carpool.days
        val names = DateFormatSymbols.getInstance().shortWeekdays
        findViewById<TextView>(R.id.weekdays).text = listOf(
            days?.monday to Calendar.MONDAY, days?.tuesday to Calendar.TUESDAY, days?.wednesday to Calendar.WEDNESDAY,
            days?.thursday to Calendar.THURSDAY, days?.friday to Calendar.FRIDAY, days?.saturday to Calendar.SATURDAY,
            days?.sunday to Calendar.SUNDAY
        ).filter { it.first == true }.joinToString(", ") { names[it.second] }

        val stops = findViewById<View>(R.id.trip_stops)
        stops.visibility = if (trip != null) View.VISIBLE else View.GONE
        stops.setOnClickListener {
            val intent = Intent(this, CarpoolTripStopsActivity::class.java)
            intent.putExtra(CarpoolTripStopsActivity.ARGUMENT_CARPOOL, carpool)
            intent.putExtra(CarpoolTripStopsActivity.ARGUMENT_CARPOOL_TRIP, trip)
            startActivity(intent)
            overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
        }

        val mainAction = findViewById<Button>(R.id.main_action)
        if (trip?.userParticipation == EnumCarpoolTripParticipation.DRIVER) {
            mainAction.setText(R.string.edit_carpool_title)
            mainAction.setOnClickListener {
                val intent = Intent(this, CarpoolOptionsActivity::class.java)
                intent.putExtra(CarpoolOptionsActivity.ARGUMENT_CARPOOL, carpool)
                startActivity(intent)
                overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
                finish()
            }
        } else {
            mainAction.setText(R.string.carpool_join_request_title)
            mainAction.setOnClickListener {
                val intent = Intent(this, CarpoolJoinRequestActivity::class.java)
                intent.putExtra(CarpoolJoinRequestActivity.ARGUMENT_CARPOOL_ID, carpool.id?.toString())
                intent.putExtra(CarpoolJoinRequestActivity.ARGUMENT_PICKUP_LOCATION, pickupLocation)
                startActivity(intent)
                overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
            }
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "carpool_details")
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    companion object {
        const val ARGUMENT_CARPOOL = "ARGUMENT_CARPOOL"
        const val ARGUMENT_PICKUP_LOCATION = "ARGUMENT_PICKUP_LOCATION"
    }
}
