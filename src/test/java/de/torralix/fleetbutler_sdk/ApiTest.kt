package de.torralix.fleetbutler_sdk

import android.os.Looper
import de.torralix.backend.Backend
import de.torralix.fleetbutler_sdk.models.SignInResponse
import de.torralix.fleetbutler_sdk.models.User
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The SDK's calls against the backend stand-in: sign-in stores the login, later calls carry it. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    private class Result<T> : Callback<T>() {
        var value: T? = null
        var error: Error? = null
        init { async = false }
        override fun success(response: T) { value = response }
        override fun failure(error: Error, errorObject: JSONObject?) { this.error = error }
    }

    @Before
    fun startBackend() {
        backend = Backend.start()
        Api.getInstance().setBackendScheme("http")
        Api.getInstance().setBackendDomain(backend.domain())
        Api.getInstance().reInit(app, true, null, null)
    }

    @After
    fun stopBackend() = backend.stop()

    private fun <T> call(block: (Result<T>) -> Unit): Result<T> =
        Result<T>().also { block(it); shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun signInThenAccountUsesTheStoredLogin() {
        val signIn = call<SignInResponse> {
            Api.getInstance().signIn(app, Api.ParamsForSignInBuilder().setEmail("driver@example.com").setPassword("secret-pass"), it)
        }
        assertEquals(null, signIn.error)
        assertTrue(Api.getInstance().isAuthorized)
        assertEquals("driver@example.com", Api.getInstance().currentUser.email)

        val account = call<User> { Api.getInstance().getAccount(app, it) }
        assertEquals("Dana", account.value?.firstName)
    }

    @Test
    fun wrongPasswordIsNotAuthenticated() {
        val signIn = call<SignInResponse> {
            Api.getInstance().signIn(app, Api.ParamsForSignInBuilder().setEmail("driver@example.com").setPassword("wrong"), it)
        }
        assertEquals(Callback.Error.NOT_AUTHENTICATED, signIn.error)
        assertFalse(backend.received.none { it.startsWith("POST token") })
    }
}
