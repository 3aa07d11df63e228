package de.torralix.fleetbutler

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.ncorti.slidetoact.SlideToActView
import com.tapadoo.alerter.Alert
import de.torralix.backend.Backend
import de.torralix.fleetbutler.activities.AvailabilityCalendarActivity
import de.torralix.fleetbutler.activities.BookingDetailsActivity
import de.torralix.fleetbutler.activities.BookingFilterSettingsActivity
import de.torralix.fleetbutler.activities.ChooseTimeRangeModalActivity
import de.torralix.fleetbutler.activities.ConfirmPurchaseActivity
import de.torralix.fleetbutler.activities.CouponsActivity
import de.torralix.fleetbutler.activities.InsuranceDetailsActivity
import de.torralix.fleetbutler.activities.LegalDocumentsActivity
import de.torralix.fleetbutler.activities.ModalCreateBookingActivity
import de.torralix.fleetbutler.activities.MyBookingsActivity
import de.torralix.fleetbutler.activities.PricingDetailsActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity
import de.torralix.fleetbutler.adapter.PaginatedAdapter
import de.torralix.fleetbutler.helper.CustomTextProvider
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.Coupon
import de.torralix.fleetbutler_sdk.models.EnumBookingState
import de.torralix.fleetbutler_sdk.models.SignInResponse
import de.torralix.fleetbutler_sdk.models.TeamsResponse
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
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar

