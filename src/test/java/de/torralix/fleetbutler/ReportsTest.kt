/*
 * Drives the app's screens under Robolectric against a Backend started fresh for each test, then
 * checks both the UI and the requests the backend logged in its received list. Setup starts the
 * backend and signs in. Teardown releases the VehicleConnectionHelper instance, empties
 * FileProvider's static path cache and stops the backend. Helpers chain screens: each takes the
 * intent an Activity started, builds the target Activity from it, and hands the finished
 * Activity's result back with receiveResult. HTTP answers arrive on other threads, so checks that
 * wait for them poll through until(), which idles the main looper between short sleeps.
 */
package de.torralix.fleetbutler

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import de.torralix.backend.Backend
import de.torralix.fleetbutler.activities.AddNewDamageActivity
import de.torralix.fleetbutler.activities.BookingActionsActivity
import de.torralix.fleetbutler.activities.BookingDetailsActivity
import de.torralix.fleetbutler.activities.CreateDamageActivity
import de.torralix.fleetbutler.activities.DamageProtocolActivity
import de.torralix.fleetbutler.activities.DamagesActivity
import de.torralix.fleetbutler.activities.DamagesListActivity
import de.torralix.fleetbutler.activities.DeprecatedCreateDamageActivity
import de.torralix.fleetbutler.activities.EndBookingActivity
import de.torralix.fleetbutler.activities.ForceEndDetailsActivity
import de.torralix.fleetbutler.activities.ImageCaptureActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity
import de.torralix.fleetbutler.fragments.CameraFragmentDirections
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car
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

