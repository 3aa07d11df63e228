/*
 * Drives the free-floating dashboard screen by screen under Robolectric against a backend that
 * records every request. Each test signs in, places the device in Vienna, selects team 30 and lets
 * the routing screen open the dashboard. From there it clicks map markers, fills in and slides
 * screens, and asserts both the labels shown and the requests the backend received. Robolectric
 * only records started activities, so the test pops each recorded intent with nextStarted, in the
 * order they were started, and builds the activity itself. It also hands result codes and intents
 * back to the caller by hand. waitFor advances the main looper clock, so countdowns and delayed
 * work move on during every wait.
 */
package de.torralix.fleetbutler

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import de.torralix.backend.Backend
import de.torralix.fleetbutler.activities.AddNewDamageActivity
import de.torralix.fleetbutler.activities.BookingDetailsActivity
import de.torralix.fleetbutler.activities.BookingStartedStepsActivity
import de.torralix.fleetbutler.activities.CarFeaturesActivity
import de.torralix.fleetbutler.activities.ConfirmPurchaseActivity
import de.torralix.fleetbutler.activities.CouponsActivity
import de.torralix.fleetbutler.activities.CreateDamageActivity
import de.torralix.fleetbutler.activities.EndBookingActivity
import de.torralix.fleetbutler.activities.FreeFloatingDashboardActivity
import de.torralix.fleetbutler.activities.InsuranceDetailsActivity
import de.torralix.fleetbutler.activities.LegalDocumentsActivity
import de.torralix.fleetbutler.activities.MyBookingsActivity
import de.torralix.fleetbutler.activities.PricingDetailsActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler_sdk.models.Booking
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
import org.robolectric.shadows.ShadowDialog

