package de.torralix.fleetbutler

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import de.torralix.backend.Backend
import de.torralix.fleetbutler.activities.DiscoveryDashboardActivity
import de.torralix.fleetbutler.activities.LoginActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.activities.UserPinActivity
import de.torralix.fleetbutler.activities.UserReAuthenticationActivity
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
import java.time.Duration

/** The start of the app (FleetbutlerApplication, routing, login, PIN, sign-out) on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = backendForApp()
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun newUserReachesTheDiscoveryDashboard() {
        assertTrue(app is FleetbutlerApplication)
        Robolectric.buildActivity(RoutingActivity::class.java).setup()
        val next = nextStarted()
        assertEquals(DiscoveryDashboardActivity::class.java.name, next.component!!.className)
        Robolectric.buildActivity(DiscoveryDashboardActivity::class.java, next).setup()
    }

    @Test
    fun loginRefusesAnEmptyPasswordAndSignsInTheSeedUser() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val password = login.findViewById<EditText>(R.id.password_input)
        login.findViewById<EditText>(R.id.email_input).setText("driver@example.com")
        login.findViewById<View>(R.id.login_button).performClick()
        assertEquals(app.getString(R.string.login_error_empty_password), password.error.toString())
        assertTrue(backend.received.isEmpty())

        password.setText("secret-pass")
        login.findViewById<View>(R.id.login_button).performClick()
        val routing = nextStarted()
        assertEquals(RoutingActivity::class.java.name, routing.component!!.className)
        assertTrue(Api.getInstance().isAuthorized)

        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.POST_NOTIFICATIONS,
            android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT)
        Robolectric.buildActivity(RoutingActivity::class.java, routing).setup()
        val dashboard = nextStarted()
        assertTrue(dashboard.component!!.className, dashboard.component!!.className.endsWith("DashboardActivity"))
    }

    @Test
    fun fiveWrongPinsAskToSignInAgain() {
        signIn()
        assertTrue(UserPinHelper.saveUserPin(app, "1234"))
        val pin = Robolectric.buildActivity(UserPinActivity::class.java,
            Intent(app, UserPinActivity::class.java).putExtra(UserPinActivity.ARGUMENT_PIN_ENTRY_MODE, true)).setup().get()
        val digits = pin.findViewById<EditText>(R.id.pin_entry_dummy)
        repeat(5) {
            "0000".forEach { digits.setText(it.toString()) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(UserReAuthenticationActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(UserReAuthenticationActivity.ARGUMENT_TOO_MANY_ATTEMPTS_MODE, false))
    }

    @Test
    fun signOutReturnsToRoutingSignedOut() {
        signIn()
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        AccountHelper.signOut(screen, false)
        val next = nextStarted()
        assertEquals(RoutingActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(RoutingActivity.ARGUMENT_USER_HAS_BEEN_LOGGED_OUT, false))
        assertFalse(Api.getInstance().isAuthorized)
    }

    private fun signIn() {
        signInAs("driver@example.com")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Api.getInstance().isAuthorized)
    }
}
