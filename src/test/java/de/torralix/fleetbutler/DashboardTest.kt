package de.torralix.fleetbutler

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import android.os.Looper
import de.torralix.backend.Backend
import de.torralix.fleetbutler.activities.CreateBookingActivity
import de.torralix.fleetbutler.activities.LiveMapActivity
import de.torralix.fleetbutler.activities.ModalCreateBookingActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.activities.SearchActivity
import de.torralix.fleetbutler.activities.VehicleFilterSettingsActivity
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.Team
import de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity
import de.torralix.fleetbutler_sdk.Api
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The station-based dashboard, the live map and the vehicle search on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = backendForApp()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.POST_NOTIFICATIONS,
            android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT)
    }

    @After
    fun stopBackend() {
        de.torralix.fleetbutler.helper.VehicleConnectionHelper.getInstance(app, null) // lets go of this test's device
        backend.stop()
    }

    private fun signIn() {
        signInAs("driver@example.com")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Api.getInstance().isAuthorized)
    }

    private fun settle() = repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) }

    /** The texts the user sees in a view. */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    private fun mapOf(activity: Activity): GoogleMap {
        var map: GoogleMap? = null
        activity.findViewById<MapView>(R.id.map).getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        return map!!
    }

    /** Signs in and follows the routing to the station team's dashboard. */
    private fun dashboard(): StationBasedMapDashboardActivity {
        signIn()
        Robolectric.buildActivity(RoutingActivity::class.java).setup()
        val next = nextStarted()
        assertEquals(StationBasedMapDashboardActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(StationBasedMapDashboardActivity::class.java, next).setup().get().also { settle() }
    }

    @Test
    fun dashboardShowsTheTeamsParkingsAndCarsAndBooksATappedCar() {
        val dash = dashboard()
        val tags = mapOf(dash).markers.map { it.tag }
        assertTrue(tags.filterIsInstance<GraphitiVehicle>().map { it.id }.containsAll(listOf("101", "102")))
        assertTrue(tags.filterIsInstance<GraphitiParking>().any { it.name == "Central Station" })
        val list = dash.findViewById<RecyclerView>(R.id.list_vehicle)
        assertTrue(list.adapter!!.itemCount >= 2)
        assertTrue(texts(list.getChildAt(0)).containsAll(listOf("VW Golf", "HH-FB 101")))

        list.getChildAt(0).findViewById<View>(R.id.vehicle_details_small).performClick()
        val booking = nextStarted()
        assertEquals(ModalCreateBookingActivity::class.java.name, booking.component!!.className)
        assertEquals(101, booking.getParcelableExtra<Car>("ARGUMENT_CAR")!!.id)
    }

    @Test
    fun liveMapShowsTheTeamsCarsAndOpensTheBookingModal() {
        signIn()
        val live = Robolectric.buildActivity(LiveMapActivity::class.java, Intent(app, LiveMapActivity::class.java)).setup().get()
        settle()
        val map = mapOf(live)
        val crafter = map.markers.single { (it.tag as GraphitiVehicle).id == "102" }
        assertTrue(map.markers.any { (it.tag as GraphitiVehicle).id == "101" })
        map.clickMarker(crafter)
        val modal = nextStarted()
        assertEquals(ModalCreateBookingActivity::class.java.name, modal.component!!.className)
        assertEquals(102, modal.getParcelableExtra<Car>("ARGUMENT_CAR")!!.id)
        assertEquals(10, modal.getParcelableExtra<Team>("ARGUMENT_TEAM")!!.id)
    }

    /** Opens the filter screen from the search list, ticks exactly the given category and applies it. */
    private fun filterBy(search: SearchActivity, category: String) {
        search.findViewById<View>(R.id.filter_settings_layout).performClick()
        val request = nextStarted()
        val filter = Robolectric.buildActivity(VehicleFilterSettingsActivity::class.java, request).setup().get()
        settle()
        val rows = filter.findViewById<RecyclerView>(R.id.recycler_view)
        for (i in 0 until rows.childCount) {
            val row = rows.getChildAt(i)
            val checked = row.findViewById<CompoundButton>(R.id.checkbox).isChecked
            if (checked != (row.findViewById<TextView>(R.id.row_title).text == category)) row.findViewById<View>(R.id.row_frame).performClick()
        }
        filter.findViewById<View>(R.id.apply_filters_button).performClick()
        shadowOf(search).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        settle()
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun searchWithACategoryListsOnlyItsCarsAndAnEmptyStateWhenNoneMatch() {
        val dash = dashboard()
        dash.findViewById<View>(R.id.list_view_layout).performClick()
        val search = Robolectric.buildActivity(SearchActivity::class.java, nextStarted()).setup().get()
        settle()
        val list = { search.findViewById<RecyclerView>(R.id.recycler_view) }
        assertEquals(listOf("VW Golf", "VW Crafter"), texts(list()).filter { it.startsWith("VW") })

        filterBy(search, "Van")
        assertEquals(listOf("VW Crafter"), texts(list()).filter { it.startsWith("VW") })
        // The listed car opens its booking screen with its values.
        tap(list().getChildAt(0))
        val create = Robolectric.buildActivity(CreateBookingActivity::class.java, nextStarted()).setup().get()
        settle()
        assertTrue(texts(create.window.decorView).containsAll(listOf("VW Crafter", "HH-FB 102")))

        filterBy(search, "Truck")
        assertEquals(0, list().adapter!!.itemCount)
        assertEquals(listOf(app.getString(R.string.common_error_empty_state_text)), texts(search.findViewById(R.id.empty)))
    }
}
