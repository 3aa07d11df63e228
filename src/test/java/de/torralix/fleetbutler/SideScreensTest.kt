/*
 * Opens the booking side screens under Robolectric against a fresh Backend, signed in as one
 * account by default; bookingDetails switches to another account first. Screens are built from
 * intents made here, or from nextStarted through next(), which checks the target class. Lists are
 * read by laying a RecyclerView out by hand and gathering the visible texts of each row. Loads are
 * waited for by settle(), a fixed number of looper rounds, not by polling a condition. Writes are
 * checked in backend.received.
 */
package de.torralix.fleetbutler

import android.app.Activity
import android.app.AlertDialog as PlatformAlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import de.torralix.backend.Backend
import de.torralix.fleetbutler.activities.BookingDetailsActivity
import de.torralix.fleetbutler.activities.DriversLogsActivity
import de.torralix.fleetbutler.activities.FAQDetailsActivity
import de.torralix.fleetbutler.activities.FAQOverviewActivity
import de.torralix.fleetbutler.activities.InsuranceDetailsActivity
import de.torralix.fleetbutler.activities.LegalDocumentsActivity
import de.torralix.fleetbutler.activities.MyBookingsActivity
import de.torralix.fleetbutler.activities.PricingDetailsActivity
import de.torralix.fleetbutler.activities.ReturnLocationsActivity
import de.torralix.fleetbutler.models.FAQItem
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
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
import org.robolectric.shadows.ShadowDialog

