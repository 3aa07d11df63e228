package de.torralix.fleetbutler

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import de.torralix.backend.Backend
import de.torralix.fleetbutler.activities.BookingActionsActivity
import de.torralix.fleetbutler.activities.DamagesActivity
import de.torralix.fleetbutler.activities.DeprecatedCreateDamageActivity
import de.torralix.fleetbutler.activities.EndBookingActivity
import de.torralix.fleetbutler.activities.ForceEndDetailsActivity
import de.torralix.fleetbutler.activities.ImageCaptureActivity
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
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

/** QR codes and booking actions, damage reports and forced ends (jobs 22 to 24) on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = backendForApp()
        signIn()
    }

    @After
    fun stopBackend() {
        de.torralix.fleetbutler.helper.VehicleConnectionHelper.getInstance(app, null) // lets go of this test's device
        // FileProvider keeps the folders of its first use; each test has its own
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        backend.stop()
    }

    private fun signIn() {
        signInAs("driver@example.com")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Api.getInstance().isAuthorized)
    }

    /** The booking as the app loads it from the backend. */
    private fun booking(id: Int): Booking {
        var found: Booking? = null
        val done = object : Callback<Booking>() { override fun success(t: Booking) { found = t } }
        done.async = false
        Api.getInstance().getBooking(app, id, done)
        return found!!
    }

    /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads). */
    private fun until(what: String, condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("never: $what")
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shows(activity: Activity, text: String) = texts(activity.window.decorView).any { it.contains(text) }

    private fun received(prefix: String) = backend.received.filter { it.startsWith(prefix) }

    /** What the camera screen hands back for a photo: a picture file of the app. */
    private fun photo(): Intent {
        val file = de.torralix.fleetbutler.helper.CameraHelper.createImageFile(app)!!
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Intent().putExtra(ImageCaptureActivity.ARGUMENT_TAKEN_IMAGE, file)
    }

    @Test
    fun scannedBookingActionCodeRunsTheActionAndAnUnknownCodeShowsItsError() {
        val intent = Intent(app, BookingActionsActivity::class.java)
            .putParcelableArrayListExtra(BookingActionsActivity.ARGUMENT_BOOKING_ACTIONS, ArrayList(booking(600).bookingActions!!))
        val controller = Robolectric.buildActivity(BookingActionsActivity::class.java, intent).setup()
        val screen = controller.get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)

        fun scan(code: String) {
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.booking_action_frame).performClick()
            val camera = nextStarted()
            assertEquals(ImageCaptureActivity::class.java.name, camera.component!!.className)
            assertTrue(camera.getBooleanExtra(ImageCaptureActivity.ARGUMENT_FEATURE_QR_CODE_SCAN, false))
            assertEquals("Open key box", camera.getStringExtra(ImageCaptureActivity.ARGUMENT_INFO_TEXT))
            shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra(ImageCaptureActivity.ARGUMENT_SCANNED_QR_CODE, code))
        }

        scan("https://portal.carsharing.example/qr/key-box-601")
        until("the action runs") { received("POST booking_actions/601/executions").isNotEmpty() }
        assertEquals(1, received("GET static_links/key-box-601").size)

        scan("https://portal.carsharing.example/qr/not-a-known-code")
        until("the error shows") { shows(screen, "Unknown code") }
        assertEquals(1, received("POST booking_actions").size)
    }

    @Test
    fun damageWithDescriptionAndPhotoIsReportedOnTheBooking() {
        val damages = Robolectric.buildActivity(DamagesActivity::class.java,
            Intent(app, DamagesActivity::class.java).putExtra(DamagesActivity.ARGUMENT_BOOKING, booking(602))).setup().get()
        damages.findViewById<View>(R.id.create_damage_button).performClick()
        val createIntent = nextStarted()
        val create = Robolectric.buildActivity(DeprecatedCreateDamageActivity::class.java, createIntent).setup().get()
        val send = create.findViewById<View>(R.id.create)
        assertFalse(send.isEnabled)

        create.findViewById<View>(R.id.image_frame).performClick()
        shadowOf(create).receiveResult(nextStarted(), Activity.RESULT_OK, photo())
        assertEquals(View.GONE, create.findViewById<View>(R.id.take_photo_hint).visibility)
        assertFalse("no description, no report", send.isEnabled)

        create.findViewById<EditText>(R.id.description).setText("Front basket bent")
        assertTrue(send.isEnabled)
        send.performClick()
        until("the damage is sent with its photo") { create.isFinishing }
        assertTrue(received("POST bookings/602/damages").single().contains("Front basket bent"))
        assertEquals(1, received("POST damages/").filter { it.contains("/add_image") }.size)

        shadowOf(damages).receiveResult(createIntent, shadowOf(create).resultCode, null)
        until("the list shows it") {
            val list = damages.findViewById<RecyclerView>(R.id.recycler_view)
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            list.adapter!!.itemCount == 1
        }
    }

    @Test
    fun forcedEndSendsItsReasonDescriptionAndPhoto() {
        val end = Robolectric.buildActivity(EndBookingActivity::class.java,
            Intent(app, EndBookingActivity::class.java).putExtra(EndBookingActivity.ARGUMENT_BOOKING, booking(603))).setup().get()
        end.findViewById<View>(R.id.force_end_button).performClick()
        val detailsIntent = nextStarted()
        val details = Robolectric.buildActivity(ForceEndDetailsActivity::class.java, detailsIntent).setup().get()
        val done = details.findViewById<View>(R.id.done_button)

        details.findViewById<View>(R.id.force_return_reason).performClick()
        val reasons = ShadowDialog.getLatestDialog() as AlertDialog
        reasons.listView.setItemChecked(0, true)
        reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        details.findViewById<EditText>(R.id.force_return_description).setText("Parking occupied by a truck")
        assertFalse("no photo yet", done.isEnabled)
        details.findViewById<View>(R.id.force_return_image).performClick()
        shadowOf(details).receiveResult(nextStarted(), Activity.RESULT_OK, photo())
        assertTrue(done.isEnabled)
        done.performClick()

        shadowOf(end).receiveResult(detailsIntent, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        until("the booking is ended") { received("POST bookings/603/close_car").isNotEmpty() }
        assertTrue(received("POST bookings/603/close_car").single().contains("ignore_return_requirements"))
        until("the reason is sent, 2 s later") {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            received("POST bookings/603/force_return_reason").isNotEmpty()
        }
        val sent = received("POST bookings/603/force_return_reason").single()
        assertTrue(sent, sent.contains("parking_occupied") && sent.contains("Parking occupied by a truck") && sent.contains("filename=\"JPEG_"))
    }
}
