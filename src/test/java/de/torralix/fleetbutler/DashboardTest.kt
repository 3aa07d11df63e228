/*
 * Drives the station-based dashboard, its drawer, the live map, the search list, the filter screen
 * and the booking and tariff screens through Robolectric, against a backend created by
 * backendForApp() before each test and stopped after it. Most tests sign in and let
 * RoutingActivity choose the next screen, which dashboard() then builds from the started intent.
 * Screens don't chain by themselves, so each step takes the intent from nextStarted(), builds that
 * activity, and hands results back with receiveResult. Replies arrive on other threads, so
 * settle() lets real time pass and runs the main looper before anything is read.
 */
package de.torralix.fleetbutler

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import android.os.Looper
import de.torralix.backend.Backend
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import de.torralix.fleetbutler.activities.BookingDetailsActivity
import de.torralix.fleetbutler.activities.DiscoveryDashboardActivity
import de.torralix.fleetbutler.activities.CreateBookingActivity
import de.torralix.fleetbutler.activities.LiveMapActivity
import de.torralix.fleetbutler.activities.ModalCreateBookingActivity
import de.torralix.fleetbutler.activities.PricingDetailsActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.activities.SearchActivity
import de.torralix.fleetbutler.activities.VehicleFilterSettingsActivity
import de.torralix.fleetbutler.helper.FavoritesHelper
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.Team
import de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity
import de.torralix.fleetbutler_sdk.Api
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The station-based dashboard, the live map and the vehicle search on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = backendForApp()
        // Granted before any activity is built, so every screen finds these permissions already
        // held.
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
        // Runs the work the sign-in posted to the main thread before the authorization is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Api.getInstance().isAuthorized)
    }

    /**
     * Forty rounds of 50 ms of looper time plus a 50 ms real sleep give about two seconds of each.
     * The sleep lets replies from other threads come in, and the idling runs what they post along
     * with any delayed tasks falling due in that window.
     */
    private fun settle() = repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) }

    /** The texts the user sees in a view. */
    private fun texts(v: View): List<String> = when {
        // isShown is false when the view or any ancestor is hidden or detached, so hidden subtrees
        // add nothing. Children are read in index order, so the list follows the layout order.
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    private fun mapOf(activity: Activity): GoogleMap {
        var map: GoogleMap? = null
        // The map callback is delivered through the main looper, so the looper is idled first;
        // map!! throws if the callback has not run by then.
        activity.findViewById<MapView>(R.id.map).getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        return map!!
    }

    /** Signs in and follows the routing to the station team's dashboard. */
    private fun dashboard(): StationBasedMapDashboardActivity {
        signIn()
        // Only its started intent is used: it says which screen the routing chose for the
        // signed-in user's team.
        Robolectric.buildActivity(RoutingActivity::class.java).setup()
        val next = nextStarted()
        assertEquals(StationBasedMapDashboardActivity::class.java.name, next.component!!.className)
        // Built from the started intent so that its extras reach the dashboard; settle() then lets
        // its data load.
        return Robolectric.buildActivity(StationBasedMapDashboardActivity::class.java, next).setup().get().also { settle() }
    }

    @Test
    fun dashboardShowsTheTeamsParkingsAndCarsAndBooksATappedCar() {
        FreeFloatingTest.hereAt(app, 53.553, 10.006) // at Central Station
        val dash = dashboard()
        // Parkings and vehicles share one map, and their marker tags carry the model objects, so
        // filterIsInstance splits them by type.
        val tags = mapOf(dash).markers.map { it.tag }
        assertTrue(tags.filterIsInstance<GraphitiVehicle>().map { it.id }.containsAll(listOf("101", "102", "300")))
        assertTrue(tags.filterIsInstance<GraphitiParking>().any { it.name == "Central Station" })
        val list = dash.findViewById<RecyclerView>(R.id.list_vehicle)
        assertTrue(list.adapter!!.itemCount >= 2)
        // Child 0 is the first row laid out, which is the nearest car from this position.
        assertTrue(texts(list.getChildAt(0)).containsAll(listOf("VW Golf", "HH-FB 101")))

        tap(list.getChildAt(0).findViewById(R.id.vehicle_details_small))
        val booking = nextStarted()
        assertEquals(ModalCreateBookingActivity::class.java.name, booking.component!!.className)
        // The booking screen receives the tapped car as a parcelable extra, so its id identifies
        // which row was tapped.
        assertEquals(101, booking.getParcelableExtra<Car>("ARGUMENT_CAR")!!.id)
        // with the child seat asked for, only the car with one is listed, priced for the map's range and with its distance
        filterBy(dash, "Child seat")
        // Each marker becomes a triple of id, total price and distance, with null where the
        // vehicle has no pricing or distance.
        val priced = mapOf(dash).markers.mapNotNull { it.tag as? GraphitiVehicle }.map { Triple(it.id, it.pricing?.totalToPay?.formatted, it.distance?.formatted) }
        // the range is two hours on to the next quarter: two or three started hours at its 18.00 EUR
        assertTrue(priced.toString(), priced in listOf("36.00 EUR", "54.00 EUR").map { listOf(Triple("102", it, "26 m")) })
        // private use, chosen in the list: the team books its cars privately too, so the map keeps the car
        dash.findViewById<View>(R.id.list_view_layout).performClick()
        val listed = nextStarted()
        val search = Robolectric.buildActivity(SearchActivity::class.java, listed).setup().get()
        settle()
        tap(search.findViewById(R.id.booking_type_filter))
        val usage = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The private option is located by its label, not by a fixed position, and then clicked
        // together with the child view at that index.
        val private = (0 until usage.count).first { usage.adapter.getItem(it).toString() == app.getString(R.string.booking_scope_private) }
        usage.performItemClick(usage.getChildAt(private), private, private.toLong())
        // Going back finishes the search and sets its result, which receiveResult delivers to the
        // dashboard under the original request.
        search.onBackPressed()
        shadowOf(dash).receiveResult(listed, Activity.RESULT_OK, shadowOf(search).resultIntent)
        settle()
        assertEquals(app.getString(R.string.booking_scope_private), dash.findViewById<TextView>(R.id.search_more_info).text.toString())
        // After the private scope is applied, car 102 is the only vehicle marker left on the map.
        assertEquals(listOf("102"), mapOf(dash).markers.mapNotNull { (it.tag as? GraphitiVehicle)?.id })
    }

    @Test
    fun aTappedStationShowsItsFavouriteButtonWhichMarksTheStation() {
        // This position places the Station Van nearest, so it sorts into the first row.
        FreeFloatingTest.hereAt(app, 53.5533, 10.0063) // at the Station Van
        val dash = dashboard()
        // the cars listed nearest first
        assertTrue(texts(dash.findViewById<RecyclerView>(R.id.list_vehicle).getChildAt(0)).contains("Station Van"))
        val map = mapOf(dash)
        val station = map.markers.first { (it.tag as? GraphitiParking)?.name == "Central Station" }
        map.clickMarker(station)
        settle()
        // The button title is built from the same string resource with the count "3", so the check
        // holds in any language.
        assertEquals(app.getString(R.string.parking_details_show_multiple_vehicles_button_title, "3"), dash.findViewById<View>(R.id.show_vehicles_action).word())
        val favourite = dash.findViewById<View>(R.id.favorites_action)
        assertEquals(app.getString(R.string.station_details_add_to_favorite), favourite.word())
        assertEquals(app.getString(R.string.layouts_close_button), dash.findViewById<View>(R.id.close).word())
        favourite.performClick()
        assertEquals(app.getString(R.string.station_details_added_to_favorite), favourite.word())
        // The favourite is stored under team 10 and the tapped parking's id.
        assertTrue(FavoritesHelper.isStationSelectedAsFavorite(app, 10, (station.tag as GraphitiParking).id!!))
        // with only vans asked for, the station counts its two vans, as its list shows
        filterBy(dash, "Van")
        // The map is fetched again and the station looked up anew, because the filter may have
        // replaced the markers.
        mapOf(dash).clickMarker(mapOf(dash).markers.first { (it.tag as? GraphitiParking)?.name == "Central Station" })
        settle()
        assertEquals(app.getString(R.string.parking_details_show_multiple_vehicles_button_title, "2"), dash.findViewById<View>(R.id.show_vehicles_action).word())
        tap(dash.findViewById(R.id.show_vehicles_action))
        val search = Robolectric.buildActivity(SearchActivity::class.java, nextStarted()).setup().get()
        settle()
        // The list opened from the station holds only the two vans the button counted.
        assertEquals(2, search.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }

    @Test
    fun theUsersActiveBookingShowsInTheStripAndOpensItsDetails() {
        val strip = dashboard().findViewById<RecyclerView>(R.id.list_bookings)
        // Waits up to 100 rounds of about 50 ms each for the first row to appear. Once a row
        // exists, the remaining rounds do nothing.
        repeat(100) { if (strip.childCount == 0) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) } }
        val row = strip.getChildAt(0)
        assertTrue(texts(row).contains("Push test car")) // the running one of team 10, the earliest
        row.performClick()
        val details = nextStarted()
        assertEquals(BookingDetailsActivity::class.java.name, details.component!!.className)
        // The row opens the details of booking 791, passed as a parcelable extra.
        assertEquals(791, details.getParcelableExtra<Booking>("ARGUMENT_BOOKING")!!.id)
        // the user's device bookings are there too: scrolled to, the guided start's bike opens
        val bike = stripRow(strip, "Lock bike 503")
        // stripRow gives null when no row with that text is found.
        assertTrue("Lock bike 503 is in the strip", bike != null)
        bike!!.performClick()
        assertEquals(503, nextStarted().getParcelableExtra<Booking>("ARGUMENT_BOOKING")!!.id)
    }

    @Test
    fun theUsersSecondTeamChosenInTheDrawerListsOnlyItsOwnCars() {
        val dash = dashboard()
        assertEquals(app.getString(R.string.layouts_menu_button), dash.findViewById<View>(R.id.menu_button).word())
        val drawer = dash.findViewById<DrawerLayout>(R.id.drawer_layout)
        // DrawerLayout moves through computeScroll. Idling and calling it 20 times brings the
        // drawer to the end of its slide.
        val slide = { repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); drawer.computeScroll() } } // the frames Robolectric doesn't draw
        val openMenu = { tap(dash.findViewById(R.id.menu_button)); slide(); assertTrue(drawer.isDrawerOpen(GravityCompat.START)) }
        openMenu()
        // Clicking the header swaps the drawer's menu for the list of the user's teams.
        dash.findViewById<NavigationView>(R.id.navigation).getHeaderView(0).performClick()
        settle()
        drawer.closeDrawer(GravityCompat.START) // left without picking a team
        slide()
        openMenu() // the menu the team list replaced must not hear this opening
        dash.findViewById<NavigationView>(R.id.navigation).getHeaderView(0).performClick()
        settle()
        // The team list sits inside the navigation frame. Its row is picked by text because the
        // order of the rows is not fixed here.
        val teams = dash.findViewById<View>(R.id.navigation_frame).findViewById<RecyclerView>(R.id.recycler_view)
        (0 until teams.childCount).map { teams.getChildAt(it) }.first { texts(it).contains("Campus Commuters") }.performClick()
        settle()
        // Picking the row makes team 800 the selected team at once, without a trip through
        // routing.
        assertEquals(800, Api.getInstance().selectedTeam.id)
        val listed = texts(dash.findViewById(R.id.list_vehicle))
        assertTrue(listed.toString(), listed.contains("HH-CC 800") && listed.none { it.startsWith("HH-FB") })
        assertTrue(listed.toString(), listed.any { it.startsWith(app.getString(R.string.vehicle_bottom_sheet_not_available_text)) }) // as its team marks it
        // priced for the dashboard's two hours on to the next quarter: the tariff's 5.00 EUR base fee and two or three started hours at 4.00 EUR
        assertTrue(listed.toString(), listed.any { it in listOf("13.00 EUR", "17.00 EUR") })
        // the unavailable car has its marker at its parking; tapped, the parking's area shows
        val unavailable = mapOf(dash).markers.single { it.tag is StationBasedMapDashboardActivity.UnavailableVehicle }
        assertEquals("800", (unavailable.tag as StationBasedMapDashboardActivity.UnavailableVehicle).vehicle.id)
        mapOf(dash).clickMarker(unavailable)
        settle()
        // Exactly one circle is drawn, the parking's area, with a radius of 50 metres.
        assertEquals(listOf(50.0), mapOf(dash).circles.map { it.radius })
        // its car goes to booking with its name and licence
        tap(dash.findViewById<RecyclerView>(R.id.list_vehicle).getChildAt(0).findViewById(R.id.vehicle_details_small))
        val car = nextStarted().getParcelableExtra<Car>("ARGUMENT_CAR")!!
        assertEquals("Campus Van" to "HH-CC 800", car.label to car.license)
        // Checks that the menu still opens after the team switch and the booking start.
        openMenu()
    }

    @Test
    fun aTeamWithoutMapFeaturesGetsADashboardWhoseLiveMapBooksACarUnderItsOwnTeam() {
        signIn()
        FreeFloatingTest.hereAt(app, 53.557, 10.008) // in Hamburg
        selectTeam(61) // neither free-floating nor station map
        Robolectric.buildActivity(RoutingActivity::class.java).setup()
        val next = nextStarted()
        assertEquals(StationBasedMapDashboardActivity::class.java.name, next.component!!.className)
        val dash = Robolectric.buildActivity(StationBasedMapDashboardActivity::class.java, next).setup().get().also { settle() }
        // Opened without animation, so no sliding frames are needed before the menu is read.
        dash.drawerLayout.openDrawer(GravityCompat.START, false)
        settle()
        val map = dash.findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.action_map)
        assertTrue(map.isVisible)
        // tapText climbs from the item's title up to its clickable row.
        tapText(dash.findViewById(R.id.navigation), map.title.toString())
        val opened = nextStarted()
        assertEquals(LiveMapActivity::class.java.name, opened.component!!.className)
        val live = Robolectric.buildActivity(LiveMapActivity::class.java, opened).setup().get()
        settle()
        assertEquals("My location", live.findViewById<View>(R.id.current_location).word())
        val markers = mapOf(live).markers
        // Every marker tag is cast to GraphitiVehicle, so a marker of any other kind makes the
        // test throw.
        assertTrue(markers.any { (it.tag as GraphitiVehicle).id == "161" }) // the team's own car
        assertTrue(markers.none { (it.tag as GraphitiVehicle).id == "162" }) // its car in Berlin, outside the map's area
        assertEquals("loading restores the selected team", "Office Pool Cars", Api.getInstance().selectedTeam.name)
        // a car of the user's other team 10 (graph/cars answers by team once the stand-in narrows them)
        mapOf(live).clickMarker(markers.single { (it.tag as GraphitiVehicle).id == "102" })
        val modal = nextStarted()
        assertEquals(ModalCreateBookingActivity::class.java.name, modal.component!!.className)
        assertEquals(102, modal.getParcelableExtra<Car>("ARGUMENT_CAR")!!.id)
        assertEquals("City Station Cars", modal.getParcelableExtra<Team>("ARGUMENT_TEAM")!!.name)
        // The trailing space keeps longer ids such as teams/100 from matching; received is
        // searched as request lines beginning with method and path.
        assertTrue(backend.received.any { it.startsWith("GET teams/10 ") })
    }

    @Test
    fun switchingToATeamWithoutMapFeaturesKeepsTheDashboardAndNoTeamGetsTheOffers() {
        val dash = dashboard()
        dash.drawerLayout.openDrawer(GravityCompat.START, false)
        dash.findViewById<NavigationView>(R.id.navigation).getHeaderView(0).performClick()
        settle()
        tapText(dash.findViewById(R.id.navigation_frame), "Office Pool Cars")
        settle()
        assertEquals(61, Api.getInstance().selectedTeam.id)
        // Null means no activity was started, so the dashboard keeps working for the new team.
        assertNull(shadowOf(app).nextStartedActivity) // no round through routing
        assertFalse(dash.isFinishing)

        // With no team selected, routing sends the signed-in user to the offers.
        Api.getInstance().setSelectedTeam(app, null)
        Robolectric.buildActivity(RoutingActivity::class.java).setup()
        val offers = nextStarted()
        assertEquals(DiscoveryDashboardActivity::class.java.name, offers.component!!.className)
        assertTrue(offers.getBooleanExtra("ARGUMENT_IS_LOGGED_IN_MODE", false))
    }

    /** Taps the nearest clickable view around the shown text. */
    private fun tapText(root: View, text: String) {
        // A depth-first search in which the first shown TextView with exactly this text wins.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var v: View? = find(root) ?: throw AssertionError("no \"$text\" in " + texts(root))
        // Walks up the parents to the first clickable view. v!! throws when no ancestor is
        // clickable.
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
    }

    /** Opens the filter screen from the search list, ticks exactly the given category and applies it. */
    private fun filterBy(search: Activity, category: String) {
        // Works on any activity that has the filter button; both the dashboard and the search
        // screen are passed in.
        search.findViewById<View>(R.id.filter_settings_layout).performClick()
        val request = nextStarted()
        val filter = Robolectric.buildActivity(VehicleFilterSettingsActivity::class.java, request).setup().get()
        settle()
        val rows = filter.findViewById<RecyclerView>(R.id.recycler_view)
        // Only rows laid out as children of the RecyclerView are visited.
        for (i in 0 until rows.childCount) {
            val row = rows.getChildAt(i)
            val checked = row.findViewById<CompoundButton>(R.id.checkbox).isChecked
            // A row is clicked when its check state differs from whether it matches. For "Van": an
            // unchecked "Van" row is clicked on, a checked "Truck" row is clicked off, and the
            // others stay as they are.
            if (checked != (row.findViewById<TextView>(R.id.row_title).text == category)) row.findViewById<View>(R.id.row_frame).performClick()
        }
        filter.findViewById<View>(R.id.apply_filters_button).performClick()
        // The filter's result goes back to the caller under the request that opened the filter.
        shadowOf(search).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        settle()
    }

    /**
     * A taller screen lets the lists lay out all their rows as children, which texts() and the
     * child loops rely on.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    fun searchWithACategoryListsOnlyItsCarsAndAnEmptyStateWhenNoneMatch() {
        val dash = dashboard()
        dash.findViewById<View>(R.id.list_view_layout).performClick()
        // Builds a Calendar at the given UTC instant, the type the search reads its range from.
        fun at(time: String) = java.util.Calendar.getInstance().apply { timeInMillis = java.time.Instant.parse(time).toEpochMilli() }
        // The range extras are added to the started intent before the search is built; 09:00 to
        // 12:00 is three hours.
        val range = nextStarted().putExtra("ARGUMENT_FROM", at("2030-01-10T09:00:00Z")).putExtra("ARGUMENT_UNTIL", at("2030-01-10T12:00:00Z"))
            .putExtra("ARGUMENT_PLANNED_DISTANCE", 100) // as the search options pass a planned distance
        val search = Robolectric.buildActivity(SearchActivity::class.java, range).setup().get()
        settle()
        // A lambda, so each call looks the list up again after a filter or sort.
        val list = { search.findViewById<RecyclerView>(R.id.recycler_view) }
        // by availability: the Station Van, booked then, last
        assertEquals(listOf("VW Golf", "VW Crafter", "Station Van"), texts(list()).filter { it.startsWith("VW") || it == "Station Van" })
        // the Station Van is booked then (booking 310 until 2030-01-11 08:00): not available, its price for the three hours at 5.00 EUR
        // and the 100 planned km beyond the 60 they include at 0.30 EUR a km
        val van = (0 until list().childCount).map { list().getChildAt(it) }.first { texts(it).contains("Station Van") }
        // 3 × 5.00 = 15.00 EUR for the hours, plus (100 − 60) × 0.30 = 12.00 EUR for the extra
        // kilometres, gives 27.00 EUR.
        assertTrue(texts(van).toString(), texts(van).containsAll(listOf(app.getString(R.string.vehicle_bottom_sheet_not_available_text), "27.00 EUR")))
        tap(van) // its booking screen starts when the booking holding it ends
        // The safe cast makes a missing extra fail the assertion instead of throwing. The booking
        // starts at the end of booking 310.
        assertEquals(at("2030-01-11T08:00:00Z").timeInMillis, (nextStarted().getSerializableExtra("ARGUMENT_FROM") as java.util.Calendar?)?.timeInMillis)
        // ordered by range: the Station Van (450 km) before the VW Crafter (250 km), the VW Golf without one last
        tap(search.findViewById(R.id.sort_list))
        val orders = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The sort option is found by its label, just as the usage option is found by its label.
        val byRange = (0 until orders.count).first { orders.adapter.getItem(it).toString() == "Range" }
        orders.performItemClick(orders.getChildAt(byRange), byRange, byRange.toLong())
        settle()
        assertEquals(listOf("Station Van", "VW Crafter", "VW Golf"), texts(list()).filter { it.startsWith("VW") || it == "Station Van" })

        // The filter keeps the range order, and of the VW cars only the Crafter is a van.
        filterBy(search, "Van")
        assertEquals(listOf("VW Crafter"), texts(list()).filter { it.startsWith("VW") })
        // The listed car opens its booking screen with its values.
        tap((0 until list().childCount).map { list().getChildAt(it) }.first { texts(it).contains("VW Crafter") })
        val create = Robolectric.buildActivity(CreateBookingActivity::class.java, nextStarted()).setup().get()
        settle()
        assertTrue(texts(create.window.decorView).containsAll(listOf("VW Crafter", "HH-FB 102")))
        // its tariff, from its rates: 18.00 EUR an hour, and 0.35 EUR a km
        tap(create.findViewById(R.id.price_layout))
        // Other started intents are skipped until the one for the tariff screen is found.
        val tariff = generateSequence { nextStarted() }.first { it.component?.className == PricingDetailsActivity::class.java.name }
        val tariffs = Robolectric.buildActivity(PricingDetailsActivity::class.java, tariff).setup().get()
        settle()
        assertTrue(texts(tariffs.window.decorView).toString(), texts(tariffs.window.decorView)
            .containsAll(listOf("Per hour", "18.00 EUR", app.getString(R.string.tariff_slot_kilometer_price), "0.35 EUR")))

        filterBy(search, "Truck")
        assertEquals(0, list().adapter!!.itemCount)
        // With nothing matching, the empty view shows only the empty-state text.
        assertEquals(listOf(app.getString(R.string.common_error_empty_state_text)), texts(search.findViewById(R.id.empty)))
        // the filter offers the Station Van's tow bar, and asked for, lists only it
        filterBy(search, "Tow bar")
        assertEquals(listOf("Station Van"), texts(list()).filter { it == "Station Van" || it.startsWith("VW") })
        // the compact is listed for business use, and for private use, as on the map, not: it is booked for business only
        filterBy(search, "Compact")
        assertEquals(listOf("VW Golf"), texts(list()).filter { it == "Station Van" || it.startsWith("VW") })
        tap(search.findViewById(R.id.booking_type_filter))
        val usage = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val private = (0 until usage.count).first { usage.adapter.getItem(it).toString() == app.getString(R.string.booking_scope_private) }
        usage.performItemClick(usage.getChildAt(private), private, private.toLong())
        settle()
        // The compact is booked for business use only, so the private scope leaves the list empty.
        assertEquals(0, list().adapter!!.itemCount)
    }
}
