/*
 * Robolectric tests that walk the app's discovery screens (signed-out and signed-in dashboards, a
 * POI's offer details, the drawer's teams and organizations, and favourite stations) against a
 * Backend that each test starts in @Before and stops in @After. Most tests set up RoutingActivity
 * or use openDashboard from FreeFloatingTest's companion, and then follow each started intent:
 * start checks the intent's target class before building the activity, texts reads what is
 * visible, and clickText taps a row by its text. Results between activities built separately are
 * handed over by hand through receiveResult. waitFor steps the main looper until answers from the
 * backend have arrived.
 */
package de.torralix.fleetbutler

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import de.torralix.backend.Backend
import de.torralix.fleetbutler.FreeFloatingTest.Companion.hereInVienna
import de.torralix.fleetbutler.FreeFloatingTest.Companion.mapOf
import de.torralix.fleetbutler.FreeFloatingTest.Companion.nextStarted
import de.torralix.fleetbutler.FreeFloatingTest.Companion.openDashboard
import de.torralix.fleetbutler.FreeFloatingTest.Companion.signIn
import de.torralix.fleetbutler.FreeFloatingTest.Companion.waitFor
import de.torralix.fleetbutler.activities.DiscoveryDashboardActivity
import de.torralix.fleetbutler.activities.DiscoveryDashboardSearchOptionsActivity
import de.torralix.fleetbutler.activities.DiscoveryPoiDetailsActivity
import de.torralix.fleetbutler.activities.FavoritesActivity
import de.torralix.fleetbutler.activities.InsuranceDetailsActivity
import de.torralix.fleetbutler.activities.MyOrganizationsActivity
import de.torralix.fleetbutler.activities.OrganizationOffersActivity
import de.torralix.fleetbutler.activities.PricingDetailsActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler_sdk.Api
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Discovery of offers, the drawer's teams and organizations and favourite stations. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryTest {
    /**
     * Assigned in startBackend before every test; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var backend: Backend
    /**
     * A getter, so every access fetches the application Robolectric created for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = backendForApp()
    }

    @After
    fun stopBackend() {
        de.torralix.fleetbutler.helper.VehicleConnectionHelper.getInstance(app, null) // lets go of this test's device
        // Runs after the VehicleConnectionHelper call above, so the backend is stopped last.
        backend.stop()
    }

    /** Taps the Westbahnhof POI on the map the dashboard frames around the user, then its card, and opens its details. */
    private fun openWestbahnhofPoi(dashboard: DiscoveryDashboardActivity): DiscoveryPoiDetailsActivity {
        // Every marker on this map must carry a GraphitiDiscoveryPoi tag, because the unchecked
        // cast in the next lines throws on any other tag.
        val map = mapOf(dashboard, R.id.map_view)
        waitFor { map.markers.any { (it.tag as GraphitiDiscoveryPoi).id == "906" } }
        map.clickMarker(map.markers.first { (it.tag as GraphitiDiscoveryPoi).id == "906" })
        val cards = dashboard.findViewById<RecyclerView>(R.id.pois_list_view)
        waitFor { texts(cards).contains("Westbahnhof Flow Station") }
        // Uses the card at child 0, so the tapped POI's card must be the first one laid out.
        cards.getChildAt(0).findViewById<View>(R.id.discovery_poi_details).performClick()
        // nextStarted gives the intent the card started; start fails if that intent does not
        // target DiscoveryPoiDetailsActivity.
        return start(nextStarted(app), DiscoveryPoiDetailsActivity::class.java)
    }

    @Test
    fun aSignedOutUserStartsOnDiscoveryAndSeesAPoisOffers() {
        // Both location permissions are granted before routing, so the dashboard can centre on the
        // place that hereInVienna sets.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        hereInVienna(app)
        Robolectric.buildActivity(RoutingActivity::class.java).setup()
        // No sign-in has happened, so routing leads to the discovery dashboard. The controller is
        // kept so the screen can be recreated later.
        val dashboardController = Robolectric.buildActivity(DiscoveryDashboardActivity::class.java, nextStarted(app)).setup()
        val dashboard = dashboardController.get()
        assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.bottom_navigation).visibility)
        // the list view pages through the POIs: the one POI is listed once
        waitFor { dashboard.findViewById<View>(R.id.list_view_button).isShown }
        // The expected strings and the view ids are paired by position: back, filter, current
        // location.
        assertEquals(listOf(R.string.layouts_back_button, R.string.station_dashboard_filter_button, R.string.station_dashboard_current_location_button).map { app.getString(it) },
            listOf(R.id.back_button, R.id.filter_settings_layout, R.id.location_frame).map { dashboard.findViewById<View>(it).word() })
        // the search options list the vehicle types side by side, "All" first
        tap(dashboard.findViewById(R.id.search_layout))
        // The search options screen is only built to check that its vehicle types list gets at
        // least two entries.
        val types = start(nextStarted(app), DiscoveryDashboardSearchOptionsActivity::class.java).findViewById<RecyclerView>(R.id.vehicle_types_recycler_view)
        waitFor { types.childCount >= 2 }
        tap(dashboard.findViewById(R.id.list_view_button))
        val list = dashboard.findViewById<RecyclerView>(R.id.full_pois_list_view)
        waitFor { texts(list).contains("Westbahnhof Flow Station") }
        // About a second of extra looping after the first match, so that any further page the list
        // loads would add a duplicate before the count is taken.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertEquals(1, texts(list).count { it == "Westbahnhof Flow Station" })
        tap(dashboard.findViewById(R.id.map_view_button))
        val poi = openWestbahnhofPoi(dashboard)
        waitFor { texts(poi.window.decorView).contains("Flow Basic") }
        // organizations may register for the offer too, which holds for a signed-out user as well
        assertEquals("Organizations can also register for this offer", poi.findViewById<TextView>(R.id.organization_offer_text).text.toString())
        assertEquals(app.getString(R.string.login_register_button), poi.findViewById<TextView>(R.id.register_button).text.toString())
        tap(poi.findViewById(R.id.register_button)) // opens the offer team's sign-up page
        // Throws on !! if the started intent carries no data URI.
        assertTrue(nextStarted(app).dataString!!.startsWith("http://127.0.0.1/signup/flow?"))
        // the tabs show their names; the bookings tab asks the signed-out user to sign in
        tap(dashboard.findViewById(R.id.menu_bookings))
        waitFor { texts(dashboard.window.decorView).contains(app.getString(R.string.discovery_dashboard_authentication_wall_bookings_description_text)) }
        // turned on that tab, the search shows alone again, and the tab's wall keeps its words and its register button
        dashboardController.recreate()
        val turned = dashboardController.get()
        waitFor { turned.findViewById<View>(R.id.list_view_button).isShown }
        assertFalse(turned.findViewById<View>(R.id.login_button).isShown)
        tap(turned.findViewById(R.id.menu_bookings))
        waitFor { texts(turned.window.decorView).contains(app.getString(R.string.discovery_dashboard_authentication_wall_bookings_description_text)) }
        tap(turned.findViewById(R.id.register_button)) // back to the search, with a notice to register
        waitFor { texts(turned.window.decorView).contains(app.getString(R.string.discovery_dashboard_register_notice_text)) }
        assertTrue(turned.findViewById<View>(R.id.list_view_button).isShown)
    }

    @Test
    fun discoveryShowsThePoisAndAnOfferWithItsFeesWhoseJoinSwitchesTheTeam() {
        // Signing in and selecting team 10 before routing makes the start lead to the station
        // dashboard instead of discovery.
        signIn(app)
        hereInVienna(app)
        selectTeam(10)
        Robolectric.buildActivity(RoutingActivity::class.java).setup()
        val home = start(nextStarted(app), StationBasedMapDashboardActivity::class.java)
        // the drawer's "add sharing offer" opens it, with all the user's teams
        home.drawerLayout.openDrawer(GravityCompat.START, false)
        home.findViewById<NavigationView>(R.id.navigation).getHeaderView(0).performClick()
        waitFor { home.findViewById<View>(R.id.add_team_layout)?.isShown == true }
        // The button is found by its visible text inside add_team_layout, and clickText taps the
        // nearest clickable view around it.
        clickText(home.findViewById(R.id.add_team_layout), app.getString(R.string.offer_selection_button_title))
        val dashboard = start(nextStarted(app), DiscoveryDashboardActivity::class.java)
        val poi = openWestbahnhofPoi(dashboard)
        // The sign-up fee row and its amount must appear together with the offer's name before the
        // price rows are checked.
        waitFor { texts(poi.window.decorView).containsAll(listOf("Flow Basic", "Sign-up fee", "19.00 EUR")) }
        // the offer's price is the tariff of its team's car (car 900 of team 30), whose rows the vehicle row opens
        assertEquals("0.39 EUR / Per minute", poi.findViewById<TextView>(R.id.vehicle_price).text.toString())
        tap(poi.findViewById(R.id.vehicle_layout))
        val tariff = start(nextStarted(app), PricingDetailsActivity::class.java)
        waitFor { texts(tariff.findViewById(R.id.pricing_details_recycler_view)).containsAll(listOf("Per minute", "0.39 EUR")) }
        // the offer's insurance row sums up its cover and opens the insurance
        assertEquals(app.getString(R.string.booking_insurance_title), poi.findViewById<View>(R.id.insurance_layout).word())
        assertEquals(app.getString(R.string.insurance_summary_basic_coverage), poi.findViewById<TextView>(R.id.insurance_kind).text.toString())
        tap(poi.findViewById(R.id.insurance_layout))
        val insurance = start(nextStarted(app), InsuranceDetailsActivity::class.java)
        waitFor { words(insurance.window.decorView).containsAll(listOf("Liability", "Covers damage you cause to others.")) }

        val join = poi.findViewById<TextView>(R.id.register_button) // the user is in the offer's team 30
        assertEquals(app.getString(R.string.discovery_poi_details_show_offer_button_title), join.text.toString())
        // Joining starts RoutingActivity again and sets the selected team to the offer's team 30.
        join.performClick()
        assertEquals(RoutingActivity::class.java.name, nextStarted(app).component!!.className)
        assertEquals(30, Api.getInstance().selectedTeam.id)
    }

    @Test
    fun drawerOpensMyOrganizationsWithTheirOffersAndSwitchesTheTeam() {
        // openDashboard comes from FreeFloatingTest's companion and is given this test's backend.
        val dashboard = openDashboard(app, backend)
        // The header click opens the drawer's team panel, in which the organizations row and the
        // teams list appear.
        dashboard.findViewById<NavigationView>(R.id.navigation).getHeaderView(0).performClick()
        waitFor { dashboard.findViewById<View>(R.id.organizations_layout)?.visibility == View.VISIBLE }
        val teams = dashboard.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { texts(teams).contains("City Station Cars") }

        dashboard.findViewById<View>(R.id.organizations_layout).performClick()
        val organizations = start(nextStarted(app), MyOrganizationsActivity::class.java)
        waitFor { texts(organizations.window.decorView).contains("Vienna Mobility Club") }
        assertTrue(texts(organizations.window.decorView).contains("Organizations"))
        organizations.findViewById<RecyclerView>(R.id.organizations).getChildAt(0).performClick()
        val offers = start(nextStarted(app), OrganizationOffersActivity::class.java)
        waitFor { texts(offers.window.decorView).contains("Harbour Sharing") }
        // the offer opens, signed in, the sign-up page of its public team (team 20)
        clickText(offers.window.decorView, "Harbour Sharing")
        // Redirects are turned off, so the server's Location header can be read from the first
        // response instead of being followed.
        val signup = (java.net.URL(nextStarted(app).dataString).openConnection() as java.net.HttpURLConnection).apply { instanceFollowRedirects = false }
        // substringBefore drops the query string, which is not compared.
        assertEquals("http://127.0.0.1/signup/harbour", signup.getHeaderField("Location").substringBefore('?'))

        // Choosing a team here restarts routing and selects team 10. Setting up RoutingActivity
        // from that intent must then start the station dashboard.
        clickText(teams, "City Station Cars")
        val routing = nextStarted(app)
        assertEquals(RoutingActivity::class.java.name, routing.component!!.className)
        assertEquals(10, Api.getInstance().selectedTeam.id)
        Robolectric.buildActivity(RoutingActivity::class.java, routing).setup()
        assertEquals(StationBasedMapDashboardActivity::class.java.name, nextStarted(app).component!!.className)
    }

    @Test
    fun aStationMarkedFavouriteIsListedAndTappingItReturnsToTheMap() {
        val dashboard = openDashboard(app, backend)
        val favoritesButton = dashboard.findViewById<View>(R.id.favorites_icon)
        tap(favoritesButton)
        // On the first visit no station is a favourite yet, so the empty state text is expected.
        val none = start(nextStarted(app), FavoritesActivity::class.java)
        waitFor { texts(none.window.decorView).contains(app.getString(R.string.favorite_stations_empty_state_text)) }

        val map = mapOf(dashboard)
        // Takes the first marker tagged with a GraphitiParking, whichever station that is.
        waitFor { map.markers.any { it.tag is GraphitiParking } }
        map.clickMarker(map.markers.first { it.tag is GraphitiParking })
        val sheet = dashboard.findViewById<View>(R.id.parking_details_bottom_sheet)
        waitFor { texts(sheet).contains(app.getString(R.string.station_details_add_to_favorite)) }
        clickText(sheet, app.getString(R.string.station_details_add_to_favorite))
        // The sheet is closed and the test waits until it is hidden, so that its reopening after
        // the favourites result can be observed.
        val parkingSheet = BottomSheetBehavior.from(sheet)
        tap(sheet.findViewById(R.id.close))
        waitFor { parkingSheet.state == BottomSheetBehavior.STATE_HIDDEN }

        favoritesButton.performClick()
        // The intent is kept because receiveResult must be given the same intent the dashboard
        // started for its result.
        val intent = nextStarted(app)
        val favorites = start(intent, FavoritesActivity::class.java)
        waitFor { texts(favorites.window.decorView).contains("Flow Hub Prater") }
        assertEquals("Flow Hub Prater", favorites.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).findViewById<View>(R.id.title).word())
        assertEquals("${app.getString(R.string.station_details_available_vehicles)}: 1", // the team's available cargo bike standing there
            favorites.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).findViewById<View>(R.id.vehicles).word())
        clickText(favorites.window.decorView, "Flow Hub Prater")
        // Tapping a favourite finishes the list with RESULT_OK, and the result is then passed to
        // the dashboard by hand.
        assertTrue(favorites.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(favorites).resultCode)
        shadowOf(dashboard).receiveResult(intent, Activity.RESULT_OK, shadowOf(favorites).resultIntent)
        // back on the map the station is selected with its sheet open
        waitFor { parkingSheet.state != BottomSheetBehavior.STATE_HIDDEN && texts(sheet).contains("Flow Hub Prater") }
    }

    /**
     * Throws on !! when the intent has no component, and fails the assertion when it targets
     * another class, before anything is built.
     */
    private fun <T : Activity> start(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The texts the views show (of visible views). */
    private fun texts(view: View): List<String> = when {
        // A view that is not VISIBLE (GONE or INVISIBLE) adds nothing, and neither do its
        // children. For example, a visible group holding a TextView "A" and a GONE TextView "B"
        // gives ["A"].
        view.visibility != View.VISIBLE -> emptyList()
        // TextViews, including subclasses such as Button, give their own text and are not
        // descended into.
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Clicks the row that shows the text: the first clickable view of the text's nearest enclosing group having one. */
    private fun clickText(root: View, text: String) {
        // Depth-first and in child order; the first view that passes the test is returned, and
        // that can be the starting view itself.
        fun find(view: View, test: (View) -> Boolean): View? = when {
            test(view) -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), test) }
            else -> null
        }
        // The match must be exact and whole; a TextView that merely contains the text is not
        // found.
        var view: View? = find(root) { it is TextView && it.text.toString() == text } ?: throw AssertionError("no view shows $text")
        while (view != null) {
            // Searches the whole subtree of the current view, starting with the text view itself,
            // then moves to the parent. If the text's own group has no listener, the parent's
            // search can reach a sibling row.
            find(view) { it.hasOnClickListeners() }?.let { it.performClick(); return }
            view = view.parent as? View
        }
        // Reached only when climbing leaves the view hierarchy without finding any view with a
        // click listener.
        throw AssertionError("$text is not clickable")
    }
}
