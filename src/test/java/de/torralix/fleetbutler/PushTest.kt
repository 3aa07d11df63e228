/*
 * Exercises the messaging service and the booking-state worker with a signed-in driver and a
 * backend that records its requests. A new token must reach the backend. A visible push must post
 * a notification that opens the routing screen with the push's data. A silent finish must mark the
 * stored booking finished and clear its finishing flag. The worker is enqueued through
 * BookingHelper, then run directly with the input stored in WorkManager's database. It should post
 * a notification only for a booking still marked as finishing.
 */
package de.torralix.fleetbutler

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.google.firebase.messaging.RemoteMessage
import de.torralix.backend.Backend
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.services.FirebaseMessagingService
import de.torralix.fleetbutler.workers.BookingStateCheckerWorker
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.BookingsResponse
import de.torralix.fleetbutler_sdk.models.EnumBookingState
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
import java.util.UUID
import kotlin.concurrent.thread

/** Push messages and the booking-state worker on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read shadows the notification manager of the current test's application.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun signIn() {
        backend = backendForApp()
        signInAs("driver@example.com")
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Unlike the dashboard test's wait, this only runs tasks already due and does not move the
     * looper clock; it fails after 100 rounds with the awaited condition's name.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("never: $what")
    }

    /**
     * Builds and creates a fresh service for every message.
     */
    private fun service() = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()

    /**
     * Turns the pairs into the string extras a RemoteMessage is read from.
     */
    private fun message(vararg pairs: Pair<String, String>) = RemoteMessage(Bundle().apply { pairs.forEach { putString(it.first, it.second) } })

    /**
     * Reads back the intent inside the notification's pending intent.
     */
    private fun intentOf(notification: Notification) = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun newTokenIsRegisteredWithTheBackend() {
        service().onNewToken("fcm-token-42")
        // The backend must receive the token in the device registration body.
        waitFor("token registered") { backend.received.any { it.startsWith("POST devices") && it.contains("\"device_token\":\"fcm-token-42\"") } }
    }

    @Test
    fun visiblePushOpensRoutingWithItsDataAndSilentFinishUpdatesTheStoredBooking() {
        // Notification title and body keys together with the data keys action and booking_id.
        service().onMessageReceived(message("gcm.n.e" to "1", "gcm.n.title" to "Your booking", "gcm.n.body" to "Starts in 15 minutes",
            "action" to "booking_reminder", "booking_id" to "791"))
        // Exactly one notification is expected from the visible message.
        val shown = notifications.allNotifications.single()
        assertEquals("Your booking", shown.extras.getString(Notification.EXTRA_TITLE))
        val intent = intentOf(shown)
        assertEquals(RoutingActivity::class.java.name, intent.component!!.className)
        assertEquals("booking_reminder", intent.getStringExtra("action"))
        assertEquals("791", intent.getStringExtra("booking_id"))

        // Stores booking 790 as running and marks it as finishing, the state a silent finish is
        // meant to resolve.
        BookingHelper.setOfflineBookings(app, BookingsResponse().apply { bookings = arrayListOf(Booking().apply { id = 790; state = EnumBookingState.RUNNING }) })
        BookingHelper.setIsFinishingBookingState(app, 790)
        service().onMessageReceived(message("silent_notification" to "true", "action" to "booking_finished", "booking_id" to "790"))
        waitFor("stored booking updated") { BookingHelper.getOfflineBooking(app, 790)?.state == EnumBookingState.FINISHED }
        // The finishing flag is cleared along with the state update.
        assertFalse(BookingHelper.isFinishing(app, 790))
    }

    @Test
    fun bookingStateWorkerNotifiesOnlyWhileTheBookingIsStillFinishing() {
        val wm = WorkManagerImpl.getInstance(app)
        // Ids already run; first adds each id, and add returns true only for a new one, so every
        // run picks the work it just enqueued.
        val seen = mutableSetOf<UUID>()
        fun run(bookingId: Int): ListenableWorker.Result {
            BookingHelper.scheduleBookingStatusCheckWorker(app, bookingId)
            val enqueued = wm.getWorkInfosByTag(BookingStateCheckerWorker::class.java.name).get().first { seen.add(it.id) }
            lateinit var input: Data
            // WorkManager's database is a Room database, which by default refuses queries on the
            // main thread, so the read runs on a joined background thread.
            thread { input = wm.workDatabase.workSpecDao().getWorkSpec(enqueued.id.toString())!!.input }.join()
            // Runs the worker's doWork synchronously with the stored input instead of waiting for
            // WorkManager to schedule it; the parameters carry a random id, no tags and a zero run
            // attempt.
            return BookingStateCheckerWorker(app, WorkerParameters(UUID.randomUUID(), input, emptyList(),
                WorkerParameters.RuntimeExtras(), 0, 0, wm.configuration.executor, wm.workTaskExecutor,
                wm.configuration.workerFactory, WorkProgressUpdater(wm.workDatabase, wm.workTaskExecutor),
                WorkForegroundUpdater(wm.workDatabase, wm.processor, wm.workTaskExecutor))).doWork()
        }

        run(791) // still running on the server, but not being finished here
        assertTrue(notifications.allNotifications.isEmpty())

        BookingHelper.setIsFinishingBookingState(app, 790) // finished on the server meanwhile
        assertEquals(ListenableWorker.Result.success(), run(790))
        assertTrue(notifications.allNotifications.isEmpty())
        // Even when nothing is posted, the worker clears the booking's finishing flag.
        assertFalse(BookingHelper.isFinishing(app, 790))

        BookingHelper.setIsFinishingBookingState(app, 791)
        assertEquals(ListenableWorker.Result.success(), run(791))
        // The notification is looked up by the booking id, which it is posted under.
        val shown = notifications.getNotification(791)
        assertEquals(app.getString(R.string.notification_booking_is_finishing_title), shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("booking_is_finishing", intentOf(shown).getStringExtra("action"))
        assertEquals("791", intentOf(shown).getStringExtra("booking_id"))
    }
}