/** Creating a booking (car, free time range, confirmation) and the list of my bookings, on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class BookingTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = backendForApp()
        signIn()
    }

    @After
    fun stopBackend() {
        de.torralix.fleetbutler.helper.VehicleConnectionHelper.getInstance(app, null) // lets go of this test's device
        backend.stop()
    }

    @Test
    fun driverBooksTheDashboardsCarForAFreeRangeAndFindsItInDetailsAndMyBookings() {
        // The start leads to the station dashboard; the first car it lists opens its booking screen.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        Robolectric.buildActivity(RoutingActivity::class.java).setup()
        val map = Robolectric.buildActivity(StationBasedMapDashboardActivity::class.java, nextStarted()).setup().get()
        val cars = map.findViewById<RecyclerView>(R.id.list_vehicle)
        waitFor { cars.childCount > 0 }
        // priced for the dashboard's range, from now to two hours on at the next quarter: two or three started hours at its 6.00 EUR
        assertTrue(listOf("12.00 EUR", "18.00 EUR").contains(cars.getChildAt(0).findViewById<TextView>(R.id.price).word()))
        // Swiped on to the Station Van, whose terms must be accepted: its booking screen opens them and its insurances from their rows.
        fun van() = (0 until cars.childCount).map { cars.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.license)?.text?.toString() == "HH-SV 300" }
        cars.scrollToPosition(cars.adapter!!.itemCount - 1)
        waitFor { van() != null }
        tap(van()!!.findViewById(R.id.vehicle_details_small))
        val vanCreate = Robolectric.buildActivity(ModalCreateBookingActivity::class.java, nextFor(map, ModalCreateBookingActivity::class.java)).setup().get()
        val conditions = vanCreate.findViewById<RecyclerView>(R.id.conditions_recycler_view)
        fun insuranceTile() = (0 until conditions.childCount).map { conditions.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.title)?.text?.toString() == app.getString(R.string.insurance_summary_basic_coverage) }
        waitFor { vanCreate.findViewById<View>(R.id.price_progress).visibility != View.VISIBLE && insuranceTile() != null }
        val vanTerms = vanCreate.findViewById<View>(R.id.legal_docs_layout)
        assertEquals(app.getString(R.string.legal_documents_title), vanTerms.word())
        tap(vanTerms)
        generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == LegalDocumentsActivity::class.java.name }
        tap(insuranceTile()!!.findViewById(R.id.frame))
        generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == InsuranceDetailsActivity::class.java.name }
        cars.scrollToPosition(0)
        waitFor { cars.getChildAt(0).findViewById<TextView>(R.id.license)?.text?.toString() == "HH-FB 101" }
        tap(cars.getChildAt(0).findViewById(R.id.vehicle_details_small))
        val createIntent = nextFor(map, ModalCreateBookingActivity::class.java)
        val create = Robolectric.buildActivity(ModalCreateBookingActivity::class.java, createIntent).setup().get()
        waitFor { create.findViewById<View>(R.id.price_progress).visibility != View.VISIBLE }
        // Before a range is picked the price is the dashboard's range's: its started hours at 6.00 EUR with the preselected snow chains' 8.00 EUR, and the km its hours include, beyond which the Golf charges per km
        val firstPrice = create.findViewById<TextView>(R.id.price_title).text.toString()
        assertTrue(firstPrice, listOf("20.00 EUR*", "26.00 EUR*").contains(firstPrice))
        val kmInfo = create.findViewById<TextView>(R.id.price_subtitle).text.toString()
        assertTrue(kmInfo, listOf("100 km incl.", "150 km incl.").contains(kmInfo))
        // The screen shows the car and where it stands (its parking's name, address and radius), and first asks when: the car is free from now on.
        assertTrue(shownTexts(create).toString(), shownTexts(create).containsAll(listOf("VW Golf", "HH-FB 101",
            app.getString(R.string.common_parking_spot), "Central Station\nHauptstr. 1, 20095 Hamburg\nRadius: 50m")))
        tap(create.findViewById(R.id.layout_location)) // maps open at the parking's navigational point
        val maps = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        val (lat, lng) = maps.data!!.schemeSpecificPart.substringBefore("?").split(",").map { it.toDouble() }
        assertEquals(53.5528, lat, 1e-4)
        assertEquals(10.0055, lng, 1e-4)
        waitFor { create.findViewById<TextView>(R.id.book_now).text.toString() == app.getString(R.string.pre_booking_select_time_range_button) } // once its free slots are counted
        assertFalse("the car lists no features, so no features heading", create.findViewById<View>(R.id.features_title).isShown)
        tap(create.findViewById(R.id.price_layout)) // its tariff details
        val tariff = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == PricingDetailsActivity::class.java.name }
        val tariffs = Robolectric.buildActivity(PricingDetailsActivity::class.java, tariff).setup().get()
        waitFor { shownTexts(tariffs).contains("Per hour") }
        tap(create.findViewById(R.id.book_now))
        // The availability calendar lists the free slots; the first free one is picked.
        val calendarIntent = nextFor(create)
        val calendar = Robolectric.buildActivity(AvailabilityCalendarActivity::class.java, calendarIntent).setup().get()
        val slots = calendar.findViewById<ListView>(R.id.slots_list)
        waitFor { slots.adapter.count == 1 }
        slots.performItemClick(null, 0, 0)
        val rangeIntent = nextFor(calendar)
        val range = Robolectric.buildActivity(ChooseTimeRangeModalActivity::class.java, rangeIntent).setup().get()
        // the picked slot shows, and the whole of it is taken
        assertFalse(range.findViewById<View>(R.id.layout_loading).isShown)
        assertTrue(range.findViewById<TextView>(R.id.availability_slot_subtitle).text.isNotBlank())
        tap(range.findViewById(R.id.available_block))
        waitFor { range.isFinishing }
        pass(range, calendar, rangeIntent)
        pass(calendar, create, calendarIntent)
        waitFor { create.findViewById<View>(R.id.price_progress).visibility != View.VISIBLE }
        // Now the range shows, and the button books.
        assertTrue(shownTexts(create).containsAll(listOf(app.getString(R.string.booking_from_date_label), app.getString(R.string.booking_until_date_label))))
        assertTrue(create.findViewById<TextView>(R.id.from).text.isNotBlank() && create.findViewById<TextView>(R.id.until).text.isNotBlank())
        assertEquals(app.getString(R.string.pre_booking_book_now_button), create.findViewById<TextView>(R.id.book_now).text.toString())
        // The car's extras are offered, the snow chains preselected and in the price; the roof box is picked instead, and the price counts it alone.
        val extras = create.findViewById<RecyclerView>(R.id.bookable_extras_recycler_view)
        fun extra(name: String) = (0 until extras.childCount).map { extras.getChildAt(it) }.first { shownTexts(it).contains(name) }
        fun price() = create.findViewById<TextView>(R.id.price_title).text.toString()
        fun cents(price: String) = price.removeSuffix("*").removeSuffix(" EUR").replace(".", "").toInt()
        assertTrue(extra("Snow chains").findViewById<SwitchCompat>(R.id.row_switch).isChecked)
        assertFalse(extra("Roof box").findViewById<SwitchCompat>(R.id.row_switch).isChecked)
        val withChains = price()
        tap(extra("Snow chains").findViewById(R.id.row_frame))
        waitFor { create.findViewById<View>(R.id.price_progress).visibility != View.VISIBLE }
        val withoutExtras = price()
        assertEquals(withChains, cents(withChains) - 800, cents(withoutExtras))
        tap(extra("Roof box").findViewById(R.id.row_frame))
        waitFor { create.findViewById<View>(R.id.price_progress).visibility != View.VISIBLE }
        val withRoofBox = price()
        assertEquals(withoutExtras, cents(withoutExtras) + 1200, cents(withRoofBox))
        tap(create.findViewById(R.id.book_now))

        // Confirmation of the team's booking, for the picked range.
        val confirmIntent = nextFor(create)
        val confirm = Robolectric.buildActivity(ConfirmPurchaseActivity::class.java, confirmIntent).setup().get()
        waitFor { confirm.findViewById<View?>(R.id.terms_and_conditions) != null && backend.received.any { it.startsWith("POST bookings/preview") } }
        confirm.findViewById<View>(R.id.terms_and_conditions).performClick()
        // a business booking with costs, on the team's one cost centre
        assertTrue(shownTexts(confirm).toString(), shownTexts(confirm).contains("Field service"))
        assertEquals("Book with costs", confirm.findViewById<TextView>(R.id.confirm).word())
        // the picked roof box is listed and priced, the unpicked snow chains are not
        val selected = confirm.findViewById<View>(R.id.confirm_purchase_bookable_extras_layout)
        assertTrue(shownTexts(selected).toString(), shownTexts(selected).containsAll(listOf("Selected extras", "Roof box", "12.00 EUR")))
        assertFalse("listed without its description, so without \"Show more\"", shownTexts(selected).contains(app.getString(R.string.layouts_show_more_button)))
        assertFalse(shownTexts(confirm).contains("Snow chains"))
        waitFor { !confirm.findViewById<TextView?>(R.id.price_text)?.text.isNullOrEmpty() }
        assertEquals(withRoofBox, confirm.findViewById<TextView>(R.id.price_text).text.toString())
        confirm.findViewById<View>(R.id.confirm).performClick()
        waitFor { confirm.isFinishing }
        val sent = backend.received.last { it.startsWith("POST bookings ") }
        assertTrue(sent, sent.contains("\"car_id\":101") && sent.contains("\"from\":") && sent.contains("\"until\":") && sent.contains("\"cost_center_id\":1"))
        pass(confirm, create, confirmIntent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(create.isFinishing)
        pass(create, map, createIntent)

        // The new booking opens in booking details, and is listed in my bookings, from where it opens again.
        val details = shadowOf(app).nextStartedActivity
        assertEquals(BookingDetailsActivity::class.java.name, details.component!!.className)
        val booking = details.getParcelableExtra<Booking>("ARGUMENT_BOOKING")!!
        assertEquals("VW Golf", booking.car.label)
        assertEquals(listOf("Roof box"), booking.bookedExtras.map { it.name })
        assertEquals(withRoofBox, booking.pricing.totalToPay.formatted + "*")
        // it begins now, so its details offer the start
        val shown = Robolectric.buildActivity(BookingDetailsActivity::class.java, details).setup().get()
        waitFor { shown.findViewById<SlideToActView>(R.id.start_booking_slider).isShown }
        assertEquals(CustomTextProvider.startBookingSliderText(app, booking.car.vehicleType), shown.findViewById<SlideToActView>(R.id.start_booking_slider).text.toString())
        // and the booked VW Golf's questions and answers
        val rowsShown = shown.findViewById<View>(R.id.booking_items).apply { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0); layout(0, 0, 1080, measuredHeight) }
        assertTrue(shownTexts(rowsShown).toString(), shownTexts(rowsShown).contains(app.getString(R.string.booking_faq_show_all_button_title)))
        // its booked extras are the roof box alone, in its expected costs
        assertTrue(shownTexts(rowsShown).toString(), shownTexts(rowsShown).containsAll(listOf("Booked extras", "Roof box")))
        assertFalse(shownTexts(rowsShown).contains("Snow chains"))
        assertTrue(shownTexts(rowsShown).toString(), shownTexts(rowsShown).any { it.startsWith("Expected costs: " + withRoofBox.removeSuffix("*") + ",") })
        val list = Robolectric.buildActivity(MyBookingsActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.my_bookings_title), list.findViewById<Toolbar>(R.id.toolbar).title)
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        val bookedRange = app.getString(R.string.date_formatted_from_until, PrintHelper.getDateTimeString(booking.from), PrintHelper.getDateTimeString(booking.until))
        var row: View? = null
        waitFor { row = stripRow(rows, bookedRange); row != null }
        tap(row!!.findViewById(R.id.my_booking_layout))
        assertEquals(booking.id, nextFor(list).getParcelableExtra<Booking>("ARGUMENT_BOOKING")!!.id)
        // slid in its details, it starts: the car is opened remotely and the booking runs
        shown.findViewById<SlideToActView>(R.id.start_booking_slider).completeSlider()
        waitFor { shown.viewModel.bookingData.value?.data?.state == EnumBookingState.RUNNING }
        assertTrue(backend.received.any { it.startsWith("POST bookings/${booking.id}/open_car ") })
    }

    @Test
    fun confirmWaitsForTheTermsAndRefusesAnUnknownCoupon() {
        val car = call<Car> { Api.getInstance().getCar(app, 300, it) }
        val from = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        val until = (from.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 3) }
        val confirm = Robolectric.buildActivity(ConfirmPurchaseActivity::class.java, Intent(app, ConfirmPurchaseActivity::class.java)
            .putExtra("ARGUMENT_CONFIRMATION_CONTEXT", ConfirmPurchaseActivity.EnumConfirmationContext.STATION_BASED_BOOKING)
            .putExtra("ARGUMENT_CAR", car as Parcelable).putExtra("ARGUMENT_FROM", from).putExtra("ARGUMENT_UNTIL", until)
            .putExtra("ARGUMENT_IS_PRIVATE", true)).setup().get()
        val button = confirm.findViewById<View>(R.id.confirm)
        val terms = confirm.findViewById<SwitchCompat>(R.id.terms_and_conditions)
        fun price() = confirm.findViewById<TextView?>(R.id.price_text)?.text?.toString()
        waitFor { confirm.findViewById<TextView?>(R.id.payin_source_owner)?.text?.toString() == "Dana Driver" && !price().isNullOrEmpty() }
        assertEquals("15.00 EUR*", price())
        assertEquals("Mastercard •••• 5100", confirm.findViewById<TextView>(R.id.payin_source_title).word())
        assertFalse(button.isEnabled)
        terms.performClick()
        assertTrue(terms.isChecked && button.isEnabled)
        terms.performClick()
        assertFalse(button.isEnabled)

        // A coupon picked in the wallet is checked with the price; an unknown code shows the backend's error.
        confirm.findViewById<View>(R.id.select_coupon).performClick()
        val coupons = nextFor(confirm)
        shadowOf(confirm).receiveResult(coupons, Activity.RESULT_OK, Intent().putExtra("RESULT_SELECTED_COUPON", Coupon().apply { code = "NOPE" } as Parcelable))
        waitFor { alertText(confirm) != null }
        assertEquals("The coupon code NOPE is unknown", alertText(confirm))
        assertEquals(View.GONE, confirm.findViewById<View>(R.id.layout_selected_coupon).visibility)
        assertTrue(backend.received.none { it.startsWith("POST bookings ") })

        // The wallet's 5 EUR coupon is used up by the 15 EUR booking.
        confirm.findViewById<View>(R.id.select_coupon).performClick()
        val wallet = nextFor(confirm)
        shadowOf(confirm).receiveResult(wallet, Activity.RESULT_OK, Intent().putExtra("RESULT_SELECTED_COUPON", Coupon().apply { code = "WELCOME5" } as Parcelable))
        waitFor { confirm.findViewById<View>(R.id.layout_selected_coupon).isShown }
        terms.performClick()
        button.performClick()
        waitFor { confirm.isFinishing }
        val booked = shadowOf(confirm).resultIntent.getParcelableExtra<Booking>("RESULT_CONFIRMED_BOOKING")!!
        assertEquals("0.00 EUR", booked.pricing.coupon.leftoverValue.formatted)

        // The wallet shows what is left of it, and a second booking's price takes no more.
        val walletScreen = Robolectric.buildActivity(CouponsActivity::class.java, Intent(app, CouponsActivity::class.java)).setup().get()
        waitFor { shownTexts(walletScreen).contains("Welcome") }
        assertTrue(shownTexts(walletScreen).toString(), shownTexts(walletScreen).contains("0.00 EUR"))
        val later = Robolectric.buildActivity(ConfirmPurchaseActivity::class.java, Intent(confirm.intent)
            .putExtra("ARGUMENT_FROM", (from.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) })
            .putExtra("ARGUMENT_UNTIL", (until.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) })).setup().get()
        waitFor { !later.findViewById<TextView?>(R.id.price_text)?.text.isNullOrEmpty() }
        later.findViewById<View>(R.id.select_coupon).performClick()
        shadowOf(later).receiveResult(nextFor(later), Activity.RESULT_OK, Intent().putExtra("RESULT_SELECTED_COUPON", Coupon().apply { code = "WELCOME5" } as Parcelable))
        waitFor { later.findViewById<View>(R.id.layout_selected_coupon).isShown }
        assertEquals("15.00 EUR*", later.findViewById<TextView>(R.id.price_text).text.toString())
    }

    @Test
    fun bookingFilterNarrowsMyBookings() {
        val list = Robolectric.buildActivity(MyBookingsActivity::class.java).setup().get()
        val bookings = list.findViewById<RecyclerView>(R.id.recycler_view)
        (bookings.adapter as PaginatedAdapter<*, *>).reload(list, false) // reloaded while its first page is on its way: listed once below
        // the driver's bookings in the team, the running and upcoming ones of the seed too, each opening its details
        for ((label, id) in listOf("Pool car 507" to 507, "Pool car 501" to 501)) {
            var row: View? = null
            waitFor { row = stripRow(bookings, label); row != null }
            tap(row!!.findViewById(R.id.my_booking_layout))
            val details = nextFor(list, BookingDetailsActivity::class.java)
            assertEquals(id, details.getParcelableExtra<Booking>("ARGUMENT_BOOKING")!!.id)
            Robolectric.buildActivity(BookingDetailsActivity::class.java, details).setup()
        }
        bookings.scrollToPosition(bookings.adapter!!.itemCount - 1)
        waitFor { bookings.adapter!!.itemCount == 23 } // each once: the second page, asked for at the list's end, is empty
        bookings.scrollToPosition(0)
        idle()
        // the calendar subscription is copied, and the upcoming booking's details say from when it can be started
        tap(list.findViewById(R.id.subscribe_calendar))
        assertTrue(app.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString().endsWith("/calendar/1.ics"))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        tap((0 until bookings.childCount).map { bookings.getChildAt(it) }.first { shownTexts(it).containsAll(listOf("Station Van", "Upcoming")) }.findViewById(R.id.my_booking_layout))
        val upcomingIntent = nextFor(list)
        val upcoming = Robolectric.buildActivity(BookingDetailsActivity::class.java, upcomingIntent).setup().get()
        val startable = Calendar.getInstance().apply { timeInMillis = java.time.Instant.parse("2030-01-10T07:45:00Z").toEpochMilli() }
        assertEquals(app.getString(R.string.booking_start_booking_in_future_button, PrintHelper.getVeryShortDateString(startable), PrintHelper.getTimeString(startable)),
            upcoming.findViewById<TextView>(R.id.booking_action_button).text.toString())
        // and what its day in the 5.00 EUR an hour van will cost
        val upcomingItems = upcoming.findViewById<View>(R.id.booking_items).apply { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0); layout(0, 0, 1080, measuredHeight) }
        assertTrue(shownTexts(upcomingItems).toString(), shownTexts(upcomingItems).any { it.startsWith(app.getString(R.string.booking_expected_costs_label) + ": 120.00 EUR") })
        list.findViewById<View>(R.id.filter_settings_layout).performClick()
        val filterIntent = nextFor(list)
        val filters = Robolectric.buildActivity(BookingFilterSettingsActivity::class.java, filterIntent).setup().get()
        val rows = filters.findViewById<RecyclerView>(R.id.recycler_view)
        idle()
        val cancelled = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.row_title)?.text == app.getString(R.string.booking_state_short_cancelled) }
        cancelled.findViewById<View>(R.id.row_frame).performClick()
        filters.findViewById<View>(R.id.apply_filters_button).performClick()
        pass(filters, list, filterIntent)
        waitFor { !shownTexts(list).contains("Upcoming") }
        assertTrue(shownTexts(list).contains("Cancelled"))
        assertFalse(shownTexts(list).contains("Finished"))

        // the upcoming booking, cancelled in its details, is listed among the cancelled ones once back
        val items = upcoming.findViewById<RecyclerView>(R.id.booking_items)
        fun laidOut() = items.apply { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0); layout(0, 0, 1080, measuredHeight) }
        tap((0 until laidOut().childCount).map { items.getChildAt(it) }.first { shownTexts(it).contains(app.getString(R.string.booking_cancel_booking_button)) }
            .findViewById(R.id.button))
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shownTexts(laidOut()).contains(app.getString(R.string.booking_state_cancelled)) }
        pass(upcoming, list, upcomingIntent)
        waitFor { shownTexts(list.findViewById<RecyclerView>(R.id.recycler_view)).count { it == "Cancelled" } == 2 }
    }

    /** The texts of the visible text views in the activity's window. */
    private fun shownTexts(activity: Activity) = shownTexts(activity.window.decorView)

    private fun shownTexts(root: View): List<String> =
        if (root.visibility != View.VISIBLE) emptyList()
        else if (root is ViewGroup) (0 until root.childCount).flatMap { shownTexts(root.getChildAt(it)) }
        else listOfNotNull((root as? TextView)?.text?.toString())

    /** The text of the alert shown at the top of the window, if any. */
    private fun alertText(activity: Activity): String? {
        val decor = activity.window.decorView as ViewGroup
        return (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<Alert>().firstOrNull()
            ?.let { shownTexts(it).firstOrNull { text -> text.isNotEmpty() } }
    }

    /** Hands the finished child's result to the parent that started it for a result. */
    private fun pass(child: Activity, parent: Activity, intent: Intent) {
        shadowOf(parent).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    private fun nextFor(activity: Activity): Intent {
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    /** The next screen of the given kind the activity starts for a result, passing over the others it starts meanwhile. */
    private fun nextFor(activity: Activity, screen: Class<out Activity>): Intent {
        var found: Intent? = null
        waitFor {
            found = generateSequence { shadowOf(activity).nextStartedActivityForResult?.intent }.firstOrNull { it.component?.className == screen.name }
            found != null
        }
        return found!!
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads). */
    private fun waitFor(what: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (what()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out; received " + backend.received.joinToString("\n"))
    }

    private fun <T> call(request: (Callback<T>) -> Unit): T {
        var result: T? = null
        val done = object : Callback<T>() { override fun success(t: T) { result = t } }
        done.async = false
        request(done)
        idle()
        return result!!
    }

    /** Signs the seed driver in and selects the station team. */
    private fun signIn() {
        call<SignInResponse> {
            Api.getInstance().signIn(app, Api.ParamsForSignInBuilder().setEmail("driver@example.com").setPassword("secret-pass"), it)
        }
        Api.getInstance().setSelectedTeam(app, call<TeamsResponse> { Api.getInstance().getTeams(app, it) }.teams.first { it.id == 10 })
    }
}