/** The free-floating dashboard: team areas and vehicles on the map, reserve, rent and end. */
@RunWith(RobolectricTestRunner::class)
class FreeFloatingTest {
    /**
     * Set before each test and stopped after it, so every test starts from its own backend and its
     * own recorded requests.
     */
    private lateinit var backend: Backend
    /**
     * A getter rather than a stored value, so it always reads the application Robolectric set up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = backendForApp()
    }

    @After
    fun stopBackend() {
        de.torralix.fleetbutler.helper.VehicleConnectionHelper.getInstance(app, null) // lets go of this test's device
        backend.stop()
    }

    @Test
    @Config(qualifiers = "h1000dp") // a phone tall enough for the vehicle sheet's every row
    fun mapShowsAreasAndVehiclesAndAReservationCountsDownUntilCancelled() {
        // the seed's reservations of the car, the driver's and another user's, have lapsed and hold it no more
        val dashboard = openDashboard(app, backend)
        assertEquals("Menu", dashboard.findViewById<View>(R.id.menu_button).word()) // opens the drawer, as on the station map
        // The two lists are compared in order: location, search, favorites and messages must keep
        // this order on the dashboard.
        assertEquals(listOf(R.string.station_dashboard_current_location_button, R.string.free_floating_dashboard_location_search_button,
            R.string.discovery_dashboard_favorites_menu_title, R.string.in_app_notifications_custom_notifications_tab_title).map { app.getString(it) },
            listOf(R.id.location_icon, R.id.filter_icon, R.id.favorites_icon, R.id.messages_view_layout).map { dashboard.findViewById<View>(it).word() })
        val map = mapOf(dashboard)
        // the operational area is a hole in the dimmed world, the restricted area a polygon of its own
        waitFor { map.markers.any { it.tag is GraphitiVehicle } && map.polygons.any { it.holes.size == 1 } && map.polygons.any { it.points.size == 3 } }
        // The marker's tag tells vehicles from parkings; the first vehicle marker found is the car
        // whose sheet the rest of the test reads.
        val car = map.markers.first { it.tag is GraphitiVehicle }
        assertEquals("900", (car.tag as GraphitiVehicle).id)

        map.clickMarker(car)
        val sheet = dashboard.findViewById<View>(R.id.selected_vehicle_bottom_sheet)
        // The same button reserves and, once a reservation runs, cancels it, so its text changes
        // while this reference stays valid.
        val reserve = sheet.findViewById<TextView>(R.id.secondary_action_button)
        waitFor { sheet.findViewById<TextView>(R.id.model).text == "Flow E-Golf" }
        assertEquals("134 m", sheet.findViewById<TextView>(R.id.distance_value).text.toString()) // from here in Vienna
        assertEquals(app.getString(R.string.layouts_close_button), sheet.findViewById<View>(R.id.close_vehicle_sheet).word())
        // its price for the next minute by its tariff, as its rental is priced: the 1.50 EUR starting fee and a minute at 0.39 EUR
        assertEquals(listOf("${app.getString(R.string.common_from)} 1.89 EUR", app.getString(R.string.vehicle_bottom_sheet_included_starting_fee_text, "1.50 EUR")),
            listOf(R.id.price_text, R.id.price_base_fee).map { sheet.findViewById<View>(it).word() })
        tap(sheet.findViewById(R.id.price_layout)) // the car's tariff
        // Tapping only records the intent; building PricingDetailsActivity from it is what makes
        // the tariff screen load.
        val tariff = nextStarted(app)
        assertEquals(PricingDetailsActivity::class.java.name, tariff.component!!.className)
        val tariffs = Robolectric.buildActivity(PricingDetailsActivity::class.java, tariff).setup().get()
        waitFor { words(tariffs.window.decorView).contains("Per minute") }
        // its features, insurance and legal documents, each opening its screen
        assertEquals(listOf(R.string.search_car_features_label, R.string.vehicle_bottom_sheet_insurance_title, R.string.legal_documents_title).map { app.getString(it) },
            listOf(R.id.features_layout, R.id.insurances_layout, R.id.legal_docs_layout).map { sheet.findViewById<View>(it).word() })
        // Pops the next recorded intent, checks it targets the expected class and builds that
        // activity, so the taps below must come in the same order as these calls.
        fun <T : Activity> opened(type: Class<T>): T = nextStarted(app).let { assertEquals(type.name, it.component!!.className); Robolectric.buildActivity(type, it).setup().get() }
        tap(sheet.findViewById(R.id.features_layout))
        assertTrue(words(opened(CarFeaturesActivity::class.java).window.decorView).contains("Winter tyres"))
        tap(sheet.findViewById(R.id.insurances_layout))
        val insurance = opened(InsuranceDetailsActivity::class.java)
        waitFor { words(insurance.window.decorView).contains("Liability") }
        tap(sheet.findViewById(R.id.legal_docs_layout))
        val legal = opened(LegalDocumentsActivity::class.java)
        waitFor { words(legal.window.decorView).contains("Flow terms of use") }
        assertEquals(app.getString(R.string.vehicle_bottom_sheet_reserve_button_title), reserve.text.toString())
        reserve.performClick()
        waitFor { sheet.findViewById<View>(R.id.reservation_time).visibility == View.VISIBLE }
        assertTrue(backend.received.any { it.startsWith("POST graph/reservations") })
        // The countdown reads hours, minutes and seconds; once the clock has moved on, 00:14:
        // means between fourteen and fifteen minutes remain.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertTrue(sheet.findViewById<TextView>(R.id.reservation_remaining_time).text.startsWith("00:14:"))

        reserve.performClick() // now "cancel": asks first
        assertEquals(app.getString(R.string.common_cancel), reserve.text.toString())
        // The cancel tap opens a confirmation dialog; only its positive button actually drops the
        // reservation.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The countdown row is hidden again once the cancellation has gone through, and the button
        // returns to its reserve label.
        waitFor { sheet.findViewById<View>(R.id.reservation_time).visibility == View.GONE }
        assertEquals(app.getString(R.string.vehicle_bottom_sheet_reserve_button_title), reserve.text.toString())
        assertTrue(backend.received.any { it.startsWith("DELETE graph/reservations/") })
        // its provisioning allows private and business use, so its sheet switches the mode: picked, the car loads for business
        val mode = sheet.findViewById<TextView>(R.id.change_mode_button_title)
        // Private is the mode the sheet shows before anything is picked.
        assertEquals(app.getString(R.string.booking_scope_private), sheet.findViewById<View>(R.id.change_mode).word())
        tap(sheet.findViewById(R.id.change_mode))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it.getChildAt(0), 0, 0L) }
        waitFor { mode.isShown && mode.text == app.getString(R.string.booking_scope_commercial) }
        // After the reload in business mode the sheet still shows the same car.
        assertEquals("Flow E-Golf", sheet.findViewById<TextView>(R.id.model).text.toString())
        // its business rental asks for the team's customer reference, which goes with the unlock and stays on the rental
        tap(sheet.findViewById(R.id.primary_action_button))
        // The primary button starts the rental confirmation, built here from its recorded intent.
        val business = Robolectric.buildActivity(ConfirmPurchaseActivity::class.java, nextStarted(app)).setup().get()
        val slider = business.findViewById<com.ncorti.slidetoact.SlideToActView>(R.id.start_rental_slider)
        business.findViewById<android.widget.CompoundButton>(R.id.terms_and_conditions).isChecked = true
        // The wait needs both the slider enabled and the customer reference field shown before the
        // reference can be typed.
        waitFor { slider.isEnabled && business.findViewById<View>(R.id.customer_reference_layout).isShown }
        business.findViewById<EditText>(R.id.customer_reference).setText("PO 4711")
        // Calls the slider's own listener as a finished slide would; the screen has set it, hence
        // the non-null assertion.
        slider.onSlideToActAnimationEventListener!!.onSlideCompleteAnimationEnded(slider)
        // A fresh location fix is simulated after the slide and before the started screen is
        // awaited.
        hereInVienna(app)
        // The booking travels to the next screen as a parcelable under ARGUMENT_BOOKING and keeps
        // the typed reference.
        assertEquals("PO 4711", nextStarted(app).getParcelableExtra<Booking>("ARGUMENT_BOOKING")!!.customerReference)

        // a parking's sheet says how far it is to walk
        map.clickMarker(map.markers.first { (it.tag as? GraphitiParking)?.name == "Flow Hub Prater" })
        // Formatting with an empty argument leaves only the fixed text, so a line that ends in it
        // and is longer than it has a distance filled in before it.
        val walk = app.getString(R.string.parking_bottom_sheet_walking_distance_text, "")
        waitFor { words(dashboard.window.decorView).any { it.endsWith(walk) && it.length > walk.length } }
        // and lists the team's available vehicles standing there; a tap on one opens its sheet
        val parked = dashboard.findViewById<RecyclerView>(R.id.parking_details_recycler_view)
        var bike: View? = null
        // Rows exist as children only once the list is laid out, so the scan repeats until a row
        // naming the cargo bike is found and kept.
        waitFor { bike = (0 until parked.childCount).map { parked.getChildAt(it) }.firstOrNull { words(it).contains("Flow Cargo Bike") }; bike != null }
        tap(bike!!)
        // The sheet now shows the bike, checked by its model and its license.
        waitFor { sheet.findViewById<TextView>(R.id.model).text == "Flow Cargo Bike" && sheet.findViewById<TextView>(R.id.license).text == "W-910FF" }
    }

    @Test
    fun rentingGoesThroughConfirmPurchaseToTheStartedStepsAndEndingReturnsToTheMap() {
        val dashboard = openDashboard(app, backend)
        val map = mapOf(dashboard)
        waitFor { map.markers.any { it.tag is GraphitiVehicle } }
        map.clickMarker(map.markers.first { it.tag is GraphitiVehicle })
        val sheet = dashboard.findViewById<View>(R.id.selected_vehicle_bottom_sheet)
        val primary = sheet.findViewById<TextView>(R.id.primary_action_button)
        waitFor { sheet.findViewById<TextView>(R.id.model).text == "Flow E-Golf" }
        // For a free car the primary button offers to start a rental.
        assertEquals(app.getString(R.string.vehicle_bottom_sheet_start_rental_button_title), primary.text.toString())
        primary.performClick()
        // Kept so the confirmation's result can later be delivered to the dashboard under the same
        // intent.
        val confirmIntent = nextStarted(app)
        assertEquals(ConfirmPurchaseActivity::class.java.name, confirmIntent.component!!.className)
        val confirm = Robolectric.buildActivity(ConfirmPurchaseActivity::class.java, confirmIntent).setup().get()
        val slider = confirm.findViewById<com.ncorti.slidetoact.SlideToActView>(R.id.start_rental_slider)
        confirm.findViewById<android.widget.CompoundButton>(R.id.terms_and_conditions).isChecked = true
        // the car's preview says the team asks for a customer reference
        waitFor { slider.isEnabled && confirm.findViewById<View>(R.id.private_customer_reference_layout).isShown }
        tap(confirm.findViewById(R.id.price_layout)) // its price opens the car's tariff
        val tariffs = Robolectric.buildActivity(PricingDetailsActivity::class.java, nextStarted(app)).setup().get()
        waitFor { words(tariffs.window.decorView).contains("Per minute") }
        // a coupon picked from the wallet is checked and shown with its value
        tap(confirm.findViewById(R.id.select_coupon))
        // Kept so the coupon screen's result can be routed back to the confirmation screen.
        val couponsIntent = nextStarted(app)
        val coupons = Robolectric.buildActivity(CouponsActivity::class.java, couponsIntent).setup().get()
        val wallet = coupons.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { words(wallet).contains("Welcome") }
        // Tapping a coupon sets the coupon screen's result; the next line hands that result code
        // and intent to the confirmation as its activity result.
        tap(wallet.getChildAt(0).findViewById(R.id.layout_coupon_item))
        shadowOf(confirm).receiveResult(couponsIntent, shadowOf(coupons).resultCode, shadowOf(coupons).resultIntent)
        waitFor { confirm.findViewById<View>(R.id.layout_selected_coupon).isShown }
        assertEquals(listOf("Welcome", "5.00 EUR"), listOf(R.id.coupon_title, R.id.coupon_value).map { confirm.findViewById<TextView>(it).text.toString() })
        slider.onSlideToActAnimationEventListener!!.onSlideCompleteAnimationEnded(slider) // slid to the end
        hereInVienna(app)
        val steps = nextStarted(app)
        assertEquals(BookingStartedStepsActivity::class.java.name, steps.component!!.className)
        assertTrue(backend.received.any { it.startsWith("POST graph/free_floating/unlock_vehicle") })
        assertEquals("WELCOME5", steps.getParcelableExtra<Booking>("ARGUMENT_BOOKING")!!.pricing.coupon.code) // the rental keeps the coupon
        // vehicleType and fuelType are compared as one pair of their string forms.
        val rented = steps.getParcelableExtra<Booking>("ARGUMENT_BOOKING")!!.car // the steps follow the kind of vehicle: an electric car
        assertEquals("car" to "electric", rented.vehicleType.toString() to rented.fuelType.toString())
        // the team advertises the damage assessment, so the steps open on the car's damage protocol
        val stepsController = Robolectric.buildActivity(BookingStartedStepsActivity::class.java, steps).setup()
        val stepsScreen = stepsController.get()
        // ViewPager2's fragment adapter tags each page's fragment with f followed by its item id,
        // so f0 is the first step.
        waitFor { stepsScreen.supportFragmentManager.findFragmentByTag("f0") != null }
        assertTrue("the first step is the damage protocol", stepsScreen.supportFragmentManager.findFragmentByTag("f0") is de.torralix.fleetbutler.fragments.DamageProtocolFragment)
        assertTrue(words(stepsScreen.window.decorView).contains(app.getString(R.string.damage_protocol_no_new_damage_button)))
        // it shows the car's first category, and "Report damage" sends a damage at one of its locations
        waitFor { stepsScreen.findViewById<TextView>(R.id.damage_category_title).text.toString() == "Exterior" }
        tap(stepsScreen.findViewById(R.id.add_new_damage_button))
        val addIntent = nextStarted(app)
        val add = Robolectric.buildActivity(AddNewDamageActivity::class.java, addIntent).setup().get()
        // Returns the single child of the scrollable content described as Left door, and null when
        // there is none or more than one; it serves both the damage picker and the protocol.
        fun spot(activity: Activity) = activity.findViewById<ViewGroup>(R.id.scrollable_content).let { c ->
            (0 until c.childCount).map { c.getChildAt(it) }.singleOrNull { it.contentDescription == "Left door" } }
        tap(spot(add)!!)
        // Continuing with the picked spot starts the damage form.
        tap(add.findViewById(R.id.continue_button))
        val createIntent = nextStarted(app)
        val create = Robolectric.buildActivity(CreateDamageActivity::class.java, createIntent).setup().get()
        create.findViewById<EditText>(R.id.description).setText("Scratch on the left door")
        tap(create.findViewById(R.id.kind))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it.getChildAt(0), 0, 0L) }
        tap(create.findViewById(R.id.create))
        // The form finishes once the damage has been submitted.
        waitFor { create.isFinishing }
        // A recorded request reads method, path and then body, so the space after /damages ends
        // the path and the body must carry location id 90012.
        assertTrue(backend.received.any { it.startsWith("POST bookings/") && it.contains("/damages ") && it.contains("\"location_id\":90012") })
        // Results go back up the chain in order, form to picker and picker to steps, so the
        // protocol reloads and shows the new damage.
        shadowOf(add).receiveResult(createIntent, shadowOf(create).resultCode, null)
        shadowOf(stepsScreen).receiveResult(addIntent, shadowOf(add).resultCode, null)
        waitFor { spot(stepsScreen) != null } // the protocol shows it at its location
        // turned, the pager restores its steps without the adapter that made them: "No new damage" still moves on, and the last step's button still closes the screen
        fun restoredStep(tag: String) = stepsController.get().supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        // Recreating destroys the activity and builds a new one from its saved state, which is the
        // case the restored steps must survive.
        stepsController.recreate()
        tap(restoredStep("f0").findViewById(R.id.no_new_damage_button))
        // Item 1 is the second step.
        waitFor { stepsController.get().findViewById<ViewPager2>(R.id.steps_pager).currentItem == 1 }
        stepsController.recreate()
        tap(restoredStep("f1").findViewById(R.id.done_button))
        assertTrue(stepsController.get().isFinishing)
        // The confirmation's result, captured here, is what the dashboard receives further down.
        val result = shadowOf(confirm).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).resultCode)
        // My bookings lists the running rental: the car's name and license, running
        fun myBookingsRow(): View {
            val rows = Robolectric.buildActivity(MyBookingsActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recycler_view)
            var row: View? = null
            waitFor { row = (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { words(it).contains("W-900FF") }; row != null }
            return row!!
        }
        assertTrue(words(myBookingsRow()).containsAll(listOf("Flow E-Golf", app.getString(R.string.booking_state_short_running))))
        // with an end, not "null": the rental has no end yet, so it carries the one the app suggests for an open end
        val running = myBookingsRow().findViewById<TextView>(R.id.date).text.toString()
        // The date text is the failure message, so a failing run shows what was displayed; it must
        // hold a dash-separated range.
        assertTrue(running, running.contains(" – ") && !running.contains("null"))
        // its details show where the car is: the map's marker at its last known position
        tap(myBookingsRow().findViewById(R.id.my_booking_layout))
        val runningDetails = Robolectric.buildActivity(BookingDetailsActivity::class.java, nextStarted(app)).setup().get()
        // Matches a marker within 0.0001 degrees of the car's last known position.
        waitFor { mapOf(runningDetails).markers.any { Math.abs(it.position.latitude - 48.201) < 1e-4 && Math.abs(it.position.longitude - 16.371) < 1e-4 } }

        // Back on the map the rented car's sheet offers to end the rental.
        shadowOf(dashboard).receiveResult(confirmIntent, Activity.RESULT_OK, result)
        // Moves the looper clock a minute so the dashboard's delayed work runs before the sheet is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60))
        waitFor { primary.text.toString() == app.getString(R.string.vehicle_bottom_sheet_finish_rental_button_title) }
        // with its cost so far (the coupon pays it) and the km driven
        assertEquals(listOf("0.00 EUR", "0 km"), listOf(R.id.cost_value, R.id.covered_distance_value).map { sheet.findViewById<TextView>(it).word() })
        // the car's device supports an intermediate lock, so the running rental offers the stopover
        val stopover = sheet.findViewById<TextView>(R.id.secondary_action_button)
        assertTrue(stopover.isShown && stopover.text.toString() == app.getString(R.string.booking_intermediate_action_button_title))
        primary.performClick()
        val endIntent = nextStarted(app)
        assertEquals(EndBookingActivity::class.java.name, endIntent.component!!.className)
        // The end screen is told it ends a free-floating rental.
        assertTrue(endIntent.getBooleanExtra("ARGUMENT_IS_FREE_FLOATING", false))
        val end = Robolectric.buildActivity(EndBookingActivity::class.java, endIntent).setup().get()
        end.findViewById<View>(R.id.end_booking_button).performClick()
        waitFor { end.isFinishing }
        // The end screen finishes with result code 22, which the next line delivers to the
        // dashboard unchanged.
        assertEquals(22, shadowOf(end).resultCode)
        shadowOf(dashboard).receiveResult(endIntent, 22, shadowOf(end).resultIntent)
        // The map shows the free car again, with no vehicle sheet open.
        waitFor { map.markers.any { it.tag is GraphitiVehicle } }
        // Ending closes the vehicle sheet altogether rather than leaving it on the returned car.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(sheet).state)
        // The closing request carries the booking's numeric id in its path.
        assertTrue(backend.received.any { it.matches(Regex("POST bookings/\\d+/close_car.*")) })
        // and, ended, as finished; its team is known, so it opens
        val ended = myBookingsRow()
        assertTrue(words(ended).contains(app.getString(R.string.booking_state_short_finished)))
        // An ended rental's row stays enabled, so its details can be opened.
        assertTrue(ended.findViewById<View>(R.id.my_booking_layout).isEnabled)
        // its details show the final costs: the started minutes at 0.39 EUR, all paid by the coupon
        tap(ended.findViewById(R.id.my_booking_layout))
        val details = Robolectric.buildActivity(BookingDetailsActivity::class.java, nextStarted(app)).setup().get()
        val items = details.findViewById<View>(R.id.booking_items)
        // Measures the cost list at exactly 1080 px wide with an unbounded height and lays it out,
        // so that its rows exist before their words are read.
        fun costs(): List<String> { items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0); items.layout(0, 0, 1080, items.measuredHeight); return words(items) }
        waitFor { costs().contains(app.getString(R.string.booking_costs_sum_label)) }
        // The list itself is the failure message; the per-minute line reads a count times 0.39 EUR
        // and the total is 0.00 EUR.
        assertTrue(costs().toString(), costs().contains("Per minute") && costs().any { it.endsWith(" x 0.39 EUR") } && costs().contains("0.00 EUR"))
        // Reads the loaded booking from the details screen's view model to compare its two end
        // times.
        val rental = details.viewModel.bookingData.value!!.data!!
        assertEquals("it ended when it was closed", rental.endedAt.timeInMillis, rental.until.timeInMillis)
    }

    companion object {
        /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads). */
        fun waitFor(condition: () -> Boolean) {
            // At most 100 rounds, each moving the looper clock 100 ms and sleeping 50 ms of real
            // time: about 10 s of looper time and 5 s of wall time before it fails.
            repeat(100) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
                if (condition()) return
                // The real-time pause gives answers arriving on other threads time to post to the
                // main looper.
                Thread.sleep(50)
            }
            throw AssertionError("condition not reached")
        }

        fun nextStarted(app: android.app.Application): Intent {
            var next: Intent? = null
            // nextStartedActivity removes the intent it returns, so each call consumes one started
            // screen, in start order.
            waitFor { shadowOf(app).nextStartedActivity?.also { next = it } != null }
            return next!!
        }

        fun signIn(app: android.app.Application) {
            signInAs("driver@example.com")
            // Runs the work the sign-in posted to the main looper before anything else is set up.
            shadowOf(Looper.getMainLooper()).idle()
            // Location, notification and Bluetooth permissions are granted up front, so no screen
            // stops to ask for them.
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.POST_NOTIFICATIONS,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT)
        }

        /** Signs in, here in Vienna, selects the free-floating team 30 and follows routing to its dashboard. */
        fun openDashboard(app: android.app.Application, backend: Backend): FreeFloatingDashboardActivity {
            // The order matters: signed in, located and with team 30 selected, the routing screen
            // is expected to pick the free-floating dashboard.
            signIn(app)
            hereInVienna(app)
            selectTeam(30)
            Robolectric.buildActivity(RoutingActivity::class.java).setup()
            val next = nextStarted(app)
            assertEquals(FreeFloatingDashboardActivity::class.java.name, next.component!!.className)
            return Robolectric.buildActivity(FreeFloatingDashboardActivity::class.java, next).setup().get()
        }

        /**
         * The Vienna position every test starts from.
         */
        fun hereInVienna(app: android.app.Application) = hereAt(app, 48.2, 16.37)

        /** The device reports its position (a fix of each provider). */
        fun hereAt(app: android.app.Application, lat: Double, lng: Double) {
            // Both providers get the same fix, accurate to 5 m and stamped now, so whichever one
            // the app listens to reports Vienna.
            val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER))
                locations.simulateLocation(Location(provider).apply { latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis() })
        }

        fun mapOf(activity: Activity, id: Int = R.id.map): GoogleMap {
            var map: GoogleMap? = null
            // The map arrives through a callback; waitFor runs the looper until it has fired, and
            // the id defaults to the dashboard's map.
            activity.findViewById<MapView>(id).getMapAsync { map = it }
            waitFor { map != null }
            return map!!
        }
    }
}
