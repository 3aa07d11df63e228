/*
 * Runs BookingDetailsActivity and the screens it starts under Robolectric, against a Backend
 * started fresh for each test, and checks visible text, started intents and the request lines the
 * backend records in received. Each test loads a booking with details(), presses what a user would
 * press through click(), and picks up each launched screen with nextStarted(). answer() then runs
 * that screen and hands its result back to the screen that started it. The main looper runs only
 * when idle(), nextStarted() or waitFor() move its clock, so every asynchronous step must be
 * followed by one of them before its effect is asserted. Booking ids such as 501 to 507, and the
 * cars, prices and texts asserted, are the data that backend serves.
 */
package de.torralix.fleetbutler

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.work.Configuration
import androidx.work.WorkManager
import com.airbnb.lottie.LottieAnimationView
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import com.ncorti.slidetoact.SlideToActView
import de.torralix.backend.Backend
import de.torralix.fleetbutler.activities.BookingDetailsActivity
import de.torralix.fleetbutler.activities.BookingNotificationsActivity
import de.torralix.fleetbutler.activities.BookingStartedStepsActivity
import de.torralix.fleetbutler.activities.ChooseTimeRangeModalActivity
import de.torralix.fleetbutler.activities.ConfirmPurchaseActivity
import de.torralix.fleetbutler.activities.CouponsActivity
import de.torralix.fleetbutler.activities.EndBookingActivity
import de.torralix.fleetbutler.activities.FAQDetailsActivity
import de.torralix.fleetbutler.activities.FAQOverviewActivity
import de.torralix.fleetbutler.activities.IntermediateActionActivity
import de.torralix.fleetbutler.activities.PricingDetailsActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.activities.StartBookingActivity
import de.torralix.fleetbutler.activities.StartBookingStateActivity
import de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity
import de.torralix.fleetbutler.helper.BluetoothLockConnectionHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.EnumBookingState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration

