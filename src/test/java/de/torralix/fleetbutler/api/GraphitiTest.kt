/*
 * Tests the Graphiti booking request against a local mock server, using a callback that records
 * the typed result or the error. Each test queues one canned response with load, which passes a
 * recording callback to Api.GraphitiApi and then drains the main looper so the result has arrived.
 * The tests then check the parsed bookings and meta count, the request path, and what text appears
 * in the activity's views for error bodies. The setup must point the Api singleton at the server's
 * port before any request is made.
 */
package de.torralix.fleetbutler.api

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import de.torralix.fleetbutler.models.GraphitiBooking
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Graphiti answers through Api.GraphitiApi into GraphitiBasicCallback, as the booking list uses them. */
@RunWith(RobolectricTestRunner::class)
class GraphitiTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own server and
     * response queue.
     */
    private val server = MockWebServer()
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Keeps the last parsed response or error so the tests can assert on them after load returns.
     */
    private class Screen(activity: Activity) : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiBooking>>(activity) {
        var value: GraphitiGenericArrayResponse<GraphitiBooking>? = null
        var error: Callback.Error? = null
        // Set in init, so it is in place before load passes the callback to the Api.
        init { async = false }
        override fun success(response: GraphitiGenericArrayResponse<GraphitiBooking>) { value = response }
        // The superclass runs first; the second test shows its on-screen error text. The error is
        // recorded afterwards.
        override fun failure(error: Callback.Error, json: JSONObject?) { super.failure(error, json); this.error = error }
    }

    @Before
    fun pointApiAtServer() {
        // The server has to be started before its port is read on the next lines.
        server.start()
        Api.getInstance().setBackendScheme("http")
        Api.getInstance().setBackendDomain("127.0.0.1:${server.port}/api")
        // Called after the scheme and domain are set; the tests rely on the request reaching this
        // server's port.
        Api.getInstance().reInit(app, true, null, null)
    }

    @After
    fun stopServer() = server.shutdown()

    /**
     * Each call queues one response, so each request made through the Api gets exactly one answer.
     */
    private fun load(activity: Activity, code: Int, body: String): Screen {
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))
        return Screen(activity).also {
            Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiBooking>>().getGraphitiCallResults(app,
                GraphitiGenericArrayResponse(GraphitiBooking::class.java).classType, listOf("bookings"), mapOf("stats[total]" to "count"), it)
            // Runs everything queued on the main looper, so a result posted there reaches the
            // callback before load returns.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Walks the view tree depth first and collects the text of every TextView, including
     * subclasses such as buttons. Any other leaf view adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun listWithMetaReachesSuccessTyped() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The meta path stats.total.count matches the requested parameter "stats[total]" to
        // "count". The second booking has no state, yet it still parses.
        val screen = load(activity, 200, """{"data":[{"id":5,"state":"started"},{"id":6}],"meta":{"stats":{"total":{"count":42}}}}""")
        assertNull(screen.error)
        assertEquals(listOf(5, 6), screen.value!!.data.map { it.id })
        assertEquals(42, screen.value!!.meta.stats.total.count)
        // The domain brings the "/api" prefix, and the request adds "graph/bookings" after it.
        assertEquals("/api/graph/bookings", server.takeRequest().requestUrl!!.encodedPath)
    }

    @Test
    fun validationErrorsAreShownOnTheScreenAndOtherBodiesFallBack() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val invalid = load(activity, 422, """{"errors":{"from":{"name":"from","reasons":["blank"],"messages":["From can't be blank"]}}}""")
        assertEquals(Callback.Error.CLIENT_ERROR, invalid.error)
        assertNull(invalid.value)
        assertTrue(texts(activity.window.decorView).contains("From can't be blank"))
        assertNull(ShadowToast.getTextOfLatestToast())

        // Reuses the same activity, so the earlier validation message may still be in the view
        // tree. The check below therefore looks only for the fallback prefix.
        val unknownShape = load(activity, 422, """{"detail":"x"}""")
        assertEquals(Callback.Error.CLIENT_ERROR, unknownShape.error)
        assertTrue(texts(activity.window.decorView).any { it.startsWith("CLIENT_ERROR: ") })
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
