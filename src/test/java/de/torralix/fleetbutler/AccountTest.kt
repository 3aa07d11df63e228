/*
 * Drives the driver app's account, licence-check, payment and coupon screens under Robolectric
 * against a local backend, signed in and with a team chosen before each test. Screens are built by
 * hand from the intents they start. Results are passed back with receiveResult. Each step waits
 * with waitFor until the backend has received the request or the screen shows the answer.
 * backend.received is the record of requests, matched by method, path and body text.
 */
package de.torralix.fleetbutler

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.jumio.defaultui.JumioActivity
import de.torralix.backend.Backend
import de.torralix.fleetbutler.activities.AccountActivity
import de.torralix.fleetbutler.activities.AddCouponActivity
import de.torralix.fleetbutler.activities.ConfirmPurchaseActivity
import de.torralix.fleetbutler.activities.CouponsActivity
import de.torralix.fleetbutler.activities.DigitalLicenseCheckActivity
import de.torralix.fleetbutler.activities.DriverLicenseVerificationInfoActivity
import de.torralix.fleetbutler.activities.ManualLicenseCheckActivity
import de.torralix.fleetbutler.activities.PayInSourcesActivity
import de.torralix.fleetbutler.activities.PhoneNumberEntryActivity
import de.torralix.fleetbutler.activities.VerificationStepsActivity
import de.torralix.fleetbutler.fragments.AccountFragment
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.SignInResponse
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
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Account, licence check, pay-in sources and coupons on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Set up before each test and stopped after it; sent() reads its record of received requests.
     */
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        backend = backendForApp()
        val done = object : Callback<SignInResponse>() {
            // On success the first available team is chosen, so every test starts with a selected
            // team.
            override fun success(response: SignInResponse) = Api.getInstance().setSelectedTeam(app, response.availableTeams[0])
        }
        done.async = false
        Api.getInstance().signIn(app, Api.ParamsForSignInBuilder().setEmail("driver@example.com").setPassword("secret-pass"), done)
        // Idling the main looper runs the sign-in callbacks that were posted there.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun stopBackend() = backend.stop()

    /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads). */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // There are up to 100 rounds of 50 ms, about five seconds in all. Each round idles the
        // main looper first, so callbacks posted from network threads run before the condition is
        // checked.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("never: $what")
    }

    /**
     * The default empty part matches any request whose text starts with the prefix.
     */
    private fun sent(prefix: String, part: String = "") = backend.received.any { it.startsWith(prefix) && it.contains(part) }

    private fun openAccount(): Pair<AccountActivity, AccountFragment> {
        val screen = Robolectric.buildActivity(AccountActivity::class.java, Intent(app, AccountActivity::class.java)).setup().get()
        val fragment = screen.supportFragmentManager.findFragmentById(R.id.frame) as AccountFragment
        // The account loads asynchronously, and a non-null first-name summary shows that the
        // backend's answer has been applied.
        waitFor("account loaded") { fragment.findPreference<Preference>("first_name")!!.summary != null }
        return screen to fragment
    }

    private fun rows(list: RecyclerView): List<View> {
        // The RecyclerView creates children only after measure and layout. Only rows that fit into
        // the 1000 × 4000 px area are returned.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun row(list: RecyclerView, text: String) =
        rows(list).first { it.findViewById<TextView>(R.id.owner_name)?.text == text }

    private fun started(screen: Activity, cls: Class<*>): Intent {
        lateinit var next: Intent
        // Each poll takes the next started intent off the shadow's queue. Intents for other
        // activities started before cls are therefore dropped, and the last one polled is
        // returned.
        waitFor("${cls.simpleName} started") { shadowOf(screen).nextStartedActivity?.also { next = it }?.component?.className == cls.name }
        return next
    }

    @Test
    fun changedNameAndPhoneNumberAreSavedAndShownAgainAndTheCalendarLinkIsCopied() {
        val (screen, account) = openAccount()
        // The click copies the calendar link to the clipboard and shows a dialog, which is checked
        // below.
        account.findPreference<Preference>("calendar_subscription")!!.performClick()
        val link = app.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(link, link.startsWith("http://" + backend.domain() + "/calendar/"))
        // a calendar app fetches it, not signed in: the user's bookings (the seed's user 1, with the start and device ones), an event each but for the cancelled 312
        assertEquals(listOf("310", "311", "401", "501", "502", "503", "504", "505", "506", "507", "530", "600", "602", "603", "604", "610", "611", "612", "613", "614", "615", "790", "791"), Regex("UID:booking-(\\d+)").findAll(java.net.URL(link).readText()).map { it.groupValues[1] }.toList().sorted())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        assertEquals("Dana", account.findPreference<Preference>("first_name")!!.summary)
        fun edit(key: String, text: String) { // the row's edit dialog, saved
            account.findPreference<Preference>(key)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The preference edit dialog is found by the tag that androidx.preference uses, and
            // its text field is android.R.id.edit.
            val dialog = (account.parentFragmentManager.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") as DialogFragment).dialog as AlertDialog
            dialog.findViewById<EditText>(android.R.id.edit)!!.setText(text)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        edit("first_name", "Nadia")
        waitFor("name saved") { sent("PATCH account", "Nadia") }

        account.findPreference<Preference>("mobile_number")!!.performClick()
        // The number entry is started for a result, so its intent is built by hand and its result
        // is handed back below.
        val request = shadowOf(screen).nextStartedActivityForResult.intent
        val entry = Robolectric.buildActivity(PhoneNumberEntryActivity::class.java, request).setup().get()
        entry.findViewById<EditText>(R.id.phone_number_input).setText("1517654321")
        entry.findViewById<View>(R.id.secondary_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(entry).resultCode)
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(entry).resultIntent)
        // The digits entered are saved with +49 in front.
        waitFor("number saved") { sent("PATCH account", "+491517654321") }

        tap(rows(account.listView).first { words(it).contains("Send me the newsletter") }) // ticks the team's newsletter box
        waitFor("newsletter asked for") { account.findPreference<Preference>("newsletter")!!.summary == app.getString(R.string.account_newsletter_double_opt_in_info_text) }

        edit("email", "nadia@example.com")
        waitFor("email saved") { sent("PATCH account", "nadia@example.com") }
        // the customer's region and tax id rows, which the backend asks for, are edited and saved with the customer data
        assertTrue(account.findPreference<Preference>("private_region")!!.isVisible && account.findPreference<Preference>("tax_id")!!.isVisible)
        assertEquals("Federal state", account.findPreference<Preference>("private_region")!!.title) // Austria's kind of region
        edit("private_region", "Lower Austria")
        waitFor("region saved") { sent("PATCH customer", "\"region\":\"Lower Austria\"") }
        account.findPreference<Preference>("private_country")!!.performClick() // moved to a country without a kind of region
        shadowOf(Looper.getMainLooper()).idle()
        val countries = ((account.parentFragmentManager.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") as DialogFragment).dialog as AlertDialog).listView
        val luxembourg = (0 until countries.adapter.count).first { countries.adapter.getItem(it).toString() == "Luxembourg" }
        countries.performItemClick(null, luxembourg, luxembourg.toLong())
        // The country is saved as its two-letter code.
        waitFor("country saved") { sent("PATCH customer", "\"country\":\"LU\"") }
        edit("tax_id", "ATU12345678")
        waitFor("tax id saved") { sent("PATCH customer", "\"tax_id\":\"ATU12345678\"") }

        // The screen is opened again, so the values come from the backend's stored account rather
        // than the old screen.
        val (_, again) = openAccount()
        assertEquals("Nadia", again.findPreference<Preference>("first_name")!!.summary)
        assertEquals("Driver", again.findPreference<Preference>("last_name")!!.summary)
        assertEquals("+491517654321", again.findPreference<Preference>("mobile_number")!!.summary)
        // After the move to Luxembourg, the region row falls back to the general title.
        assertEquals("Region", again.findPreference<Preference>("private_region")!!.title)
        val shown = rows(again.listView).flatMap { words(it) }
        assertTrue(shown.toString(), shown.containsAll(listOf("Lower Austria", "ATU12345678")))
        assertTrue("the newsletter box stays ticked", again.findPreference<androidx.preference.CheckBoxPreference>("newsletter")!!.isChecked)
        // the changed address is not confirmed yet: its row offers to send the confirmation again
        val confirm = rows(again.listView).firstNotNullOf { it.findViewById<View>(R.id.confirm_email_button) }
        assertEquals(app.getString(R.string.dashboard_confirm_email_dialog_title), confirm.word())
        tap(confirm)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The confirmation request is sent only after the dialog's positive button is pressed.
        waitFor("confirmation sent") { sent("POST confirmation") }
    }

    @Test
    fun manualLicenceNumberIsSentAndTheDigitalCheckWaitsForConsent() {
        val (screen, account) = openAccount()
        account.findPreference<Preference>("license_status")!!.performClick()
        // For the team chosen at sign-in, the licence row opens the manual check.
        val manual = Robolectric.buildActivity(ManualLicenseCheckActivity::class.java, started(screen, ManualLicenseCheckActivity::class.java)).setup().get()
        assertEquals("Close", manual.findViewById<View>(R.id.close).word())
        manual.findViewById<View>(R.id.drivers_license_frame).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.input_field)!!.setText("B072RRE2I55")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("licence number saved") { sent("PATCH account", "\"license_number\":\"B072RRE2I55\"") }
        // The number shows only after the backend's answer arrives, so the test waits for it
        // separately.
        waitFor("licence number shown") { manual.findViewById<TextView>(R.id.drivers_license).text.toString() == "B072RRE2I55" }

        // a team with the digital check (the seed's 61): consent gates the check button
        selectTeam(61)
        account.findPreference<Preference>("license_status")!!.performClick()
        val digital = Robolectric.buildActivity(DigitalLicenseCheckActivity::class.java, started(screen, DigitalLicenseCheckActivity::class.java)).setup().get()
        val check = digital.findViewById<View>(R.id.digital_check)
        assertEquals(View.VISIBLE, digital.findViewById<View>(R.id.consent_frame).visibility)
        // The check button stays disabled until the consent switch is on.
        assertFalse(check.isEnabled)
        digital.findViewById<SwitchCompat>(R.id.consent_agreement_switch).isChecked = true
        assertTrue(check.isEnabled)
        check.performClick()
        val steps = started(digital, VerificationStepsActivity::class.java)
        // The steps screen receives the SDK payload as an extra, and a GET digital_license_check
        // request must have been sent by this point.
        assertTrue(steps.hasExtra("ARGUMENT_SDK_PAYLOAD"))
        assertTrue(sent("GET digital_license_check"))

        // each step opens the ID service's SDK with its token; the steps read again after it show what the service reports uploaded
        val stepsScreen = Robolectric.buildActivity(VerificationStepsActivity::class.java, steps).setup().get()
        val list = stepsScreen.findViewById<RecyclerView>(R.id.verification_steps)
        assertEquals(listOf(listOf("Driving license", "Pending"), listOf("Id card", "Pending")), rows(list).map { words(it) })
        for (step in 0..1) {
            tap(rows(list)[step])
            // Each step starts the ID service's SDK activity for a result, and its result is
            // handed back to the steps screen.
            val sdk = shadowOf(stepsScreen).nextStartedActivityForResult.intent
            val jumio = Robolectric.buildActivity(JumioActivity::class.java, sdk).setup().get()
            tap((jumio.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1))
            waitFor("the ID service told") { jumio.isFinishing }
            shadowOf(stepsScreen).receiveResult(sdk, shadowOf(jumio).resultCode, shadowOf(jumio).resultIntent)
            // The row changes to Uploaded only after the steps are read again from the backend.
            waitFor("step $step uploaded") { words(rows(list)[step]).last() == "Uploaded" }
        }
        assertEquals(listOf(listOf("Driving license", "Uploaded"), listOf("Id card", "Uploaded")), rows(list).map { words(it) })
        assertEquals(app.getString(R.string.verification_steps_all_uploaded_text), stepsScreen.findViewById<TextView>(R.id.subtitle).text.toString())

        // the uploaded check waits for the ID service: the licence-check row shows that instead of starting another
        account.findPreference<Preference>("license_status")!!.performClick()
        val waiting = Robolectric.buildActivity(DriverLicenseVerificationInfoActivity::class.java, started(screen, DriverLicenseVerificationInfoActivity::class.java)).setup().get()
        waitFor("waiting shown") { Start.screen(waiting).contains("Waiting external") }
        // Start.screen renders the screen as text: a header line with the activity name, followed
        // by the visible texts.
        assertTrue(Start.screen(waiting), Start.screen(waiting).startsWith("== DriverLicenseVerificationInfoActivity\nLicence check\nMissing\nState\nWaiting external\n"))
    }

    @Test
    fun aVerifiedDriversLicenceCheckShowsTheValidLicenceAndItsDueDate() {
        // Signs in as another user and chooses team 10, whose licence check is already verified.
        signInAs("verified@example.com")
        selectTeam(10)
        val (screen, account) = openAccount()
        account.findPreference<Preference>("license_status")!!.performClick()
        val info = Robolectric.buildActivity(DriverLicenseVerificationInfoActivity::class.java, started(screen, DriverLicenseVerificationInfoActivity::class.java)).setup().get()
        waitFor("valid licence shown") { Start.screen(info).contains("Valid until") }
        assertTrue(Start.screen(info), Start.screen(info).startsWith("== DriverLicenseVerificationInfoActivity\nLicence check\nValid\n"))
    }

    @Test
    fun theAccountsPaymentRowOpensThePayInSourcesWhereOneIsMadeDefaultAndAnotherDeleted() {
        // Here account is the activity and fragment is its preference screen.
        val (account, fragment) = openAccount()
        // team 10's invoices and its subscriptions open, signed in, at the team's pages
        for ((row, page) in listOf("Invoices" to "http://127.0.0.1/invoices", "Team subscriptions" to "http://127.0.0.1/subscriptions")) {
            tap(rows(fragment.listView).first { words(it).contains(row) })
            // Redirects are not followed, so the Location header shows where the signed-in link
            // leads, and the query is cut off before comparing.
            val web = (java.net.URL(nextStarted().dataString).openConnection() as java.net.HttpURLConnection).apply { instanceFollowRedirects = false }
            assertEquals(page, web.getHeaderField("Location").substringBefore('?'))
        }
        val payment = fragment.findPreference<Preference>("private_payment_configuration")!!
        assertEquals(app.getString(R.string.account_private_rides_payment_configured_label), payment.summary)
        payment.performClick()
        val screen = Robolectric.buildActivity(PayInSourcesActivity::class.java, started(account, PayInSourcesActivity::class.java)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("sources listed") { rows(list).any { it.findViewById<TextView>(R.id.owner_name)?.text == "Dana Driver SEPA DE89" } }
        // At first the SEPA source is not the default.
        assertEquals(View.GONE, row(list, "Dana Driver SEPA DE89").findViewById<View>(R.id.primary_indicator).visibility)

        tap(row(list, "Dana Driver SEPA DE89").findViewById(R.id.more_options))
        screen.popupMenu!!.menu.performIdentifierAction(R.id.set_default, 0)
        waitFor("made default") { rows(list).any { it.findViewById<TextView>(R.id.owner_name)?.text == "Dana Driver SEPA DE89"
            && it.findViewById<View>(R.id.primary_indicator).visibility == View.VISIBLE } }
        // Making one source the default removes the indicator from the previous one, so exactly
        // one row shows it.
        assertEquals(1, rows(list).count { it.findViewById<View>(R.id.primary_indicator)?.visibility == View.VISIBLE })

        tap(row(list, "Dana Driver VISA 4242").findViewById(R.id.more_options))
        screen.popupMenu!!.menu.performIdentifierAction(R.id.delete, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("deleted") { rows(list).none { it.findViewById<TextView>(R.id.owner_name)?.text == "Dana Driver VISA 4242" } }
        // The deleted VISA source has id 701 on the backend.
        assertTrue(sent("DELETE payin_sources/701"))
    }

    @Test
    fun anOfferCantBeBoughtWithoutAPaymentMethod() {
        // This user has no payment method, so the purchase screen asks for one instead.
        signInAs("rider@example.com")
        val screen = Robolectric.buildActivity(CouponsActivity::class.java,
            Intent(app, CouponsActivity::class.java).putExtra("ARGUMENT_SELECTION_MODE", false)).setup().get()
        screen.findViewById<View>(R.id.add_coupon).performClick()
        val buying = Robolectric.buildActivity(AddCouponActivity::class.java, shadowOf(screen).nextStartedActivityForResult.intent).setup().get()
        val offers = buying.findViewById<RecyclerView>(R.id.recycler_view)
        fun offer() = rows(offers).firstOrNull { it.findViewById<TextView>(R.id.coupon_title)?.text == "10 EUR credit" }
        waitFor("offers listed") { offer() != null }
        tap(offer()!!)
        val buy = Robolectric.buildActivity(ConfirmPurchaseActivity::class.java, started(buying, ConfirmPurchaseActivity::class.java)).setup().get()
        waitFor("asks for a payment method") { words(buy.window.decorView).contains(app.getString(R.string.add_new_pay_in_source_title)) }
        // Confirm stays disabled while no payment method exists.
        assertFalse(buy.findViewById<View>(R.id.confirm_purchase).isEnabled)
    }

    @Test
    fun aCouponCodeOrABoughtOfferIsAddedToTheWalletAndABlankCodeIgnored() {
        val screen = Robolectric.buildActivity(CouponsActivity::class.java,
            Intent(app, CouponsActivity::class.java).putExtra("ARGUMENT_SELECTION_MODE", false)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        fun titles() = rows(list).mapNotNull { it.findViewById<TextView>(R.id.coupon_title)?.text?.toString() }
        waitFor("wallet listed") { titles() == listOf("Welcome") }
        val end = Calendar.getInstance().apply { timeInMillis = java.time.Instant.parse("2099-12-31T23:00:00Z").toEpochMilli() }
        // The expiry date is formatted in the local time zone with PrintHelper, just as the app
        // shows it.
        assertEquals(app.getString(R.string.coupon_valid_until_text, PrintHelper.getDateString(end)), rows(list)[0].findViewById<TextView>(R.id.coupon_valid_until).text.toString())

        screen.findViewById<View>(R.id.add_coupon).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult.intent
        val add = Robolectric.buildActivity(AddCouponActivity::class.java, request).setup().get()
        val code = add.findViewById<EditText>(R.id.coupon_code)
        val done = add.findViewById<View>(R.id.done)
        assertEquals(listOf("Close", "Add"), listOf(add.findViewById<View>(R.id.close).word(), done.word()))
        code.setText("   ")
        // A code of only spaces counts as blank, so Add is disabled.
        assertFalse(done.isEnabled)
        done.performClick()
        // No answer can be waited for here, so a short sleep and an idle give any request time to
        // arrive before checking that none was sent.
        Thread.sleep(200); shadowOf(Looper.getMainLooper()).idle()
        assertFalse(sent("POST coupons"))
        assertFalse(add.isFinishing)

        code.setText("SPRING10")
        assertTrue(done.isEnabled)
        tap(done)
        waitFor("coupon added") { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null)
        // The new coupon is listed after the existing one once the wallet reloads.
        waitFor("wallet reloaded") { titles() == listOf("Welcome", "Spring") }

        // A bought offer is valid for its validity period from today.
        screen.findViewById<View>(R.id.add_coupon).performClick()
        val again = shadowOf(screen).nextStartedActivityForResult.intent
        val buying = Robolectric.buildActivity(AddCouponActivity::class.java, again).setup().get()
        val offers = buying.findViewById<RecyclerView>(R.id.recycler_view)
        fun offer() = rows(offers).firstOrNull { it.findViewById<TextView>(R.id.coupon_title)?.text == "10 EUR credit" }
        waitFor("offers listed") { offer() != null }
        tap(offer()!!)
        val confirm = started(buying, ConfirmPurchaseActivity::class.java)
        val buy = Robolectric.buildActivity(ConfirmPurchaseActivity::class.java, confirm).setup().get()
        assertEquals("Close", buy.findViewById<View>(R.id.close).word())
        // The offer shows a validity of 90 days, and the bought coupon must expire 90 days from
        // today.
        assertEquals(app.getString(R.string.coupon_valid_for_text, "90 days"), buy.findViewById<TextView>(R.id.coupon_validity_duration).word())
        waitFor("pay-in source shown") { buy.findViewById<View>(R.id.payin_source_owner).isShown }
        assertTrue("the terms it asks to accept can be read", buy.findViewById<View>(R.id.legal_docs_layout).isShown)
        tap(buy.findViewById(R.id.terms_and_conditions))
        tap(buy.findViewById(R.id.confirm_purchase))
        waitFor("bought") { buy.isFinishing }
        // Results are passed back along the chain: the purchase result goes to the offer list,
        // which then finishes, and its result goes to the wallet.
        shadowOf(buying).receiveResult(confirm, shadowOf(buy).resultCode, null)
        assertTrue(buying.isFinishing)
        shadowOf(screen).receiveResult(again, shadowOf(buying).resultCode, null)
        // The date is computed from the current day, so it matches the expiry the backend sets at
        // purchase.
        val until = app.getString(R.string.coupon_valid_until_text, PrintHelper.getDateString(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 90) }))
        waitFor("bought coupon listed") { rows(list).any { it.findViewById<TextView>(R.id.coupon_title)?.text == "10 EUR credit" && it.findViewById<TextView>(R.id.coupon_valid_until).text == until } }

        // the code team 800's friends referral shares stays redeemable: a friend adds it, and another friend after them
        for (friend in listOf("verified@example.com", "rider@example.com")) {
            // Each friend signs in and adds the same code, so the second redemption shows the code
            // still works after the first.
            signInAs(friend)
            val wallet = Robolectric.buildActivity(CouponsActivity::class.java,
                Intent(app, CouponsActivity::class.java).putExtra("ARGUMENT_SELECTION_MODE", false)).setup().get()
            wallet.findViewById<View>(R.id.add_coupon).performClick()
            val adding = shadowOf(wallet).nextStartedActivityForResult.intent
            val friendsCode = Robolectric.buildActivity(AddCouponActivity::class.java, adding).setup().get()
            friendsCode.findViewById<EditText>(R.id.coupon_code).setText("FRIEND10")
            tap(friendsCode.findViewById(R.id.done))
            waitFor("$friend added FRIEND10") { friendsCode.isFinishing }
            shadowOf(wallet).receiveResult(adding, Activity.RESULT_OK, null)
            waitFor("$friend's wallet reloaded") { rows(wallet.findViewById(R.id.recycler_view)).any { it.findViewById<TextView>(R.id.coupon_title)?.text == "Friends" } }
        }
    }
}
