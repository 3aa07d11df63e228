/*
 * Runs the SDK's Api calls against a local MockWebServer. Each test goes through call(), which
 * enqueues one answer, starts the SDK call with a Result callback, and idles the main looper so
 * the callback has run before the assertions read it. The sign-in test checks that the token from
 * the sign-in answer is sent with the next call. The other test checks that a validation error
 * reaches the callback with its body.
 */
package de.torralix.fleetbutler_sdk

import android.os.Looper
import de.torralix.fleetbutler_sdk.models.BookingsResponse
import de.torralix.fleetbutler_sdk.models.SignInResponse
import de.torralix.fleetbutler_sdk.models.ValidationError
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The SDK's calls against a local server: the login is kept and sent, answers parse into models. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private val server = MockWebServer()
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Keeps whatever the Callback receives: the parsed value on success, and the error kind and
     * the answer's JSON on failure.
     */
    private class Result<T> : Callback<T>() {
        var value: T? = null
        var error: Error? = null
        var errorObject: JSONObject? = null
        init { async = false }
        override fun success(response: T) { value = response }
        override fun failure(error: Error, errorObject: JSONObject?) { this.error = error; this.errorObject = errorObject }
    }

    @Before
    fun pointApiAtServer() {
        server.start()
        Api.getInstance().setBackendScheme("http")
        Api.getInstance().setBackendDomain("127.0.0.1:${server.port}/api")
        Api.getInstance().reInit(app, true, null, null)
    }

    @After
    fun stopServer() = server.shutdown()

    /**
     * The answer is queued before block starts the request, and MockWebServer serves queued
     * answers in order.
     */
    private fun <T> call(code: Int, body: String, block: (Result<T>) -> Unit): Result<T> {
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))
        return Result<T>().also { block(it); shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun signInKeepsTheLoginAndTheNextCallSendsIt() {
        val signIn = call<SignInResponse>(201, """{"jwt":"jwt-1","current_user":{"id":1,"email":"driver@example.com"},"available_teams":[{"id":10,"name":"City"}]}""") {
            Api.getInstance().signIn(app, Api.ParamsForSignInBuilder().setEmail("driver@example.com").setPassword("pw"), it)
        }
        assertEquals(null, signIn.error)
        assertTrue(Api.getInstance().isAuthorized)
        assertEquals("driver@example.com", Api.getInstance().currentUser.email)
        // takeRequest returns the requests in arrival order, so this is the sign-in.
        assertTrue(server.takeRequest().body.readUtf8().contains("\"password\":\"pw\""))

        val bookings = call<BookingsResponse>(200, """{"bookings":[{"id":5},{"id":6}],"pagination":{"current_page":1}}""") {
            Api.getInstance().getBookings(app, it)
        }
        assertEquals(listOf(5, 6), bookings.value!!.bookings.map { it.id })
        val request = server.takeRequest()
        assertEquals("/api/bookings", request.requestUrl!!.encodedPath)
        // The token from the sign-in answer is sent on the next call.
        assertTrue(request.getHeader("Authorization")!!.contains("jwt-1"))
    }

    @Test
    fun validationErrorsReachTheCallback() {
        val result = call<BookingsResponse>(422, """{"reason":"invalid","errors":[{"name":"from","reasons":["blank"],"messages":["From can't be blank"]}]}""") {
            Api.getInstance().getBookings(app, it)
        }
        // A 422 is reported as CLIENT_ERROR, and errorObject holds the answer's body, readable as
        // a ValidationError.
        assertEquals(Callback.Error.CLIENT_ERROR, result.error)
        assertEquals("From can't be blank", ValidationError.fromJSON(result.errorObject.toString()).errors[0].messages[0])
    }
}