/** Booking details: start (no hardware, guided), extend, save to calendar, cancel, end and the started steps, on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BookingDetailsTest {
    private lateinit var backend: Backend
    /**
     * A getter rather than a stored value, so each access reads the application Robolectric sets
     * up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The backend must exist before signing in, and idle() then runs whatever the sign-in posted
     * to the main looper, so every test starts signed in with an empty queue.
     */
    @Before
    fun startBackend() {
        backend = backendForApp()
        signInAs("driver@example.com")
        idle()
    }

    @After
    fun stopBackend() {
        // Called only for its side effect; its return value is dropped.
        de.torralix.fleetbutler.helper.VehicleConnectionHelper.getInstance(app, null) // lets go of this test's device
        backend.stop()
    }

    /**
     * Advances the paused main looper's clock by ms and runs each task due by then; with the
     * default 0 it runs only the tasks already due, without moving time.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Fetches the booking synchronously, hands it to the screen as its argument, and returns the
     * activity after create, start and resume.
     */
    private fun details(id: Int): BookingDetailsActivity {
        var booking: Booking? = null
        val got = object : Callback<Booking>() { override fun success(response: Booking) { booking = response } }
        // With async off, the callback runs before getBooking returns, so booking is set when the
        // Intent below is built; if the fetch fails only success is overridden, so booking stays
        // null and the extra is null.
        got.async = false
        Api.getInstance().getBooking(app, id, got)
        return Robolectric.buildActivity(BookingDetailsActivity::class.java,
            Intent(app, BookingDetailsActivity::class.java).putExtra(BookingDetailsActivity.ARGUMENT_BOOKING, booking)).setup().get()
    }

    /** The visible texts (buttons in brackets) of a screen, its booking rows laid out. */
    private fun screen(a: Activity): String {
        // Booking rows sit in a list that binds rows only once it is laid out: it is measured at
        // an exact 1080 px width with an unspecified height (spec 0) and laid out at its measured
        // height, so every row binds. Screens without booking_items skip this step.
        a.findViewById<View>(R.id.booking_items)?.let { it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0); it.layout(0, 0, 1080, it.measuredHeight) }
        val lines = mutableListOf<String>()
        fun walk(v: View) {
            // A view that is not VISIBLE hides its whole subtree, so texts under a GONE container
            // never appear in the dump.
            if (v.visibility != View.VISIBLE) return
            // Button is itself a TextView, so this one check covers both; a label "Booked"
            // followed by a button "End" dumps as "Booked | [End]". Blank texts are left out.
            if (v is TextView && v.text.isNotBlank()) lines += (if (v is Button) "[${v.text}]" else v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(a.window.decorView)
        return lines.joinToString(" | ")
    }

    private fun click(a: Activity, text: String) {
        // Called for its layout side effect, so rows of the booking list exist before the search.
        screen(a)
        // Depth-first search for the first shown TextView whose text equals the given text
        // exactly; a match that is not shown is passed over.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The failure message carries the whole screen dump, so a failing test shows what was on
        // screen instead.
        var v: View? = find(a.window.decorView) ?: throw AssertionError("no \"$text\" on " + screen(a))
        // The matching label is often a plain TextView inside a clickable row, so the walk climbs
        // parents to the first clickable view; if none is clickable up to the root, v becomes null
        // and the !! below throws.
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
        idle()
    }

    /** The started step whose animation shows, once Lottie has loaded it. */
    private fun shownStep(steps: Activity): View {
        // Collects every LottieAnimationView under the view in depth-first order.
        fun animations(v: View): List<View> = if (v is LottieAnimationView) listOf(v)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { animations(g.getChildAt(it)) } }.orEmpty()
        var shown: LottieAnimationView? = null
        waitFor("an animation shows") {
            // A step counts as shown only when its animation is laid out, lies on screen and has
            // its composition loaded; the load is asynchronous, so this is polled. Pages kept off
            // screen have no visible rect and are skipped.
            shown = animations(steps.window.decorView).map { it as LottieAnimationView }
                .firstOrNull { it.isShown && it.width > 0 && it.getGlobalVisibleRect(android.graphics.Rect()) && it.composition != null }
            shown != null
        }
        // The animation's parent is the step's layout, in which the step's title and question
        // views are looked up.
        return shown!!.parent as View
    }

    /** The title of the started step whose animation shows. */
    private fun animatedStep(steps: Activity): String = shownStep(steps).findViewById<TextView>(R.id.title).text.toString()

    /** Taps a question of a started step and reads the answer it opens (through the FAQ overview): its title and texts. */
    private fun answerOf(question: View): String {
        // Opening the overview with this intent is expected to start the details screen straight
        // away, so two started intents are read in turn and each is checked for its class.
        tap(question)
        val overview = nextStarted()
        assertEquals(FAQOverviewActivity::class.java.name, overview.component!!.className)
        Robolectric.buildActivity(FAQOverviewActivity::class.java, overview).setup()
        val answer = nextStarted()
        assertEquals(FAQDetailsActivity::class.java.name, answer.component!!.className)
        return screen(Robolectric.buildActivity(FAQDetailsActivity::class.java, answer).setup().get().also { a ->
            a.findViewById<View>(R.id.recycler_view).let { it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0); it.layout(0, 0, 1080, 2000) }
        })
    }

    /**
     * Up to 100 rounds, each moving the looper 100 ms and then sleeping 50 ms of real time, so
     * work on other threads can post back; nextStartedActivity removes the intent it returns, so
     * each started intent is handed out once, in start order.
     */
    private fun nextStarted(): Intent {
        repeat(100) {
            idle(100)
            // return here leaves nextStarted itself, since repeat and let are inline.
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no activity was started")
    }

    /**
     * Checks after each move of the clock: up to 100 rounds of 200 ms looper time plus a 50 ms
     * real sleep, 20 s of looper time in all, before the named condition fails the test.
     */
    private fun waitFor(what: String, ok: () -> Boolean) {
        repeat(100) { idle(200); if (ok()) return; Thread.sleep(50) }
        throw AssertionError("never: $what")
    }

    /** Runs the started screen and hands its result back to the one that started it. */
    private inline fun <reified T : Activity> answer(from: Activity, started: Intent, act: (T) -> Unit) {
        assertEquals(T::class.java.name, started.component!!.className)
        val screen = Robolectric.buildActivity(T::class.java, started).setup().get()
        act(screen)
        assertTrue(screen.isFinishing)
        shadowOf(from).receiveResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /**
     * Shorthand for app strings, so assertions follow the app's own texts.
     */
    private fun s(id: Int) = app.getString(id)

    @Test
    fun noHardwareBookingStartsWithItsMileageAndShowsRunningThenItsStartedSteps() {
        val details = details(501)
        click(details, s(R.string.start_booking_button_title))
        answer<StartBookingActivity>(details, nextStarted()) {
            val mileage = it.findViewById<EditText>(R.id.current_mileage_input)
            // Compared as a float, so "12000" and "12000.0" in the prefilled field both pass.
            assertEquals(12000f, mileage.text.toString().toFloat())
            mileage.setText("12345")
            it.findViewById<View>(R.id.action_button).performClick()
        }
        waitFor("running") { screen(details).contains("[" + s(R.string.end_booking_button_title) + "]") }
        // The entered 12345 reaches the request body as the float 12345.0.
        assertTrue(backend.received.contains("POST bookings/501/open_car {\"client_mileage\":12345.0}"))
        assertTrue(screen(details).contains(s(R.string.start_booking_successful_text)))

        waitFor("done") { details.findViewById<View>(R.id.connection_log_done_button).isShown }
        details.findViewById<View>(R.id.connection_log_done_button).performClick()
        val steps = nextStarted()
        assertEquals(BookingStartedStepsActivity::class.java.name, steps.component!!.className)
        // The controller is kept so the steps screen can be recreated at the end.
        val stepsController = Robolectric.buildActivity(BookingStartedStepsActivity::class.java, steps).setup()
        val stepsScreen = stepsController.get()
        // The first argument is only the assertion's message.
        assertEquals("the key-fob car's key step", s(R.string.start_booking_success_message_text), animatedStep(stepsScreen))
        // the Golf's key step asks where its key is and how to start it, each opening its answer
        val keyStep = shownStep(stepsScreen)
        val questions = listOf(R.id.first_faq, R.id.second_faq).map { keyStep.findViewById<View>(it) }
        // word() is read from each question view; the two must show in this order.
        assertEquals(listOf("Where is the key of the Golf?", "How do I start the Golf?"), questions.map { it.word() })
        answerOf(questions[0]).let { assertTrue(it, it.contains("Where is the key of the Golf?") && it.contains("In the glove box.")) }
        answerOf(questions[1]).let { assertTrue(it, it.contains("How do I start the Golf?") && it.contains("in the ignition and turn it")) }
        click(stepsScreen, s(R.string.common_next))
        waitFor("the success step") { screen(stepsScreen).let { it.contains(s(R.string.start_booking_success_title)) && it.contains(s(R.string.start_booking_success_text)) } }
        // back on the key step and turned, each restored step shows its own content
        stepsScreen.findViewById<ViewPager2>(R.id.steps_pager).currentItem = 0
        idle()
        // recreate destroys the activity and builds it again from its saved state, so the step
        // read next comes from the restored pager and its restored page.
        stepsController.recreate()
        assertEquals(s(R.string.start_booking_success_message_text), animatedStep(stepsController.get()))
    }

    @Test
    fun scooterStartsWithNoMileageQuestionAndItsStartedStepsShowTheHelmet() {
        val details = details(505)
        click(details, s(R.string.start_booking_button_title))
        answer<StartBookingActivity>(details, nextStarted()) {
            assertFalse(it.findViewById<View>(R.id.current_mileage_input).isShown)
            it.findViewById<View>(R.id.action_button).performClick()
        }
        waitFor("done") { details.findViewById<View>(R.id.connection_log_done_button).isShown }
        assertTrue(backend.received.contains("POST bookings/505/open_car {}"))
        details.findViewById<View>(R.id.connection_log_done_button).performClick()
        val steps = Robolectric.buildActivity(BookingStartedStepsActivity::class.java, nextStarted()).setup().get()
        assertEquals("Close", steps.findViewById<View>(R.id.close).word())
        assertEquals(s(R.string.grab_helmet_hint_title), animatedStep(steps))
    }

    @Test
    fun startingWithAnEmptyMileageIsNotPossible() {
        val details = details(501)
        click(details, s(R.string.start_booking_button_title))
        val start = Robolectric.buildActivity(StartBookingActivity::class.java, nextStarted()).setup().get()
        assertEquals("Close", start.findViewById<View>(R.id.close).word())
        val mileage = start.findViewById<EditText>(R.id.current_mileage_input)
        val button = start.findViewById<View>(R.id.action_button)
        mileage.setText("")
        assertFalse(button.isEnabled)
        mileage.setText("9")
        assertTrue(button.isEnabled)
        assertFalse(backend.received.any { it.contains("open_car") })
        details.onBackPressed()
        assertTrue("Back leaves an upcoming booking", details.isFinishing)
    }

    @Test
    fun runningBookingIsExtendedSavedToCalendarThenEndedAndAnotherIsCancelled() {
        val details = details(502)
        screen(details)
        val rows = details.findViewById<ViewGroup>(R.id.booking_items)
        // Rows without an action_title give null and never match; first() throws if no row carries
        // the adjust text.
        val adjust = (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.action_title)?.text == s(R.string.booking_adjust_time_button) }
        assertNotNull("the action row shows its icon", adjust.findViewById<ImageView>(R.id.action_image).drawable)
        click(details, s(R.string.booking_adjust_time_button))
        answer<ChooseTimeRangeModalActivity>(details, nextStarted()) {
            idle()
            // The picker's first child is taken to be the day wheel. setValueInternal is private,
            // so it is called by reflection with notify set to true; NumberPicker.setValue does
            // not notify its listeners, and the picker would not see the change.
            val days = (it.findViewById<SingleDateAndTimePicker>(R.id.picker)).getChildAt(0) as NumberPicker
            NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
                .apply { isAccessible = true }.invoke(days, days.value + 1, true)
            it.findViewById<View>(R.id.take).performClick()
        }
        waitFor("extended") { screen(details).contains("Jan 2, 2099") }
        assertTrue(screen(details).contains(s(R.string.booking_booking_time_adjustment_success_text)))
        // Matched by prefix, so seconds and the zone suffix after 2099-01-02T08:00 are not pinned
        // down.
        assertTrue(backend.received.any { it.startsWith("PATCH bookings/502 ") && it.contains("\"until\":\"2099-01-02T08:00") })
        val extended = details.viewModel.bookingData.value!!.data!!
        // After the extension the latest start time moves with the end: both must be the same
        // instant in milliseconds.
        assertEquals("startable until the new end", extended.until.timeInMillis, extended.latestStartableAt?.timeInMillis)

        click(details, s(R.string.booking_save_to_calendar_button))
        // Robolectric's DownloadManager shadow records the enqueued requests; exactly one must be
        // enqueued by this click.
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        val calendar = shadowOf(downloads.getRequest(0)).uri.toString()
        assertEquals("http://${backend.domain()}/calendar/bookings/502.ics", calendar)
        // The .ics is fetched from the backend directly; its lines are CRLF-separated, so DTSTART
        // and DTEND are matched with \r\n between them.
        assertTrue(URL(calendar).readText().contains("DTSTART:20200101T080100Z\r\nDTEND:20990102T080000Z"))
        finishDownloads()
        // Once downloads finish, the app must open the file with an ACTION_VIEW intent of type
        // text/calendar; comparing pairs checks both in one assertion.
        nextStarted().let { assertEquals(Intent.ACTION_VIEW to "text/calendar", it.action to it.type) }

        click(details, s(R.string.end_booking_button_title))
        answer<EndBookingActivity>(details, nextStarted()) {
            it.findViewById<View>(R.id.end_booking_button).performClick()
            // Ending is asynchronous, so the wait sits inside act; answer() asserts isFinishing as
            // soon as act returns.
            waitFor("closed") { it.isFinishing }
        }
        waitFor("ended") { screen(details).contains(s(R.string.booking_state_finished)) }
        assertFalse(screen(details).contains("[" + s(R.string.end_booking_button_title) + "]"))
        assertTrue(backend.received.any { it.startsWith("POST bookings/502/close_car") })
        // its final costs: the started hours since its start at the car's 6.00 EUR, and their sum
        val ended = details.viewModel.bookingData.value!!.data!!.pricing
        // The hour count is read from the booking's own pricing, so the check does not depend on
        // how many hours passed since its start.
        assertTrue(screen(details), screen(details).contains("${ended.details[0].count} x 6.00 EUR") && screen(details).contains(s(R.string.booking_costs_sum_label))
            && screen(details).contains(ended.totalToPay.formatted))

        val other = details(504)
        click(other, s(R.string.booking_cancel_booking_button))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("cancelled") { screen(other).contains(s(R.string.booking_state_cancelled)) }
        assertTrue(screen(other).contains("The vehicle is available again."))
        // A cancellation without a fee sends confirmation false.
        assertTrue(backend.received.contains("POST bookings/504/cancel {\"confirmation\":false}"))
        assertFalse(screen(other).contains(s(R.string.booking_cancel_booking_button)))
        other.onSupportNavigateUp()
        assertTrue("Up leaves a cancelled booking", other.isFinishing)

        // one whose start is within the team's late-cancellation hour asks to confirm its fee, then is cancelled confirmed and charged it
        val late = details(501)
        click(late, s(R.string.booking_cancel_booking_button))
        // The confirm dialog is kept by reference, so the fee dialog that follows is recognised by
        // identity rather than by its text.
        val asked = ShadowDialog.getLatestDialog().apply { (this as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        waitFor("the fee asked") { ShadowDialog.getLatestDialog() !== asked }
        val fee = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Cancelling now costs 5.00 EUR. Cancel anyway?", fee.findViewById<TextView>(android.R.id.message)!!.text.toString())
        fee.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("cancelled with its fee") { screen(late).contains(s(R.string.booking_state_cancelled)) }
        assertTrue(backend.received.contains("POST bookings/501/cancel {\"confirmation\":true}"))
        assertTrue(screen(late), screen(late).contains("Late cancellation") && screen(late).contains("1 x 5.00 EUR"))
    }

    @Test
    fun upcomingBookingShowsItsExpectedCostsAndCouponAndThePickerPricesNewTimes() {
        // three hours tomorrow in the 5.00 EUR an hour station van, with the wallet's 5.00 EUR coupon
        val from = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DAY_OF_MONTH, 1); set(java.util.Calendar.HOUR_OF_DAY, 10); set(java.util.Calendar.MINUTE, 0); set(java.util.Calendar.SECOND, 0); set(java.util.Calendar.MILLISECOND, 0) }
        // Cloned, so moving the end three hours on leaves from at tomorrow 10:00.
        val until = (from.clone() as java.util.Calendar).apply { add(java.util.Calendar.HOUR_OF_DAY, 3) }
        var booked: Booking? = null
        val made = object : Callback<Booking>() { override fun success(response: Booking) { booked = response } }
        made.async = false
        Api.getInstance().createBooking(app, Api.ParamsForCreateBookingBuilder().setCarId(300).setFrom(from).setUntil(until).setIsPrivate(false)
            .setTermsAcceptance(true).setCouponCode("WELCOME5"), made)
        // its end can't be moved into the van's next booking (310, from 2030-01-10 08:00)
        var refused: String? = null
        // errorObject may be null; Kotlin's toString then gives "null", which fails the "already
        // booked" check below.
        val into310 = object : Callback<Booking>() { override fun failure(error: Callback.Error, errorObject: org.json.JSONObject?) { refused = errorObject.toString() } }
        into310.async = false
        Api.getInstance().updateBooking(app, booked!!.id, Api.ParamsForUpdateBookingBuilder()
            .setUntil(java.util.Calendar.getInstance().apply { timeInMillis = java.time.Instant.parse("2030-01-10T10:00:00Z").toEpochMilli() }), into310)
        assertTrue(refused.toString(), refused?.contains("already booked") == true)
        val details = details(booked!!.id)
        val shown = screen(details)
        // The 60 km included for three hours also drive the distance price in the last part of
        // this test.
        assertTrue(shown, shown.contains("${s(R.string.booking_expected_costs_label)}: 10.00 EUR, 60 km incl.*"))
        // the van's parking: its name, address and radius; "Open map" opens maps at the parking's navigational point
        assertTrue(shown, shown.contains("Central Station\nHauptstr. 1, 20095 Hamburg\nRadius: 50m"))
        assertTrue(shown, shown.contains("Tow bar")) // the booked car's features
        click(details, s(R.string.booking_open_map_button))
        // The geo data is "lat,lng" before any query, so "53.5528,10.0055?q=..." splits into
        // 53.5528 and 10.0055; the destructuring reads the first two.
        val (lat, lng) = nextStarted().data!!.schemeSpecificPart.substringBefore("?").split(",").map { it.toDouble() }
        assertEquals(53.5528, lat, 1e-4)
        assertEquals(10.0055, lng, 1e-4)
        assertTrue(shown, listOf(app.getString(R.string.booking_coupon_redeemed_code, "WELCOME5"), app.getString(R.string.booking_coupon_redeemed_value, "5.00 EUR"),
            app.getString(R.string.booking_coupon_redeemed_rest_value, "0.00 EUR")).all { shown.contains(it) })

        // a day longer the picker shows 27 hours less the coupon
        click(details, s(R.string.booking_adjust_time_button))
        answer<ChooseTimeRangeModalActivity>(details, nextStarted()) {
            idle()
            // Selects the end time, so the day wheel below moves until rather than from.
            it.findViewById<View>(R.id.until_frame).performClick()
            val days = (it.findViewById<SingleDateAndTimePicker>(R.id.picker)).getChildAt(0) as NumberPicker
            NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
                .apply { isAccessible = true }.invoke(days, days.value + 1, true)
            // Also stops on a shown failure message, so a failed quote ends the wait at once and
            // the next assertion shows the wrong price.
            waitFor("priced") { it.findViewById<TextView>(R.id.price).text.toString() == "130.00 EUR" || it.findViewById<View>(R.id.failure_message).isShown }
            assertEquals("130.00 EUR", it.findViewById<TextView>(R.id.price).word())
            tap(it.findViewById(R.id.price)) // its breakdown prices each line
            val breakdown = Robolectric.buildActivity(PricingDetailsActivity::class.java, nextStarted()).setup().get()
            // The breakdown lists the gross 27 × 5.00 = 135.00 EUR, before the coupon.
            waitFor("the breakdown") { screen(breakdown).contains("27x Per hour (5.00 EUR)") }
            assertTrue(screen(breakdown), screen(breakdown).contains("135.00 EUR"))
            it.findViewById<View>(R.id.take).performClick()
        }
        waitFor("the new times") { screen(details).contains("${s(R.string.booking_expected_costs_label)}: 130.00 EUR") }

        // cancelled, it shows no costs charged and the wallet has the coupon's 5.00 EUR back
        click(details, s(R.string.booking_cancel_booking_button))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("cancelled") { screen(details).contains(s(R.string.booking_state_cancelled)) }
        // A booking cancelled before its start shows no cost sum.
        assertFalse(screen(details), screen(details).contains(s(R.string.booking_costs_sum_label)))
        assertNull("cancelled before it started, it has no end for My bookings to show", details.viewModel.bookingData.value!!.data!!.endedAt)
        val wallet = Robolectric.buildActivity(CouponsActivity::class.java, Intent(app, CouponsActivity::class.java)).setup().get()
        waitFor("the wallet") { screen(wallet).contains("Welcome") }
        assertTrue(screen(wallet), screen(wallet).contains("5.00 EUR"))

        // booked for three hours with 100 planned km, four hours still charge the 20 km beyond the 80 included: 20.00 EUR + 6.00 EUR
        val later = (from.clone() as java.util.Calendar).apply { add(java.util.Calendar.DAY_OF_MONTH, 3) }
        var planned: Booking? = null
        val madePlanned = object : Callback<Booking>() { override fun success(response: Booking) { planned = response } }
        madePlanned.async = false
        Api.getInstance().createBooking(app, Api.ParamsForCreateBookingBuilder().setCarId(300).setFrom(later)
            .setUntil((later.clone() as java.util.Calendar).apply { add(java.util.Calendar.HOUR_OF_DAY, 3) }).setIsPrivate(false)
            .setTermsAcceptance(true).setPlannedDistance(100f), madePlanned)
        // Three hours include 60 km, so 40 of the 100 planned km are extra; 15.00 EUR of time plus
        // 12.00 EUR of distance gives 27.00 EUR, which is 0.30 EUR per extra km.
        assertEquals("27.00 EUR", planned!!.pricing.totalToPay.formatted)
        val fourHours = (later.clone() as java.util.Calendar).apply { add(java.util.Calendar.HOUR_OF_DAY, 4) }
        var preview: Booking? = null
        val previewed = object : Callback<Booking>() { override fun success(response: Booking) { preview = response } }
        previewed.async = false
        Api.getInstance().getBookingPreview(app, planned!!.id, Api.ParamsForGetBookingPreviewBuilder().setFrom(later).setUntil(fourHours), previewed)
        // Four hours include 80 km: 20.00 EUR of time plus 20 extra km × 0.30 EUR = 26.00 EUR. A
        // preview leaves the booking as it is, and the update below must charge the same amount.
        assertEquals("26.00 EUR", preview!!.pricing.totalToPay.formatted)
        var changed: Booking? = null
        val extended = object : Callback<Booking>() { override fun success(response: Booking) { changed = response } }
        extended.async = false
        Api.getInstance().updateBooking(app, planned!!.id, Api.ParamsForUpdateBookingBuilder().setUntil(fourHours), extended)
        assertEquals("26.00 EUR", changed!!.pricing.totalToPay.formatted)
    }

    @Test
    fun runningBusinessBookingIsSwitchedToPrivateByATakeoverBookingThatReplacesIt() {
        val details = details(506)
        assertFalse(screen(details), screen(details).contains(s(R.string.booking_costs_private_disclaimer_text)))
        click(details, s(R.string.booking_switch_mode_button))
        answer<ConfirmPurchaseActivity>(details, nextStarted()) {
            // the switch from business to private, priced with the primary card
            waitFor("priced") { it.findViewById<TextView>(R.id.price_text).isShown && it.findViewById<TextView>(R.id.payin_source_title).text.contains("Mastercard") }
            assertTrue(screen(it), screen(it).contains("${s(R.string.booking_scope_commercial)} | ${s(R.string.booking_scope_private)}"))
            tap(it.findViewById(R.id.confirm))
            waitFor("confirmed") { it.isFinishing }
        }
        waitFor("the new booking") { screen(details).contains(s(R.string.booking_costs_private_disclaimer_text)) }
        // single() fails if no booking, or more than one, was created during the switch.
        val booked = backend.received.single { it.startsWith("POST bookings {") }
        assertTrue(booked, booked.contains("\"takeover_booking_id\":506") && booked.contains("\"is_private\":true") && booked.contains("\"payin_source_id\":320"))
        val switched = details.viewModel.bookingData.value!!.data!!
        // The screen's view model now holds the new booking, not 506.
        assertTrue(switched.id != 506 && switched.isPrivate == true && switched.state == EnumBookingState.RUNNING)
        assertTrue(screen(details), screen(details).contains("[" + s(R.string.end_booking_button_title) + "]"))
        assertTrue("it can be switched back", screen(details).contains(s(R.string.booking_switch_mode_button)))
        var old: Booking? = null
        val got = object : Callback<Booking>() { override fun success(response: Booking) { old = response } }
        got.async = false
        Api.getInstance().getBooking(app, 506, got)
        assertEquals("the taken-over booking is over", EnumBookingState.FINISHED, old!!.state)
        assertTrue("and priced up to the switch", old!!.pricing?.totalToPay != null)
    }

    @Test
    fun runningBookingOpenedFromTheStripListsItsNotificationsAndLocksForAStopover() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // Setting up the router starts the dashboard, whose intent nextStarted picks up.
        Robolectric.buildActivity(RoutingActivity::class.java).setup()
        val strip = Robolectric.buildActivity(StationBasedMapDashboardActivity::class.java, nextStarted()).setup().get().findViewById<RecyclerView>(R.id.list_bookings)
        var row: View? = null
        // stripRow may return null until the list has loaded and bound its rows, so the lookup is
        // polled and assigned inside the lambda.
        waitFor("Pool car 507 in the strip") { row = stripRow(strip, "Pool car 507"); row != null }
        tap(row!!)
        val details = Robolectric.buildActivity(BookingDetailsActivity::class.java, nextStarted()).setup().get()
        // its most severe notification is a row that lists them all
        waitFor("the notification row") { screen(details).contains("Please refuel soon") }
        click(details, "Please refuel soon")
        val notifications = Robolectric.buildActivity(BookingNotificationsActivity::class.java, nextStarted()).setup().get()
        // Laid out at 1080 × 2000 so the notification rows bind before the screen is read.
        notifications.findViewById<View>(R.id.recycler_view).let { it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0); it.layout(0, 0, 1080, 2000) }
        assertTrue(screen(notifications), listOf("Low fuel", "Please refuel soon", "Parking", "Return to level 2").all { screen(notifications).contains(it) })
        // a stopover locks the car without ending the booking
        click(details, s(R.string.booking_intermediate_action_button_title))
        val stopover = Robolectric.buildActivity(IntermediateActionActivity::class.java, nextStarted()).setup().get()
        click(stopover, s(R.string.intermediate_action_lock_button_title))
        waitFor("locked") { screen(stopover).contains(s(R.string.intermediate_action_locked_text)) }
        assertTrue(backend.received.any { it.startsWith("POST bookings/507/intermediate_lock ") })
    }

    @Test
    fun guidedStartShowsAStepFailureWhenTheLockIsSilentAndWalksToUnlocked() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // With the choreographer paused, animations advance only as far as idle() moves the clock,
        // so the step states below can be asserted at fixed times.
        ShadowChoreographer.setPaused(true) // animations take the time the clock is moved on, no more
        val details = details(503)
        details.findViewById<SlideToActView>(R.id.start_booking_slider).completeSlider()
        val guided = nextStarted()
        // Pressed while the guided start is still running: details must stay open.
        details.onBackPressed()
        assertFalse("Back is held while the start runs", details.isFinishing)
        val state = Robolectric.buildActivity(StartBookingStateActivity::class.java, guided).setup().get()
        fun steps() = state.viewModel.startStepsData.value!!.map { it.status.name }
        assertEquals(listOf("PENDING", "PENDING", "PENDING"), steps())
        // 31 s of looper time with no connection fails all three steps at once.
        idle(31_000) // the lock does not answer
        assertEquals(listOf("FAILURE", "FAILURE", "FAILURE"), steps())
        assertTrue(screen(state).contains(s(R.string.connection_progress_unlock_failure_title)))
        assertTrue(screen(state), screen(state).contains("Bluetooth connection")) // its first step, named
        assertEquals("Close", state.findViewById<View>(R.id.close).word())

        click(state, s(R.string.common_retry))
        idle(1_500)
        // The helper created for booking 503 is expected to be the Bluetooth lock helper; any
        // other kind makes this cast throw.
        val lock = VehicleConnectionHelper.getInstance() as BluetoothLockConnectionHelper
        lock.setConnected(VehicleConnectionHelper.ConnectionStatus.CONNECTED) // the lock answers
        idle(1_500)
        assertEquals(listOf("SUCCESS", "SUCCESS", "PENDING"), steps())
        lock.updateLockState(VehicleConnectionHelper.BikeLockState.UNLOCKED)
        // The lock state updates the steps synchronously, so this is asserted without idling.
        assertEquals(listOf("SUCCESS", "SUCCESS", "SUCCESS"), steps())
        // Each round moves the clock another 1 s on top of waitFor's own 200 ms, so the paused
        // animations run through to the success text.
        waitFor("unlocked") { idle(1_000); screen(state).contains(s(R.string.connection_progress_unlock_success_title)) }
        click(state, s(R.string.common_next))
        // The state screen was set up directly rather than through answer(), so its result is
        // handed back to the details screen here by hand.
        shadowOf(details).receiveResult(guided, shadowOf(state).resultCode, shadowOf(state).resultIntent)
        assertEquals(BookingStartedStepsActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(screen(details).contains("[" + s(R.string.end_booking_button_title) + "]"))
    }

    @Test
    fun aBlockedBoltFailsOnlyTheUnlockStepOfTheGuidedStart() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        ShadowChoreographer.setPaused(true)
        details(503).findViewById<SlideToActView>(R.id.start_booking_slider).completeSlider()
        val state = Robolectric.buildActivity(StartBookingStateActivity::class.java, nextStarted()).setup().get()
        idle(1_500)
        val lock = VehicleConnectionHelper.getInstance() as BluetoothLockConnectionHelper
        lock.setConnected(VehicleConnectionHelper.ConnectionStatus.CONNECTED)
        idle(1_500)
        lock.updateLockState(VehicleConnectionHelper.BikeLockState.CANCELED_OPEN_DUE_TO_BLOCKED_BOLT)
        // the connection and the start stay done; only the unlock is offered again
        assertEquals(listOf("SUCCESS", "SUCCESS", "FAILURE"), state.viewModel.startStepsData.value!!.map { it.status.name })
        assertTrue(screen(state).contains("[" + s(R.string.connection_progress_retry_unlock_button) + "]"))
    }
}
