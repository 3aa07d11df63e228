/*
 * Exercises the app's start-up screens against a backend built for each test. Each test builds
 * activities directly or from the intents the app queued, then checks them through Start.screen,
 * word and words. tap and start idle the main looper after acting, so work posted by a click or an
 * onCreate has run before the next assertion. waitFor advances the clock in small steps for
 * screens that fill from backend replies. Api.getInstance() is read afresh at each check, so
 * sign-in state set by signIn or signInAs shows up across activities.
 */
package de.torralix.fleetbutler

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import de.torralix.backend.Backend
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.activities.BookingDetailsActivity
import de.torralix.fleetbutler.activities.IntroActivity
import de.torralix.fleetbutler.activities.DiscoveryDashboardActivity
import de.torralix.fleetbutler.activities.LoginActivity
import de.torralix.fleetbutler.activities.LoginMethodsActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.activities.SearchTeamsActivity
import de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity
import de.torralix.fleetbutler.activities.UserPinActivity
import de.torralix.fleetbutler.activities.UserReAuthenticationActivity
import de.torralix.fleetbutler.activities.WelcomeDashboardActivity
import de.torralix.fleetbutler.helper.AccountHelper
import de.torralix.fleetbutler.helper.UserPinHelper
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The start of the app (FleetbutlerApplication, routing, login, PIN, sign-out) on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Built in startBackend before each test and stopped after it, so each test works with its own
     * Backend instance.
     */
    private lateinit var backend: Backend
    /**
     * A getter rather than a stored value, so it always reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = backendForApp()
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun newUserReachesTheDiscoveryDashboard() {
        // Robolectric builds the application class the manifest names; this checks it is
        // FleetbutlerApplication, whose onCreate has run before any activity.
        assertTrue(app is FleetbutlerApplication)
        // Without sign-in or granted permissions, routing is expected to queue the discovery
        // dashboard.
        Robolectric.buildActivity(RoutingActivity::class.java).setup()
        val next = nextStarted()
        assertEquals(DiscoveryDashboardActivity::class.java.name, next.component!!.className)
        // Building the dashboard from the very intent routing queued checks that it gets through
        // create, start and resume without throwing.
        Robolectric.buildActivity(DiscoveryDashboardActivity::class.java, next).setup()
    }

    @Test
    fun welcomeListsTheClosestTeamFirstAndTheFarTeamUnderItsBannerAndSignInOpensTheMethodChoice() {
        // Granted location plus FreeFloatingTest.hereInVienna are what the list needs to show a
        // distance such as 2.6 km.
        grantPermissions()
        FreeFloatingTest.hereInVienna(app)
        val welcome = signedOutWelcome()
        tap(welcome, "List")
        val list = start(nextStarted(), SearchTeamsActivity::class.java)
        // The list fills from backend replies, so the test polls for the far team's name before
        // matching any lines.
        waitFor { Start.screen(list).contains("Harbour Sharing") }
        // the Vienna team first, with the distance to its parking; Hamburg's team under the banner
        assertTrue(Start.screen(list), Start.screen(list).contains("Free Float City\n"))
        assertTrue(Start.screen(list), Start.screen(list).contains("2.6 km"))
        // The banner line followed directly by the team name places that team first under the
        // banner.
        assertTrue(Start.screen(list), Start.screen(list).contains("More than 20 km from your location\nHarbour Sharing\n"))
        assertTrue(Start.screen(list).contains("[Register]"))
        // Hamburg's parking is shared by two teams: its marker's sheet chooses between them and registers with the chosen one
        val map = FreeFloatingTest.mapOf(welcome)
        // Markers appear only after the map has loaded them, so the test waits for the one tagged
        // 5 before clicking it.
        waitFor { map.markers.any { it.tag == 5 } }
        map.clickMarker(map.markers.first { it.tag == 5 })
        tap(welcome, "Harbour Sharing")
        val teams = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The dialog's entries are read through its adapter, in the order the dialog lists them.
        assertEquals(listOf("Harbour Sharing", "Harbour Bikes"), (0 until teams.count).map { teams.adapter.getItem(it).toString() })
        // Position 1 is the second entry, so this picks Harbour Bikes as a user's tap would.
        teams.performItemClick(teams.getChildAt(1), 1, 1L)
        // word also asserts the label is shown and sized, so a selection that is stored but never
        // displayed fails here.
        assertEquals("Harbour Bikes", welcome.findViewById<View>(R.id.selected_public_team).word())
        tap(welcome.findViewById<View>(R.id.register_button))
        // Registering leaves the app; only the start of the intent's data up to the query is
        // compared, so the query parameters may vary.
        assertTrue(nextStarted().dataString!!.startsWith("http://127.0.0.1/signup/harbour-bikes?"))
        tap(welcome, "Sign in")
        val methods = start(nextStarted(), LoginMethodsActivity::class.java)
        // One contains over the whole block pins the heading and the three method buttons to
        // exactly this order.
        assertTrue(Start.screen(methods).contains("Sign in\n[Email]\n[Carlog]\n[Logwien]"))
    }

    @Test
    fun signedInTheWelcomeScreenHidesSignIn() {
        signIn()
        val welcome = Robolectric.buildActivity(WelcomeDashboardActivity::class.java, Intent(app, WelcomeDashboardActivity::class.java)
            .putExtra(WelcomeDashboardActivity.ARGUMENT_IS_LOGGED_IN_MODE, true)).setup().get()
        // isShown is false when the button or any ancestor is not visible, so the check holds
        // however the screen hides it.
        assertFalse(welcome.findViewById<View>(R.id.login_button).isShown)
    }

    @Test
    fun methodChoiceOpensTheWebSignInOrTheEmailLoginWhereAWrongPasswordShowsTheServersMessage() {
        tap(signedOutWelcome(), "Sign in")
        val methods = start(nextStarted(), LoginMethodsActivity::class.java)
        tap(methods, "Carlog")
        // The web method leaves the app, so only the intent it queued is checked, not a screen.
        assertTrue(nextStarted().dataString!!.startsWith("https://portal.sharing.example/auth/sso/carlog"))
        tap(methods, "Email")
        val login = start(nextStarted(), LoginActivity::class.java)
        // word accepts the close control's own text or that of a shown sibling labelling it, so
        // each screen must show Close one way or the other.
        assertEquals(listOf("Close", "Close"), listOf(methods, login).map { it.findViewById<View>(R.id.close_button).word() })
        login.findViewById<EditText>(R.id.email_input).setText("driver@example.com")
        login.findViewById<EditText>(R.id.password_input).setText("wrong-pass")
        tap(login, "Sign in")
        // The refusal arrives asynchronously; the test polls for the message, then checks that the
        // raw error code never reaches the screen.
        waitFor { Start.screen(login).contains("Email or password is wrong") }
        assertFalse(Start.screen(login).contains("NOT_AUTHENTICATED"))
    }

    @Test
    fun permissionSlideShowsItsTitleAndAllowAsksForTheLocation() {
        signIn()
        // Signed in but with no permission granted, routing opens the intro, whose first slide is
        // expected to be the location one.
        Robolectric.buildActivity(RoutingActivity::class.java).setup()
        val intro = start(nextStarted(), IntroActivity::class.java)
        assertTrue(Start.screen(intro).contains("Your location"))
        assertTrue(Start.screen(intro).contains("[Next]"))
        tap(intro, "Allow")
        // lastRequestedPermission is the shadow's record of the latest permission request, so
        // tapping Allow must have requested fine location.
        assertTrue(android.Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(intro).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun notificationSlideIsShownOnceAndNotAgainAtTheNextStartWhenDeclined() {
        signIn()
        // Everything except POST_NOTIFICATIONS is granted, so the notification slide is the one
        // the intro has left to show.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT)
        Robolectric.buildActivity(RoutingActivity::class.java).setup()
        val intro = start(nextStarted(), IntroActivity::class.java)
        assertTrue(Start.screen(intro).contains(app.getString(R.string.intro_screen_notifications_permission_title_label)))
        // Nothing on the slide is tapped: having shown it once must be enough to keep the intro
        // away from this start.
        Robolectric.buildActivity(RoutingActivity::class.java).setup() // the next start, notifications still not allowed
        assertFalse(IntroActivity::class.java.name == nextStarted().component!!.className)
    }

    @Test
    fun pinSlideSavesOnlyFourDigitsAndAsksAnEarlierSignInAgain() {
        signIn()
        grantPermissions()
        // With team 40 selected, routing is expected to reach the intro's PIN slide.
        selectTeam(40)
        Robolectric.buildActivity(RoutingActivity::class.java).setup()
        val intro = start(nextStarted(), IntroActivity::class.java)
        assertTrue(Start.screen(intro).contains("Choose a PIN"))
        val save = intro.findViewById<View>(R.id.save_button)
        val digits = intro.findViewById<EditText>(R.id.pin_entry_dummy)
        "123".forEach { digits.setText(it.toString()) }
        // The hidden entry field takes one digit per setText. So 1, 2, 3 typed one by one leave
        // Save off, and the fourth digit turns it on: only four digits can be saved.
        assertFalse(save.isEnabled)
        digits.setText("4")
        assertTrue(save.isEnabled)
        // signed in longer ago than a PIN may be set without the password
        tap(intro, "Save")
        // Instead of the PIN being stored, the tap is expected to queue re-authentication.
        assertEquals(UserReAuthenticationActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun forgotPinShowsTheReAuthenticationWithItsTitleAndButtonsAndSignsInAgain() {
        signIn()
        // saveUserPin must return true; the PIN screen is then built in entry mode, which offers
        // Forgot PIN?.
        assertTrue(UserPinHelper.saveUserPin(app, "1234"))
        val pin = Robolectric.buildActivity(UserPinActivity::class.java,
            Intent(app, UserPinActivity::class.java).putExtra(UserPinActivity.ARGUMENT_PIN_ENTRY_MODE, true)).setup().get()
        assertEquals("Close", pin.findViewById<View>(R.id.close).word())
        tap(pin, "Forgot PIN?")
        val reAuthentication = start(nextStarted(), UserReAuthenticationActivity::class.java)
        val screen = Start.screen(reAuthentication)
        // The dump starts with the header line Start.screen writes, then the title, and ends with
        // the three buttons in this order.
        assertTrue(screen, screen.startsWith("== UserReAuthenticationActivity\nForgot PIN\n"))
        assertTrue(screen, screen.endsWith("[Sign in]\n[Cancel]\n[Forgot password?]"))
        reAuthentication.findViewById<EditText>(R.id.input_field).setText("secret-pass")
        tap(reAuthentication, "Sign in")
        // Sign-in completes later, so the test polls until the activity finishes itself and only
        // then reads the result it set.
        waitFor { reAuthentication.isFinishing }
        assertEquals(UserReAuthenticationActivity.RESULT_SUCCESS, shadowOf(reAuthentication).resultCode)
    }

    @Test
    fun loginRefusesAnEmptyPasswordAndSignsInTheSeedUser() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val password = login.findViewById<EditText>(R.id.password_input)
        login.findViewById<EditText>(R.id.email_input).setText("driver@example.com")
        login.findViewById<View>(R.id.login_button).performClick()
        // An empty password is caught on the field itself, and the empty received log shows that
        // no request left the app.
        assertEquals(app.getString(R.string.login_error_empty_password), password.error.toString())
        assertTrue(backend.received.isEmpty())

        password.setText("secret-pass")
        login.findViewById<View>(R.id.login_button).performClick()
        // A successful login hands control back to routing rather than opening a dashboard itself.
        val routing = nextStarted()
        assertEquals(RoutingActivity::class.java.name, routing.component!!.className)
        assertTrue(Api.getInstance().isAuthorized)

        grantPermissions()
        Robolectric.buildActivity(RoutingActivity::class.java, routing).setup()
        val dashboard = nextStarted()
        // endsWith accepts whichever dashboard kind routing picks for this user; on failure the
        // message is the actual class name.
        assertTrue(dashboard.component!!.className, dashboard.component!!.className.endsWith("DashboardActivity"))
    }

    @Test
    fun aPinTeamsBookingAsksForThePinAndFiveWrongPinsAskToSignInAgain() {
        signIn()
        grantPermissions()
        selectTeam(40)
        assertTrue(UserPinHelper.saveUserPin(app, "1234"))
        Robolectric.buildActivity(RoutingActivity::class.java).setup()
        val strip = start(nextStarted(), StationBasedMapDashboardActivity::class.java).findViewById<RecyclerView>(R.id.list_bookings)
        waitFor { strip.childCount > 0 && words(strip.getChildAt(0)).contains("PIN car 401") } // the booking, not the loading card
        strip.getChildAt(0).performClick()
        val details = start(nextStarted(), BookingDetailsActivity::class.java)
        waitFor { Start.screen(details).contains("[Enter PIN to start]") } // the booking loads, the PIN button slides over the slider
        tap(details, "Enter PIN to start")
        val entry = nextStarted()
        // The PIN screen must be started in entry mode.
        assertTrue(entry.getBooleanExtra(UserPinActivity.ARGUMENT_PIN_ENTRY_MODE, false))
        val pin = start(entry, UserPinActivity::class.java)
        val digits = pin.findViewById<EditText>(R.id.pin_entry_dummy)
        // Each round types 0000 digit by digit and then moves the clock 1 s, so whatever the PIN
        // screen does after a wrong entry has run before the next round. Five rounds make five
        // wrong entries.
        repeat(5) {
            "0000".forEach { digits.setText(it.toString()) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // Read straight from the shadow: the re-authentication must carry the too-many-attempts
        // flag set to true.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(UserReAuthenticationActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(UserReAuthenticationActivity.ARGUMENT_TOO_MANY_ATTEMPTS_MODE, false))
    }

    @Test
    fun signOutReturnsToRoutingSignedOut() {
        signIn()
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The expected outcome is routing restarted with the logged-out flag and the Api no longer
        // authorized.
        AccountHelper.signOut(screen, false)
        val next = nextStarted()
        assertEquals(RoutingActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(RoutingActivity.ARGUMENT_USER_HAS_BEEN_LOGGED_OUT, false))
        assertFalse(Api.getInstance().isAuthorized)
    }

    /**
     * Grants every permission the intro can ask for, so routing does not stop on a permission
     * slide.
     */
    private fun grantPermissions() = shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.POST_NOTIFICATIONS,
        android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT)

    /** The welcome dashboard for a signed-out user (a flavour without the discovery dashboard opens it from the launcher). */
    private fun signedOutWelcome(): Activity =
        Robolectric.buildActivity(WelcomeDashboardActivity::class.java).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Checks the queued intent targets the expected class before building it, so a wrong route
     * fails naming both classes. Then it idles so work posted during setup has run.
     */
    private fun <T : Activity> start(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** Taps the shown view with the text, sized, through the nearest view that takes the click. */
    private fun tap(activity: Activity, text: String) {
        // Collects shown TextViews whose whole text equals the label; anything not shown is pruned
        // together with its subtree.
        fun find(v: View): List<View> = when {
            !v.isShown -> emptyList()
            v is TextView && v.text.toString() == text -> listOf(v)
            v is ViewGroup -> (0 until v.childCount).flatMap { find(v.getChildAt(it)) }
            else -> emptyList()
        }
        for (label in find(activity.window.decorView)) {
            var v: View? = label
            // Climbs from the label to the nearest ancestor with a click listener, so a text
            // inside a clickable row taps the row.
            while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
            // A match with nothing clickable above it is skipped, and the next match is tried.
            if (v == null) continue
            // The size check is on the label, so a tap on text that was never laid out fails.
            assertTrue("$text has no size", label.width > 0 && label.height > 0)
            v.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return
        }
        // With no clickable match, the failure message carries the whole screen dump.
        throw AssertionError("no \"$text\" to tap on " + Start.screen(activity))
    }

    /**
     * Polls up to 100 times, each time moving the clock 50 ms and sleeping 50 ms, so it gives up
     * after about 5 s of clock time and 5 s of real time.
     */
    private fun waitFor(ok: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) // the clock moves on, as animations and transitions need
            if (ok()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    private fun signIn() {
        signInAs("driver@example.com")
        // Lets work posted by the sign-in run before authorization is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Api.getInstance().isAuthorized)
    }
}