/** QR codes and booking actions, damage reports and forced ends on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    private lateinit var backend: Backend
    /**
     * A getter rather than a stored value, so it always yields the Application Robolectric made
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        // The backend has to exist before signIn, because signIn asserts the Api is authorized
        // once the looper has run.
        backend = backendForApp()
        signIn()
    }

    @After
    fun stopBackend() {
        de.torralix.fleetbutler.helper.VehicleConnectionHelper.getInstance(app, null) // lets go of this test's device
        // FileProvider keeps the folders of its first use; each test has its own
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // Stopped last, after the app-side caches above are let go, so the next test's @Before
        // starts from an empty backend and cache.
        backend.stop()
    }

    /**
     * Signs in, runs the main looper so queued callbacks finish, and fails at once if the Api is
     * not authorized. A test that fails later is then not down to a missing session.
     */
    private fun signIn() {
        signInAs("driver@example.com")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Api.getInstance().isAuthorized)
    }

    /** The booking as the app loads it from the backend. */
    private fun booking(id: Int): Booking {
        var found: Booking? = null
        val done = object : Callback<Booking>() { override fun success(t: Booking) { found = t } }
        // With async off, the code expects success to run before getBooking returns, so found is
        // read right after the call.
        done.async = false
        Api.getInstance().getBooking(app, id, done)
        // The !! fails the test when success never ran, for example when the backend answers with
        // an error for this id.
        return found!!
    }

    /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads). */
    private fun until(what: String, condition: () -> Boolean) {
        // Up to 100 rounds of idling the main looper, checking, then sleeping 50 ms: about 5 s in
        // all. The check comes after the idle so callbacks posted from OkHttp threads have run
        // first.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        // Reached only when all 100 rounds found the condition false; the message names what was
        // awaited.
        throw AssertionError("never: $what")
    }

    /**
     * Depth-first over the tree, with no visibility check. Hidden TextViews count too, and so do
     * Buttons and EditTexts, since they are TextViews.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A substring match, so "Unknown code" also matches a longer message that contains it.
     */
    private fun shows(activity: Activity, text: String) = texts(activity.window.decorView).any { it.contains(text) }

    /**
     * The prefix covers both method and path. For example, "GET damages/" matches every GET below
     * damages.
     */
    private fun received(prefix: String) = backend.received.filter { it.startsWith(prefix) }

    /** From the start to the station dashboard, whose "Scan QR code" reads the code; the dashboard, given the camera's result. */
    private fun scanOnTheDashboard(code: String): Activity {
        // RoutingActivity is built only for the intent it starts; the dashboard is then built from
        // that intent.
        Robolectric.buildActivity(RoutingActivity::class.java).setup()
        val dashboard = Robolectric.buildActivity(StationBasedMapDashboardActivity::class.java, nextStarted()).setup().get()
        // The scan button is only checked once it is shown, so this waits for the dashboard to
        // finish loading.
        until("the map offers the scanner") { dashboard.findViewById<View>(R.id.scan_qr_code).isShown }
        tap(dashboard.findViewById(R.id.scan_qr_code))
        val cameraIntent = nextStarted()
        val camera = camera(cameraIntent)
        // Hands the camera a Barcode made by qrCode as if the analyzer had found it; the camera
        // then sets its result.
        camera.onQrCodeDetected(qrCode(code))
        // Delivers the camera's result code and intent to the dashboard as though the camera had
        // returned to it.
        shadowOf(dashboard).receiveResult(cameraIntent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        return dashboard
    }

    /** The picture file a shot saves (which needs a device's sensor). */
    private fun photo(): java.io.File {
        // Uses the app's own createImageFile for the path, then writes a 40 by 30 JPEG at quality
        // 90. Later checks compare these exact bytes with what the backend serves back.
        val file = de.torralix.fleetbutler.helper.CameraHelper.createImageFile(app)!!
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /** Booking details as the app opens them for the booking. */
    private fun details(id: Int): BookingDetailsActivity = Robolectric.buildActivity(BookingDetailsActivity::class.java,
        Intent(app, BookingDetailsActivity::class.java).putExtra(BookingDetailsActivity.ARGUMENT_BOOKING, booking(id))).setup().get()

    /** Taps "Report damage" on the booking's details, as a user reports one. */
    private fun reportDamage(id: Int) {
        val details = details(id)
        // The details rows fill in after the booking loads, so this waits for the button's text
        // before row() looks for it.
        until("the rows show") { shows(details, app.getString(R.string.booking_create_damage_button)) }
        tap(row(details, app.getString(R.string.booking_create_damage_button)))
    }

    /** The tappable view a user finds by its text on the screen. */
    private fun row(activity: Activity, text: String): View {
        // Depth-first, first match only. The text has to be equal (not contained) and the view
        // shown.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // With no match, the error lists every word on screen so a failing test shows what was
        // there instead.
        var v: View? = find(activity.window.decorView) ?: throw AssertionError("no \"$text\" in " + words(activity.window.decorView))
        // The text itself is often not clickable, so this climbs to the first clickable ancestor.
        // The !! below fails when there is none.
        while (v != null && !v.isClickable) v = v.parent as? View
        return v!!
    }

    /** A QR code as the camera's analyzer hands it to the camera screen. */
    private fun qrCode(text: String) = Barcode(java.lang.reflect.Proxy.newProxyInstance(BarcodeSource::class.java.classLoader, arrayOf(BarcodeSource::class.java)) { _, method, _ ->
        when (method.name) { "getRawValue", "getDisplayValue" -> text; "getFormat" -> Barcode.FORMAT_QR_CODE; "getValueType" -> Barcode.TYPE_TEXT; else -> null }
    } as BarcodeSource)

    /** Opens the camera screen the intent asks for, with the camera permission granted, once CameraX has set it up. */
    private fun camera(cameraIntent: Intent): ImageCaptureActivity {
        // Fails early when the intent targets some other screen than the camera.
        assertEquals(ImageCaptureActivity::class.java.name, cameraIntent.component!!.className)
        // Granted before the Activity is built, so its lifecycle already finds the permission
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = Robolectric.buildActivity(ImageCaptureActivity::class.java, cameraIntent).setup().get()
        // getInstance returns a future. Waiting on isDone lets CameraX finish its setup before the
        // screen is checked.
        val provider = ProcessCameraProvider.getInstance(app)
        until("CameraX is up") { provider.isDone }
        // One more idle runs the main-thread listeners that the finished future triggered.
        shadowOf(Looper.getMainLooper()).idle()
        // The flashlight button's text is the sign that the camera layout has been inflated.
        assertTrue(words(camera.window.decorView).contains(app.getString(R.string.camera_flashlight_button)))
        return camera
    }

    /** Opens the camera screen the intent asks for; after a shot (which needs a device) its preview hands the photo back. */
    private fun takePhoto(from: Activity, cameraIntent: Intent): java.io.File {
        val camera = camera(cameraIntent)
        val shot = photo()
        // Before a shot, the back button reads close and the capture button reads capture.
        assertEquals(listOf(app.getString(R.string.layouts_close_button), app.getString(R.string.camera_capture_button)),
            listOf(R.id.back_button, R.id.camera_capture_button).map { camera.findViewById<View>(it).word() })
        // Skips the real capture and opens the image preview with the written file's path, the
        // same route a shot would take.
        camera.findNavController(R.id.nav_host_fragment).navigate(CameraFragmentDirections.actionCameraToImagePreview(shot.absolutePath))
        shadowOf(Looper.getMainLooper()).idle()
        // In the preview the same back button now reads retake, which shows the navigation
        // happened.
        assertEquals(app.getString(R.string.image_preview_retake_button), camera.findViewById<View>(R.id.back_button).word())
        tap(camera.findViewById(R.id.accept_button))
        assertTrue(camera.isFinishing)
        // Hands the accepted photo back to the screen that opened the camera. The file is returned
        // so callers can compare bytes.
        shadowOf(from).receiveResult(cameraIntent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        return shot
    }

    @Test
    fun scannedCodeRunsTheDetailsActionAndClearsTheErrorOfAnUnknownCode() {
        // Booking 600's details offer the "Open key box" action that both scans start from.
        val details = details(600)
        // Each scan opens a fresh camera from the row, so the second scan runs after the first
        // one's error has been shown.
        fun scan(code: String) {
            tap(row(details, "Open key box"))
            val cameraIntent = nextStarted()
            val camera = camera(cameraIntent)
            // The camera screen names the action it scans for.
            assertTrue(words(camera.window.decorView).contains("Open key box"))
            camera.onQrCodeDetected(qrCode(code))
            // A detected code finishes the camera at once, with no further tap.
            assertTrue(camera.isFinishing)
            shadowOf(details).receiveResult(cameraIntent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        }

        // Unknown code first, so the later known code has to both run the action and remove that
        // error.
        scan("https://portal.carsharing.example/qr/not-a-known-code")
        until("the error shows") { shows(details, "Unknown code") }
        scan("https://portal.carsharing.example/qr/key-box-601")
        // Both parts must hold in one round: the execution was posted and the error text is no
        // longer shown.
        until("the action runs, and the earlier error is gone") {
            received("POST booking_actions/601/executions").isNotEmpty() && !shows(details, "Unknown code")
        }
        // Each scan asks static_links once, so two scans give exactly two lookups.
        assertEquals(2, received("GET static_links/").size)
    }

    @Test
    fun aCarsCodeScannedOnTheDashboardOpensItsBookingScreen() {
        scanOnTheDashboard("https://portal.carsharing.example/qr/car-101")
        // The dashboard can start other screens first; started intents are skipped until one
        // carries ARGUMENT_CAR.
        val create = generateSequence { nextStarted() }.first { it.hasExtra("ARGUMENT_CAR") }
        assertEquals(101, create.getParcelableExtra<Car>("ARGUMENT_CAR")!!.id)
    }

    @Test
    fun anotherUsersKeyBoxCodeScannedOnTheDashboardRunsNothing() {
        signInAs("verified@example.com") // in team 10 without bookings; the key box is booking 600's, the driver's
        val dashboard = scanOnTheDashboard("https://portal.carsharing.example/qr/key-box-601")
        until("the stand-in's refusal shows") { shows(dashboard, "No such booking action") }
        // The app still posts the execution once; the backend refuses it, and that refusal is what
        // the screen showed.
        assertEquals(1, received("POST booking_actions/601/executions").size)
        // No success dialog may show for the refused action; a null dialog also counts as none.
        assertFalse(ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it).contains("Open key box: done") } == true)
    }

    @Test
    fun aCarsCodeScannedWithThePhoneCameraOpensTheAppAtItsBookingScreen() {
        // The camera app (or a browser) hands the link on as Android does: a browsable view intent.
        fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
        // With flags 0, resolveActivity returns the Activity whose intent filter matches the
        // browsable link.
        fun resolved(url: String) = app.packageManager.resolveActivity(link(url), 0)?.activityInfo
        // Both the deeplink path and the qr path must resolve to RoutingActivity.
        assertEquals(RoutingActivity::class.java.name, resolved("https://portal.carsharing.example/deeplink/createBooking?teamId=10&carId=101")?.name)
        val opened = resolved("https://portal.carsharing.example/qr/car-101")
        assertEquals(RoutingActivity::class.java.name, opened?.name)
        // A driver past the intro's permission slides, so routing opens the dashboard straight away.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // RoutingActivity receives the link exactly as resolved, with its data Uri and explicit
        // class.
        Robolectric.buildActivity(RoutingActivity::class.java,
            link("https://portal.carsharing.example/qr/car-101").setClassName(opened!!.packageName, opened.name)).setup()
        val dashboard = nextStarted()
        assertEquals(StationBasedMapDashboardActivity::class.java.name, dashboard.component?.className)
        Robolectric.buildActivity(StationBasedMapDashboardActivity::class.java, dashboard).setup()
        val create = generateSequence { nextStarted() }.first { it.hasExtra("ARGUMENT_CAR") }
        assertEquals(101, create.getParcelableExtra<Car>("ARGUMENT_CAR")!!.id)
        // The car code is looked up exactly once, even though the link passes through two screens.
        assertEquals(1, received("GET static_links/car-101").size)
    }

    @Test
    fun twoBookingActionsShowAsTwoRowsAndATappedOneRuns() {
        // Booking 604 has two actions, so its details show the plural row title.
        val details = details(604)
        tap(row(details, app.getString(R.string.booking_booking_actions_multiple_title)))
        val actions = Robolectric.buildActivity(BookingActionsActivity::class.java, nextStarted()).setup().get()
        assertEquals(app.getString(R.string.booking_booking_actions_multiple_title), actions.findViewById<Toolbar>(R.id.toolbar).title)
        // Idling lets the RecyclerView bind and lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle()
        val list = actions.findViewById<RecyclerView>(R.id.recycler_view)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Open barrier", "Open key box"), rows.map { it.findViewById<TextView>(R.id.booking_action_name).text.toString() })
        // Each row has a height above 0 and below a quarter of the window, so no row is stretched
        // to fill the screen.
        assertTrue(rows.all { it.height in 1 until actions.window.decorView.height / 4 })
        tap(rows[0].findViewById(R.id.booking_action_frame))
        until("the action runs") { received("POST booking_actions/605/executions").isNotEmpty() }
        // Waits separately for the success dialog, which shows after the POST's answer arrives.
        until("its success shows") { ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it).contains("Open barrier: done") } == true }
    }

    @Test
    fun damageWithDescriptionAndPhotoIsReportedOnTheBooking() {
        reportDamage(602)
        val damages = Robolectric.buildActivity(DamagesActivity::class.java, nextStarted()).setup().get()
        damages.findViewById<View>(R.id.create_damage_button).performClick()
        val createIntent = nextStarted()
        val create = Robolectric.buildActivity(DeprecatedCreateDamageActivity::class.java, createIntent).setup().get()
        val send = create.findViewById<View>(R.id.create)
        // With neither photo nor description, sending is disabled.
        assertFalse(send.isEnabled)

        create.findViewById<View>(R.id.image_frame).performClick()
        val shot = takePhoto(create, nextStarted())
        // The hint asking for a photo is hidden once a photo is set.
        assertEquals(View.GONE, create.findViewById<View>(R.id.take_photo_hint).visibility)
        // A photo alone does not enable sending; the description below does.
        assertFalse("no description, no report", send.isEnabled)

        create.findViewById<EditText>(R.id.description).setText("Front basket bent")
        assertTrue(send.isEnabled)
        send.performClick()
        until("the damage is sent with its photo") { create.isFinishing }
        // Exactly one damage POST on booking 602, and its body carries the description.
        assertTrue(received("POST bookings/602/damages").single().contains("Front basket bent"))
        // Exactly one image upload to an add_image path below damages.
        assertEquals(1, received("POST damages/").filter { it.contains("/add_image") }.size)

        // The result is passed with a null intent, so the list has to learn of the new damage from
        // the backend.
        shadowOf(damages).receiveResult(createIntent, shadowOf(create).resultCode, null)
        until("the list shows it") {
            val list = damages.findViewById<RecyclerView>(R.id.recycler_view)
            // Measured and laid out by hand at 1080 by 1920, so the adapter's count and first
            // child are current.
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            list.adapter!!.itemCount == 1
        }
        // the row's image loader fetched the photo's url, which answers the photo as sent
        until("its row shows the photo") { damages.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).findViewById<android.widget.ImageView>(R.id.image).drawable != null }
        // Takes the path from the single "GET damages/" entry (its second space-separated field)
        // and fetches it from the backend's domain. The bytes must equal the JPEG written by
        // photo().
        assertTrue(shot.readBytes().contentEquals(java.net.URL("http://" + backend.domain() + "/" + received("GET damages/").single().split(" ")[1]).readBytes()))
    }

    @Test
    fun carDamageIsSentWithItsKindLocationDescriptionAndPhoto() {
        // the station car VW Golf 101, booked in the app from now on: its booking's car is a car, so the form asks for kind and location
        val from = java.util.Calendar.getInstance()
        var booked: Booking? = null
        val made = object : Callback<Booking>() { override fun success(response: Booking) { booked = response } }
        // Synchronous again, so booked is set when createBooking returns; the !! below fails if
        // creation failed.
        made.async = false
        Api.getInstance().createBooking(app, Api.ParamsForCreateBookingBuilder().setCarId(101).setFrom(from)
            .setUntil((from.clone() as java.util.Calendar).apply { add(java.util.Calendar.HOUR_OF_DAY, 2) }).setIsPrivate(false).setTermsAcceptance(true), made)
        val id = booked!!.id
        reportDamage(id)
        val damages = Robolectric.buildActivity(DamagesActivity::class.java, nextStarted()).setup().get()
        tap(damages.findViewById(R.id.create_damage_button))
        val create = Robolectric.buildActivity(DeprecatedCreateDamageActivity::class.java, nextStarted()).setup().get()
        val send = create.findViewById<View>(R.id.create)
        // For a car, the form shows the kind row.
        assertEquals(View.VISIBLE, create.findViewById<View>(R.id.kind_layout).visibility)
        // Opens the picker's dialog and clicks the list item at index, as a user's tap would.
        fun choose(picker: Int, index: Int) {
            tap(create.findViewById(picker))
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it.getChildAt(index), index, index.toLong()) }
        }
        assertFalse(send.isEnabled)
        choose(R.id.location, 0)
        // Location alone leaves sending off; with kind added it turns on before any description or
        // photo, so a car damage needs both pickers.
        assertFalse("a location alone is no report", send.isEnabled)
        choose(R.id.kind, 0)
        assertTrue("a car damage needs its kind", send.isEnabled)
        create.findViewById<EditText>(R.id.description).setText("Scratch on the left door")
        tap(create.findViewById(R.id.image_frame))
        takePhoto(create, nextStarted())
        assertEquals(View.GONE, create.findViewById<View>(R.id.take_photo_hint).visibility)
        tap(send)
        until("the damage is sent with its photo") { create.isFinishing }
        val sent = received("POST bookings/$id/damages").single()
        // The JSON body has to carry a kind key, a location key and the description.
        assertTrue(sent, sent.contains("\"kind\":") && sent.contains("\"location\":") && sent.contains("Scratch on the left door"))
        assertEquals(1, received("POST damages/").filter { it.contains("/add_image") }.size)
    }

    @Test
    fun forcedEndSendsItsReasonDescriptionAndPhoto() {
        val end = Robolectric.buildActivity(EndBookingActivity::class.java,
            Intent(app, EndBookingActivity::class.java).putExtra(EndBookingActivity.ARGUMENT_BOOKING, booking(603))).setup().get()
        // The toolbar confirms the end booking screen opened for booking 603.
        assertEquals(app.getString(R.string.end_booking_button_title), end.findViewById<Toolbar>(R.id.toolbar).title)
        end.findViewById<View>(R.id.force_end_button).performClick()
        val detailsIntent = nextStarted()
        val details = Robolectric.buildActivity(ForceEndDetailsActivity::class.java, detailsIntent).setup().get()
        val done = details.findViewById<View>(R.id.done_button)
        assertEquals("Close", details.findViewById<View>(R.id.close).word())
        // Done stays disabled until reason, description and photo are all given.
        assertFalse("Done waits for a reason, a description and a photo", done.isEnabled)

        details.findViewById<View>(R.id.force_return_reason).performClick()
        val reasons = ShadowDialog.getLatestDialog() as AlertDialog
        // Checks the first reason and confirms with the positive button, as a single-choice dialog
        // expects.
        reasons.listView.setItemChecked(0, true)
        reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        details.findViewById<EditText>(R.id.force_return_description).setText("Parking occupied by a truck")
        assertFalse("no photo yet", done.isEnabled)
        details.findViewById<View>(R.id.force_return_image).performClick()
        takePhoto(details, nextStarted())
        // The photo was the last missing part, so Done is now enabled.
        assertTrue(done.isEnabled)
        done.performClick()

        // ForceEndDetailsActivity's result goes back to the end screen, which then asks the
        // backend to close the car.
        shadowOf(end).receiveResult(detailsIntent, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        until("the booking is ended") { received("POST bookings/603/close_car").isNotEmpty() }
        // The close request asks the backend to skip the return requirements.
        assertTrue(received("POST bookings/603/close_car").single().contains("ignore_return_requirements"))
        until("the reason is sent, 2 s later") {
            // Advances the looper's clock 100 ms per round, so the delayed send falls due within
            // about 20 of until's 100 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            received("POST bookings/603/force_return_reason").isNotEmpty()
        }
        val sent = received("POST bookings/603/force_return_reason").single()
        // One multipart request carries the reason key, the description and a photo part whose
        // filename starts with JPEG_.
        assertTrue(sent, sent.contains("parking_occupied") && sent.contains("Parking occupied by a truck") && sent.contains("filename=\"JPEG_"))

        // Booking 604's car has no known position: the forced end asks for one of the return areas and ends there.
        val unplaced = Robolectric.buildActivity(EndBookingActivity::class.java,
            Intent(app, EndBookingActivity::class.java).putExtra(EndBookingActivity.ARGUMENT_BOOKING, booking(604))).setup().get()
        tap(unplaced.findViewById(R.id.force_end_button))
        val pickIntent = nextStarted()
        // Booking 604's forced end offers a list of return areas to pick from.
        val pick = Robolectric.buildActivity(ForceEndDetailsActivity::class.java, pickIntent).setup().get()
        tap(pick.findViewById(R.id.force_return_locations_list))
        val areas = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Only the first line of each item is compared, since an item's text can carry more lines
        // below the name.
        assertEquals(listOf("Harbour", "Station"), (0 until areas.adapter.count).map { areas.adapter.getItem(it).toString().lines().first() })
        // Picks the second area, which the close request and the reloaded booking are checked
        // against below.
        areas.setItemChecked(1, true)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        pick.findViewById<EditText>(R.id.force_return_description).setText("No GPS in the garage")
        tap(pick.findViewById(R.id.force_return_image))
        takePhoto(pick, nextStarted())
        tap(pick.findViewById(R.id.done_button))
        shadowOf(unplaced).receiveResult(pickIntent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        // Waits for the end screen's result code to become 22, which it sets once the close has
        // been answered.
        until("the booking is ended at the picked area") { shadowOf(unplaced).resultCode == 22 }
        val closed = received("POST bookings/604/close_car").single()
        // The close carries the coordinates of the picked area along with the skip of return
        // requirements.
        assertTrue(closed, closed.contains("\"client_lat\":53.55") && closed.contains("\"client_lng\":10.0") && closed.contains("ignore_return_requirements"))
        // Reloads booking 604 from the backend, whose return location is now the picked area.
        assertEquals("Central Station", booking(604).returnLocation?.name)
    }

    @Test
    fun damageReportedAtAProtocolLocationShowsThereOnTheCarsProtocol() {
        // Booking 603's "Report damage" opens the damage protocol instead of the plain damage
        // list.
        reportDamage(603)
        val protocol = Robolectric.buildActivity(DamageProtocolActivity::class.java, nextStarted()).setup().get()
        // Finds a protocol spot by its contentDescription among the scroll content's direct
        // children. With singleOrNull, a duplicate spot fails just like a missing one.
        fun spot(activity: Activity, name: String): View = activity.findViewById<ViewGroup>(R.id.scrollable_content).let { c ->
            (0 until c.childCount).map { c.getChildAt(it) }.singleOrNull { it.contentDescription == name } ?: throw AssertionError("no $name in " + words(c)) }
        // The Front bumper spot's first text is "1".
        assertEquals("1", words(spot(protocol, "Front bumper")).first())
        tap(protocol.findViewById(R.id.change_damage_category))
        val categories = (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter
        assertEquals(listOf("Exterior front", "Exterior rear", "Interior"), (0 until categories.count).map { categories.getItem(it).toString() })
        // The dialog is dismissed so the next getLatestDialog finds the kind picker rather than
        // this one.
        ShadowDialog.getLatestDialog().dismiss()

        tap(protocol.findViewById(R.id.add_new_damage_button))
        val addIntent = nextStarted()
        val add = Robolectric.buildActivity(AddNewDamageActivity::class.java, addIntent).setup().get()
        // Picking the Windscreen spot before Continue sets the location that the damage is sent
        // with.
        tap(spot(add, "Windscreen"))
        tap(add.findViewById(R.id.continue_button))
        val createIntent = nextStarted()
        val create = Robolectric.buildActivity(CreateDamageActivity::class.java, createIntent).setup().get()
        create.findViewById<EditText>(R.id.description).setText("Crack in the windscreen")
        tap(create.findViewById(R.id.kind))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it.getChildAt(2), 2, 2L) }
        tap(create.findViewById(R.id.create))
        until("the damage is sent") { create.isFinishing }
        // The damage is sent with the location id of the picked spot.
        assertTrue(received("POST bookings/603/damages").single().contains("\"location_id\":60312"))
        // Results go back in reverse order of starting: the form to the spot picker, then the
        // picker to the protocol.
        shadowOf(add).receiveResult(createIntent, shadowOf(create).resultCode, null)
        shadowOf(protocol).receiveResult(addIntent, shadowOf(add).resultCode, null)
        // spot throws while the Windscreen entry is missing, so runCatching turns that into a
        // false check until it shows.
        until("the protocol shows it at its location") { runCatching { spot(protocol, "Windscreen") }.isSuccess }
        tap(spot(protocol, "Windscreen"))
        val list = Robolectric.buildActivity(DamagesListActivity::class.java, nextStarted()).setup().get()
        // The location's list shows exactly one word, the new damage's kind.
        until("the location's list shows the damage's kind") { words(list.findViewById(R.id.recycler_view)) == listOf("Crack") }
    }
}
