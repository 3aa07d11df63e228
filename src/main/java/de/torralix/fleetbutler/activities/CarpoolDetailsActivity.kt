/*
 * The screen is built from the Carpool in the intent. showCarpool fills every view and wires the
 * buttons from that object. It runs again with fresh data after leaving the carpool, or after
 * either launched screen answers RESULT_OK. The current user's role, found by matching ids in the
 * carpool's users, picks the main button: drivers edit, members and pending users leave, everyone
 * else asks to join. Reloads take the id from the intent's carpool, not from the last loaded one.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.api.model.Place
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.CarpoolTripsAdapter
import de.torralix.fleetbutler.adapter.CarpoolUsersAdapter
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Carpool
import de.torralix.fleetbutler_sdk.models.CarpoolTrip
import de.torralix.fleetbutler_sdk.models.EmptyHash
import de.torralix.fleetbutler_sdk.models.EnumCarpoolDirection
import de.torralix.fleetbutler_sdk.models.EnumCarpoolTripParticipation
import de.torralix.fleetbutler_sdk.models.EnumCarpoolUserRole
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * Shows one carpool: route, times, seats, weekdays, its users with their roles and its trips. The
 * driver edits it and answers pending requests from here, a member or pending user leaves it,
 * anyone else asks to join it at the pickup place chosen in the search; the stops of the sample
 * trip or of a listed trip open below.
 */
class CarpoolDetailsActivity : IndividualActivity() {

    /**
     * Set only in onCreate and read only when a join request is sent; it may be null.
     */
    private var mPickupLocation: Place? = null

