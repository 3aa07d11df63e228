/*
 * Runs SendParkingHintWorker directly against a local MockWebServer. setUp points the Api
 * singleton at the server, and the test gets the work request from
 * BookingHelper.scheduleSendingParkingHint. Each run builds a fresh worker from that request's
 * input data and WorkManagerImpl's executors and database, then calls doWork on the test thread.
 * Each run takes the next enqueued response, so a response is enqueued before every run.
 */
package de.torralix.fleetbutler.workers

import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.startHost
import de.torralix.fleetbutler_sdk.Api
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

/** A worker sends its call with the input data the app enqueued it with, and retries server errors. */
@RunWith(RobolectricTestRunner::class)
class WorkerTest {
    private val server = MockWebServer()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.start()
        Api.getInstance().setBackendScheme("http")
        // The /api prefix is part of the domain, which is why the sent path starts with /api.
        Api.getInstance().setBackendDomain("127.0.0.1:${server.port}/api")
        startHost()
    }

    @After
    fun stopServer() = server.shutdown()

    @Test
    fun parkingHintWorkerSendsItsEnqueuedHint() {
        val request = BookingHelper.scheduleSendingParkingHint(app, 7, "Level 2, next to the lift")!!
        val wm = WorkManagerImpl.getInstance(app)
        // Each run gets a random id and zero attempts. Nothing is scheduled, so the worker's
        // result is returned directly.
        fun run(): ListenableWorker.Result = SendParkingHintWorker(app, WorkerParameters(UUID.randomUUID(),
            request.workSpec.input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            wm.configuration.executor, wm.workTaskExecutor, wm.configuration.workerFactory,
            WorkProgressUpdater(wm.workDatabase, wm.workTaskExecutor),
            WorkForegroundUpdater(wm.workDatabase, wm.processor, wm.workTaskExecutor))).doWork()

        server.enqueue(MockResponse().setResponseCode(201).setBody("{}"))
        assertEquals(ListenableWorker.Result.success(), run())
        val sent = server.takeRequest()
        // The booking id given when scheduling shows up in the path.
        assertEquals("/api/bookings/7/parking_hint", sent.requestUrl!!.encodedPath)
        assertTrue(sent.body.readUtf8().contains("Level 2, next to the lift"))

        server.enqueue(MockResponse().setResponseCode(500).setBody("{}"))
        // A 500 asks for a retry, while a 422 fails the work for good.
        assertEquals(ListenableWorker.Result.retry(), run())
        server.enqueue(MockResponse().setResponseCode(422).setBody("{}"))
        assertEquals(ListenableWorker.Result.failure(), run())
    }
}