/** The booking side screens: pricing details, FAQ, legal documents, insurances, drivers' logs and return areas. */
@RunWith(RobolectricTestRunner::class)
class SideScreensTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = backendForApp()
        signInAs("carla@example.com")
        // Runs the main looper so sign-in callbacks finish before a test opens a screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * A fixed wait of about 1 s (20 idles, each followed by 50 ms of sleep) with no condition. A
     * load slower than that makes the following assertion fail.
     */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    /**
     * Builds, creates, starts and resumes the Activity, returning the instance.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent) = Robolectric.buildActivity(type, intent).setup().get()

    /** The screen the app started next, which must be of the type. */
    private fun <T : Activity> next(type: Class<T>) = nextStarted().let { assertEquals(type.name, it.component!!.className); start(type, it) }

    /** The seed user's booking details, as the app opens them with the booking it loaded. */
    private fun bookingDetails(id: Int): BookingDetailsActivity {
        // The seed bookings are loaded as this account, so it replaces the one signed in by
        // @Before.
        signInAs("driver@example.com")
        var booking: Booking? = null
        val got = object : Callback<Booking>() { override fun success(response: Booking) { booking = response } }
        // With async off, the code expects booking to be set when getBooking returns; if success
        // never ran, the extra is null.
        got.async = false
        Api.getInstance().getBooking(app, id, got)
        return start(BookingDetailsActivity::class.java, Intent(app, BookingDetailsActivity::class.java)
            .putExtra(BookingDetailsActivity.ARGUMENT_BOOKING, booking)).also { settle() }
    }

    /** Taps the booking row that shows the text. */
    private fun tapRow(details: Activity, text: String) {
        val rows = details.findViewById<RecyclerView>(R.id.booking_items)
        // Lays the list out first so the rows exist as children before the search; the returned
        // texts are not used here.
        rows.rows()
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // With no match, the message lists every row's texts.
        var v: View? = find(rows) ?: throw AssertionError("no \"$text\" in " + rows.rows())
        // Climbs from the matching text to its first clickable ancestor; the !! fails when there
        // is none.
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
        settle()
    }

    /** The texts of each row of the list. */
    private fun RecyclerView.rows(): List<List<String>> {
        // Exact specs of 1000 by 6000 px let the list bind as many rows as fit. Rows past that
        // height are not created and so not read.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 6000)
        return (0 until childCount).map { getChildAt(it).texts() }
    }

    /** Presses the dialog's positive button (its listener runs on the main looper). */
    private fun android.app.Dialog.confirm() {
        ((this as? AlertDialog)?.getButton(PlatformAlertDialog.BUTTON_POSITIVE) ?: (this as PlatformAlertDialog).getButton(PlatformAlertDialog.BUTTON_POSITIVE)).performClick()
        // The button's listener posts work to the main looper, so it is idled here.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Skips a view that is not VISIBLE and all its children. Only each view's own visibility is
     * checked.
     */
    private fun View.texts(): List<String> = if (visibility != View.VISIBLE) emptyList() else when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun pricingDetailsOfASeedCarShowItsTariffSlotsAndPenalties() {
        // Car 800, with both the tariffs and the fees sections asked for.
        val pricing = start(PricingDetailsActivity::class.java, Intent(app, PricingDetailsActivity::class.java)
            .putExtra("ARGUMENT_CAR_ID", 800).putExtra("ARGUMENT_IS_PRIVATE", false)
            .putExtra("ARGUMENT_SHOW_TARIFFS", true).putExtra("ARGUMENT_SHOW_FEES", true))
        settle()
        val slots = pricing.findViewById<RecyclerView>(R.id.pricing_details_recycler_view).rows().flatten()
        listOf(app.getString(R.string.tariff_slot_base_fee), "Per hour", "Per day", app.getString(R.string.tariff_slot_kilometer_price), "4.00 EUR")
            .forEach { assertTrue("$it in $slots", slots.contains(it)) }
        val fees = pricing.findViewById<RecyclerView>(R.id.fees_recycler_view).rows().flatten()
        // Fees are matched as substrings because each amount sits inside a longer text.
        listOf("10.00 EUR", "25.00 EUR", "15 minutes").forEach { fee -> assertTrue("$fee in $fees", fees.any { it.contains(fee) }) }
    }

    @Test
    fun faqOverviewFiltersItsItemsAndAnEmptyFilterShowsAll() {
        // One item per category, so filtering by a category leaves exactly one item.
        val items = arrayListOf(
            FAQItem.fromJSON("""{"label": "unlock", "category": "start_vehicle", "title": "How do I unlock the car?"}"""),
            FAQItem.fromJSON("""{"label": "fuel", "category": "drive_vehicle", "title": "Where do I refuel?"}"""),
            FAQItem.fromJSON("""{"label": "park", "category": "return_vehicle", "title": "Where do I park?"}"""))
        fun open(filter: String) = start(FAQOverviewActivity::class.java, Intent(app, FAQOverviewActivity::class.java)
            .putParcelableArrayListExtra("ARGUMENT_FAQ_ITEMS_LIST", items).putExtra("ARGUMENT_FILTER", filter))
        val filtered = open("drive_vehicle")
        val list = filtered.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals("Close", filtered.findViewById<View>(R.id.close).word())
        // The drive_vehicle filter leaves only that item's title.
        assertEquals(listOf("Where do I refuel?"), list.rows().flatten())
        // Show all is visible while a filter applies; tapping it brings back all three items.
        filtered.findViewById<View>(R.id.show_all).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        assertEquals(3, list.rows().size)
        val all = open("")
        assertEquals(3, all.findViewById<RecyclerView>(R.id.recycler_view).rows().size)
        // With an empty filter all items show from the start and Show all is hidden.
        assertEquals(View.GONE, all.findViewById<View>(R.id.show_all).visibility)
    }

    @Test
    fun bookingDetailsOfASeedCarOfferItsFaqAndOpenAQuestion() {
        val details = bookingDetails(530)
        tapRow(details, app.getString(R.string.booking_faq_show_all_button_title))
        val list = next(FAQOverviewActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("How do I open the Golf?", "Where is the key of the Golf?", "How do I start the Golf?", "How do I refuel the Golf?",
            "Where do I leave the Golf?"), list.rows().flatten())
        // Taps the fourth question, whose title the details screen must show.
        list.getChildAt(3).performClick()
        val question = next(FAQDetailsActivity::class.java)
        assertEquals("How do I refuel the Golf?", question.findViewById<TextView>(R.id.header_title).text.toString())
        assertEquals(app.getString(R.string.faq_details_title), question.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(question.findViewById<RecyclerView>(R.id.recycler_view).rows().flatten().any { it.startsWith("The Golf takes petrol") })
    }

    @Test
    fun legalDocumentsShowTheirTitleAndSectionsAndInsurancesEachDeductibleOnce() {
        val details = bookingDetails(530)
        tapRow(details, app.getString(R.string.confirm_booking_terms_of_use_button))
        val legal = next(LegalDocumentsActivity::class.java)
        assertEquals(app.getString(R.string.legal_documents_title), legal.findViewById<Toolbar>(R.id.toolbar).title)
        val documents = legal.findViewById<RecyclerView>(R.id.recycler_view)
        // Compares only the first text of each row, the document's title.
        assertEquals(listOf("General business terms", "Privacy policy", "Insurance conditions"), documents.rows().map { it.first() })
        // The adapter also serves sticky headers; the cast gives access to its header calls.
        @Suppress("UNCHECKED_CAST") val sections = documents.adapter as StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>
        // Creates a header holder, binds it for the position and reads its TextView, as the header
        // decoration would.
        fun header(position: Int) = (sections.onCreateHeaderViewHolder(documents).also { sections.onBindHeaderViewHolder(it, position) }.itemView as TextView).text.toString()
        // The first two documents share header id 1 and the third has id 2, so exactly two headers
        // show.
        assertEquals(listOf(1L, 1L, 2L), (0..2).map { sections.getHeaderId(it) })
        assertEquals(listOf(app.getString(R.string.legal_documents_title), app.getString(R.string.booking_insurance_title)), listOf(header(0), header(2)))

        // The same details screen is used again for the insurance row.
        tapRow(details, app.getString(R.string.booking_insurance_info_button))
        val insurance = next(InsuranceDetailsActivity::class.java)
        assertEquals("Close", insurance.findViewById<View>(R.id.close).word())
        val insurances = insurance.findViewById<RecyclerView>(R.id.recycler_view).rows()
        // a deductible of 0.00 EUR is not shown; the other one once, in its label
        assertEquals(listOf("Liability", "Covers damage you cause to others."), insurances[0].filter { it.isNotEmpty() })
        // Empty texts are dropped and only the first three kept; the deductible appears once,
        // inside the label string.
        assertEquals(listOf("Partial cover", app.getString(R.string.insurance_deductible_label, "500.00 EUR"), "Covers theft, fire and glass."),
            insurances[1].filter { it.isNotEmpty() }.take(3))
    }

    @Test
    fun driversLogEntryIsEditedAndSaved() {
        val logs = start(DriversLogsActivity::class.java, Intent(app, DriversLogsActivity::class.java)
            .putExtra("ARGUMENT_BOOKING", Booking.fromJSON("""{"id": 850}""")))
        settle()
        assertEquals(app.getString(R.string.booking_drivers_logs_title), logs.findViewById<Toolbar>(R.id.toolbar).title)
        val list = logs.findViewById<RecyclerView>(R.id.recycler_view)
        // A single row, titled with entry 840.
        assertEquals(listOf(listOf(app.getString(R.string.drivers_log_entry_title, 840))), list.rows())
        list.getChildAt(0).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Checks the radio button whose id is 2.
        dialog.findViewById<RadioGroup>(R.id.kind_group)!!.check(2)
        // The purpose has spaces on both sides; the PATCH below must carry it trimmed.
        dialog.findViewById<EditText>(R.id.purpose)!!.setText(" Client visit ")
        dialog.confirm()
        settle()
        // The trailing space in the prefix keeps other entries, such as 8400, from matching;
        // single() also fails on a second PATCH.
        val patch = backend.received.single { it.startsWith("PATCH drivers_logs/840 ") }
        assertTrue(patch, patch.contains("\"kind\":\"personal\"") && patch.contains("\"purpose\":\"Client visit\""))
        // Saving keeps the entry in the list rather than adding a row.
        assertEquals(1, list.rows().size)
        // edited again, the entry's kind and purpose are filled in and kept
        list.getChildAt(0).performClick()
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        // Reopening the entry preselects the saved kind and fills in the trimmed purpose.
        assertEquals(2, again.findViewById<RadioGroup>(R.id.kind_group)!!.checkedRadioButtonId)
        assertEquals("Client visit", again.findViewById<EditText>(R.id.purpose)!!.text.toString())
        again.confirm()
        settle()
        // The last PATCH for the entry is the second save, which must send the kept values
        // unchanged.
        val second = backend.received.filter { it.startsWith("PATCH drivers_logs/840 ") }.last()
        assertTrue(second, second.contains("\"kind\":\"personal\"") && second.contains("\"purpose\":\"Client visit\""))
    }

    @Test
    fun myBookingsWithOpenDriversLogsListOnlyTheBookingWithAnOpenEntry() {
        // Team 800 holds the bookings whose drivers' logs are listed.
        selectTeam(800)
        val list = start(MyBookingsActivity::class.java, Intent(app, MyBookingsActivity::class.java)
            .putExtra(MyBookingsActivity.ARGUMENT_SHOW_OPEN_DRIVERS_LOGS, true))
        val bookings = list.findViewById<RecyclerView>(R.id.recycler_view)
        repeat(2) { settle(); bookings.rows() } // the next page, asked for once the list's end shows, is empty
        // Exactly one row, and it carries the singular open-entries warning.
        assertEquals(listOf(true), bookings.rows().map { it.contains(app.getString(R.string.drivers_logs_open_entries_warning_singular_text)) })
    }

    @Test
    fun returnAreasAreShownAndOneOpensTheNavigation() {
        // Booking 603's details offer the return areas row.
        val details = bookingDetails(603)
        tapRow(details, app.getString(R.string.booking_return_areas_title))
        val screen = next(ReturnLocationsActivity::class.java)
        assertEquals(app.getString(R.string.booking_return_areas_title), screen.findViewById<Toolbar>(R.id.toolbar).title)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val rows = list.rows()
        // The rows are in order: Harbour Gate first, Central Station second.
        assertTrue(rows.toString(), rows[0].any { it.startsWith("Harbour Gate") } && rows[1].any { it.startsWith("Central Station") })
        // Tapping the second area starts navigation to it.
        list.getChildAt(1).findViewById<View>(R.id.return_location_frame).performClick()
        // The navigation intent's data string holds the target coordinates.
        val navigation = shadowOf(app).nextStartedActivity.dataString!!
        // The pattern accepts extra trailing digits, so small differences in how the coordinates
        // are formatted still match, and the mode must be d.
        assertTrue(navigation, Regex("google\\.navigation:q=53\\.553\\d*,10\\.00(6|59)\\d*&mode=d").matches(navigation))
    }
}