    /** An answered request (RESULT_OK) changes a user's role: the carpool is loaded again. */
    private val answerRequestActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Without the extra or its id, nothing reloads and the old content stays.
                intent.getParcelableExtra<Carpool>(ARGUMENT_CARPOOL)?.id?.let { reloadCarpool(it) }
            }
        }

    /** A sent join request (RESULT_OK) makes the user a pending member: the carpool is loaded again. */
    private val joinRequestActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                intent.getParcelableExtra<Carpool>(ARGUMENT_CARPOOL)?.id?.let { reloadCarpool(it) }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carpool_details)
        setupToolbarWithHome()

        // A missing carpool closes the screen before anything is drawn.
        val carpool = intent.getParcelableExtra<Carpool>(ARGUMENT_CARPOOL) ?: return finish()
        mPickupLocation = intent.getParcelableExtra<Place>(ARGUMENT_PICKUP_LOCATION)
        showCarpool(carpool)
    }

    private fun showCarpool(carpool: Carpool) {
        val pickupLocation = mPickupLocation
        val trip = carpool.tripSample
        // Null when no user is signed in or the user is not in the list; both cases lead to the
        // join button below. For example, with users A as driver and B as member, signed-in user B
        // gets MEMBER.
        val currentUserRole = carpool.users?.firstOrNull { it.id == Api.getInstance().currentUser?.id }?.userRole

        // Missing names are dropped: an origin "Home" with no destination gives "Home", and both
        // names give "Home – Office".
        findViewById<TextView>(R.id.title).text =
            listOfNotNull(carpool.originAddress?.name, carpool.destinationAddress?.name).joinToString(" – ")
        findViewById<TextView>(R.id.direction).setText(
            if (carpool.direction == EnumCarpoolDirection.TO_WORK_TRIP) R.string.carpool_details_to_work_label
            else R.string.carpool_details_return_label)
        // listOfNotNull drops whichever time string comes back null, so no dangling dash is shown.
        findViewById<TextView>(R.id.time).text =
            listOfNotNull(PrintHelper.getTimeString(trip?.departureTime), PrintHelper.getTimeString(trip?.arrivalTime)).joinToString(" – ")
        // A missing seat count shows as "-".
        findViewById<TextView>(R.id.seats).text =
            getString(R.string.carpool_details_seats_label, carpool.totalSeats?.toString() ?: "-")
        val days = carpool.days
        // shortWeekdays is indexed by the Calendar day constants, so names[Calendar.MONDAY] is
        // Monday's short name in the default locale.
        val names = DateFormatSymbols.getInstance().shortWeekdays
        findViewById<TextView>(R.id.weekdays).text = listOf(
            days?.monday to Calendar.MONDAY, days?.tuesday to Calendar.TUESDAY, days?.wednesday to Calendar.WEDNESDAY,
            days?.thursday to Calendar.THURSDAY, days?.friday to Calendar.FRIDAY, days?.saturday to Calendar.SATURDAY,
            days?.sunday to Calendar.SUNDAY
        ).filter { it.first == true }.joinToString(", ") { names[it.second] }

        val stops = findViewById<View>(R.id.trip_stops)
        // The row is hidden when there is no sample trip. The listener is set anyway and never
        // fires while the row is hidden.
        stops.visibility = if (trip != null) View.VISIBLE else View.GONE
        stops.setOnClickListener { showTripStops(carpool, trip) }

        // Each call of showCarpool builds new adapters, so a reload replaces the rows instead of
        // adding to them.
        val usersAdapter = CarpoolUsersAdapter(currentUserRole)
        usersAdapter.setOnItemClickListener { _, user ->
            // The driver answers a pending request by tapping its row, which shows the answer label.
            if (currentUserRole == EnumCarpoolUserRole.DRIVER
                && (user?.userRole == EnumCarpoolUserRole.PENDING || user?.userRole == EnumCarpoolUserRole.PENDING_SINGLE_TRIP)) {
                val intent = Intent(this, CarpoolAnswerRequestActivity::class.java)
                intent.putExtra(CarpoolAnswerRequestActivity.ARGUMENT_CARPOOL, carpool)
                intent.putExtra(CarpoolAnswerRequestActivity.ARGUMENT_CARPOOL_USER, user)
                answerRequestActivityResultLauncher.launch(intent)
                overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
            }
        }
        usersAdapter.setOnItemOptionsClickListener { _, user ->
            startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", user?.phone ?: "", null)))
        }
        findViewById<RecyclerView>(R.id.carpool_users).apply {
            layoutManager = LinearLayoutManager(this@CarpoolDetailsActivity)
            adapter = usersAdapter
        }
        usersAdapter.setEntries(carpool.users)
        usersAdapter.reload(this, false)

        // A user who is not in the carpool sees the trips as a guest.
        val tripsAdapter = CarpoolTripsAdapter(currentUserRole ?: EnumCarpoolUserRole.GUEST)
        tripsAdapter.setOnItemClickListener { _, listedTrip -> showTripStops(carpool, listedTrip) }
        findViewById<RecyclerView>(R.id.carpool_trips).apply {
            layoutManager = LinearLayoutManager(this@CarpoolDetailsActivity)
            adapter = tripsAdapter
        }
        tripsAdapter.setEntries(carpool.trips)
        tripsAdapter.reload(this, false)

        val mainAction = findViewById<Button>(R.id.main_action)
        // Someone who drives the sample trip can edit the carpool even without the driver role.
        if (currentUserRole == EnumCarpoolUserRole.DRIVER || trip?.userParticipation == EnumCarpoolTripParticipation.DRIVER) {
            mainAction.setText(R.string.edit_carpool_title)
            mainAction.setOnClickListener {
                val intent = Intent(this, CarpoolOptionsActivity::class.java)
                intent.putExtra(CarpoolOptionsActivity.ARGUMENT_CARPOOL, carpool)
                startActivity(intent)
                overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
                // This screen finishes after opening the options, so going back does not return to
                // details that may be out of date.
                finish()
            }
        } else if (currentUserRole in listOf(EnumCarpoolUserRole.MEMBER, EnumCarpoolUserRole.MEMBER_SINGLE_TRIP,
                EnumCarpoolUserRole.PENDING, EnumCarpoolUserRole.PENDING_SINGLE_TRIP)) {
            mainAction.setText(R.string.carpool_details_leave_button)
            mainAction.setOnClickListener { leaveCarpool(carpool) }
        } else {
            mainAction.setText(R.string.carpool_join_request_title)
            mainAction.setOnClickListener {
                val intent = Intent(this, CarpoolJoinRequestActivity::class.java)
                // The id travels as a string; a missing id sends null.
                intent.putExtra(CarpoolJoinRequestActivity.ARGUMENT_CARPOOL_ID, carpool.id?.toString())
                intent.putExtra(CarpoolJoinRequestActivity.ARGUMENT_PICKUP_LOCATION, pickupLocation)
                joinRequestActivityResultLauncher.launch(intent)
                overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
            }
        }
    }

    private fun showTripStops(carpool: Carpool, trip: CarpoolTrip?) {
        val intent = Intent(this, CarpoolTripStopsActivity::class.java)
        intent.putExtra(CarpoolTripStopsActivity.ARGUMENT_CARPOOL, carpool)
        intent.putExtra(CarpoolTripStopsActivity.ARGUMENT_CARPOOL_TRIP, trip)
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    /** The user leaves the carpool; the carpool then shows without them. */
    private fun leaveCarpool(carpool: Carpool) {
        // Without an id nothing happens, and the progress overlay is shown only once the request
        // can be made.
        val carpoolId = carpool.id ?: return
        showGlobalProgress()
        Api.getInstance().leaveCarpool(this, carpoolId.toString(), object : BasicCallback<EmptyHash>(this) {
            override fun success(t: EmptyHash) {
                super.success(t)
                // The reload recomputes the role, so the main button changes to the join request.
                reloadCarpool(carpoolId)
            }

            override fun finished() {
                super.finished()
                dismissGlobalProgress()
            }
        })
    }

    /**
     * No progress is shown here. Only success is handled, so a failed reload keeps the content
     * already on screen.
     */
    private fun reloadCarpool(carpoolId: Int) {
        Api.getInstance().getCarpool(this, carpoolId.toString(), object : BasicCallback<Carpool>(this) {
            override fun success(t: Carpool) {
                super.success(t)
                showCarpool(t)
            }
        })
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
