/*
 * Drives the app's Bluetooth vehicle connection against lock devices played through Robolectric
 * GATT shadows. Each device class builds its services when the app connects, answers the bytes the
 * app last wrote by calling the app's own GATT callback, and records the commands it accepted. A
 * test fetches a booking, opens its details or a dashboard, feeds one scan result to the single
 * registered scan callback, and advances the clock with settle. Shared across calls are the
 * VehicleConnectionHelper singleton and backend.received, which tests poll for expected requests.
 */
package de.torralix.fleetbutler

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ncorti.slidetoact.SlideToActView
import de.alrilor.devices.ble.cloudboxx.utils.Tools
import de.torralix.backend.Backend
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.activities.BookingDetailsActivity
import de.torralix.fleetbutler.activities.BookingStartedStepsActivity
import de.torralix.fleetbutler.activities.EndBookingActivity
import de.torralix.fleetbutler.activities.FreeFloatingDashboardActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.EnumBookingState
import de.torralix.fleetbutler_sdk.models.EnumLockState
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.UUID

/** The vehicle connection: lock devices played through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner::class)
class VehicleConnectionTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every call gets the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        backend = backendForApp()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.POST_NOTIFICATIONS,
            android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT)
        // Bluetooth LE, an enabled adapter and a GPS provider are set on the shadows, so the app's
        // checks of these states find them available.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Each test starts signed in; idle lets the sign-in's posted work finish.
        signInAs("driver@example.com")
        looper.idle()
    }

    @After
    fun tearDown() {
        VehicleConnectionHelper.getInstance(app, null) // lets go of this test's device, as a booking without one does
        backend.stop()
    }

    /**
     * found!! relies on success having run before getBooking returns, which async = false is set
     * for; if no booking arrives, !! throws and the test fails there.
     */
    private fun booking(id: Int): Booking {
        var found: Booking? = null
        val done = object : Callback<Booking>() { override fun success(t: Booking) { found = t } }
        done.async = false
        Api.getInstance().getBooking(app, id, done)
        return found!!
    }

    /**
     * Each round moves the clock 50 ms and sleeps 20 ms for other threads. The default 1500 ms is
     * 30 rounds, settle(100) is 2 and settle(31000) is 620.
     */
    private fun settle(ms: Long = 1500) = repeat((ms / 50).toInt()) { looper.idleFor(Duration.ofMillis(50)); Thread.sleep(20) }

    /**
     * Unlike words, blank texts are kept; hidden groups still yield nothing, since isShown on each
     * TextView covers its ancestors.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Ends a booking started over Bluetooth (its start replayed to the backend) as the driver does: the end flow hands
     * over to the lock, [lock] plays the device locking, and the end flow it reopens ends the booking at the backend.
     */
    private fun endOverBluetooth(screen: BookingDetailsActivity, id: Int, lock: () -> Unit) {
        // Polls up to 50 times with settle(100) until the car's replay_state request is logged, so
        // the end begins only after the backend has received the start.
        repeat(50) { if (backend.received.none { it.startsWith("POST cars/$id/replay_state") }) settle(100) }
        val end = screen.findViewById<View>(R.id.booking_action_button)
        // word also proves the end button is shown and sized, not merely present.
        assertEquals(app.getString(R.string.end_booking_button_title), end.word())
        tap(end)
        // The end flow runs twice. First it is not closed and is expected to give code 33, after
        // which [lock] plays the device locking. Then it is closed, is expected to give 22, and
        // the booking is FINISHED at the backend.
        assertEquals(33, endFlow(screen, closed = false))
        lock()
        assertEquals(22, endFlow(screen, closed = true))
        assertEquals(EnumBookingState.FINISHED, booking(id).state)
    }

    /** Runs the end flow the details opened, taps its end button and hands its result back. */
    private fun endFlow(screen: BookingDetailsActivity, closed: Boolean): Int {
        val started = nextStarted()
        assertEquals(EndBookingActivity::class.java.name, started.component!!.className)
        // The extra the details set on the end flow must match whether this is the closed round.
        assertEquals(closed, started.getBooleanExtra(EndBookingActivity.ARGUMENT_IS_CLOSED, false))
        val end = Robolectric.buildActivity(EndBookingActivity::class.java, started).setup().get()
        tap(end.findViewById(R.id.end_booking_button))
        // Waits up to 100 rounds of 100 ms for the end screen to finish itself.
        repeat(100) { if (!end.isFinishing) settle(100) }
        // The two activities were built separately, so the end screen's result is delivered to the
        // details by hand, as onActivityResult would receive it.
        shadowOf(screen).receiveResult(started, shadowOf(end).resultCode, shadowOf(end).resultIntent)
        // Lets the details act on the result, such as queueing the next end flow that the second
        // endFlow call reads.
        settle()
        return shadowOf(end).resultCode
    }

    /** A CloudBoxx as its GATT services, notifications and signed commands make it: a device played for the app. */
    private class CloudBoxx(val sessionKey: ByteArray) {
        val info = uuid(0x1000); val control = uuid(0x2000)
        /**
         * The fixed challenge the box sends first; answer checks that every command is signed over
         * it.
         */
        val challenge = byteArrayOf(9, 8, 7, 6, 5, 4, 3, 2)
        /**
         * The box starts locked.
         */
        var locked = true
        var charging = false
        lateinit var gatt: BluetoothGatt
        /**
         * Accepted command codes in arrival order, e.g. [10, 5] after an unlock and a lock.
         */
        val commands = mutableListOf<Int>()

        /**
         * %04x puts n into the first group as four hex digits, so uuid(0x1001) and uuid(0x2001)
         * differ only there.
         */
        companion object { fun uuid(n: Int): UUID = UUID.fromString(String.format("6c8a%04x-2b4e-4f6a-9c31-7e0b1d2c3a40", n)) }

        fun attach(gatt: BluetoothGatt) {
            this.gatt = gatt
            val shadow = shadowOf(gatt)
            val infoService = BluetoothGattService(info, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            // Five characteristics, 0x1001 to 0x1005, go under the info service, each readable and
            // notifying and with a writable descriptor. allowCharacteristicNotification lets the
            // shadow accept the app enabling notifications on them.
            for (n in 0x1001..0x1005) {
                val c = BluetoothGattCharacteristic(uuid(n), BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ)
                c.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
                infoService.addCharacteristic(c)
                shadow.allowCharacteristicNotification(c)
            }
            val controlService = BluetoothGattService(control, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            // The control service carries two write-only characteristics, 0x2001 and 0x2002.
            for (n in 0x2001..0x2002)
                controlService.addCharacteristic(BluetoothGattCharacteristic(uuid(n), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
            shadow.addDiscoverableService(infoService)
            shadow.addDiscoverableService(controlService)
            // connected as the shadow knows it, so the app's gatt.disconnect() comes back as a disconnect
            android.os.Handler(Looper.getMainLooper()).post { shadow.notifyConnection(gatt.device.address) }
        }

        /**
         * Calls the app's GATT callback directly on the current thread, as if the device had sent
         * a notification on characteristic n.
         */
        fun notify(n: Int, value: ByteArray) =
            shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, gatt.getService(info).getCharacteristic(uuid(n)), value)

        fun sendChallengeDriveAndStatus(fuel: Int) {
            notify(0x1001, challenge)
            // Ten little-endian bytes: the fuel as a two-byte short, then an int of 0 and an int
            // of 123450. Fuel 42 gives 0x2A, 0x00 first, and the details are then expected to show
            // 42 %.
            notify(0x1002, ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).putShort(fuel.toShort()).putInt(0).putInt(123450).array())
            sendStatus()
        }

        /** ignition off, central lock and immobilizer, doors/windows closed, lights off, handbrake locked, 12.4 V, charging or not. */
        fun sendStatus() {
            // One lock byte fills three slots, 1 when locked and 2 when not, so a single flag
            // moves all three together; the charging slot is 2 or 1.
            val lock: Byte = if (locked) 1 else 2
            notify(0x1003, byteArrayOf(1, lock, lock, 1, 1, 1, 1, lock, 124, 0, if (charging) 2 else 1, 1, 1, 0xFF.toByte(), 0xFF.toByte()))
        }

        /** Takes the last command the app wrote, if its signature holds, and reports the new state. */
        fun answer() {
            val written = shadowOf(gatt).latestWrittenBytes
            // The first four written bytes, read little-endian, are the command code.
            val command = ByteBuffer.wrap(written, 0, 4).order(ByteOrder.LITTLE_ENDIAN).int
            // The whole write must equal what Tools.generateSafeCommand makes from those four
            // bytes, the challenge and the session key. A command signed with another key or over
            // another challenge fails the test.
            assertArrayEquals("signed with the session key over the challenge",
                Tools.generateSafeCommand(written.copyOf(4), challenge, sessionKey), written)
            commands.add(command)
            // Code 10 unlocks and 5 locks; any other code is only recorded. sendStatus then
            // reports the resulting state back to the app.
            if (command == 10) locked = false
            if (command == 5) locked = true
            sendStatus()
        }
    }

    @Test
    fun cloudBoxxBookingConnectsUnlocksAndEndsByLocking() {
        // Booking 610's session key arrives base64-encoded from the backend and is decoded into
        // the raw bytes that answer checks signatures with.
        val booking = booking(610)
        val box = CloudBoxx(Base64.decode(booking.deviceData!!.invers!!.drive!!.sessionKey, Base64.DEFAULT)).apply { charging = true }
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice("C0:FF:EE:00:06:10")
        shadowOf(device).setName("CBX-610")
        // When the app opens a GATT connection to this device, the interceptor hands the new gatt
        // to box.attach, which sets up the services before the app discovers them.
        shadowOf(device).setGattConnectionInterceptor { box.attach(it) }

        val screen = Robolectric.buildActivity(BookingDetailsActivity::class.java,
            Intent(app, BookingDetailsActivity::class.java).putExtra(BookingDetailsActivity.ARGUMENT_BOOKING, booking)).setup().get()
        settle()
        // single() fails unless exactly one scan is registered once the details have settled.
        val scan = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
        // The result carries no scan record: only the device, whose name was set above, and a
        // signal strength of -60.
        scan.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, null, -60, 0L))
        settle()
        // The challenge, drive data and status go out only after the connection is up, in that
        // order.
        box.sendChallengeDriveAndStatus(fuel = 42)
        settle()
        // getInstance()!! fails if no connection helper exists for this booking.
        val helper = VehicleConnectionHelper.getInstance()!!
        assertTrue(helper.isConnected)
        assertTrue("the fuel level the box reports shows", texts(screen.window.decorView).contains("42 %"))

        val slider = screen.findViewById<SlideToActView>(R.id.start_booking_slider)
        // The slide is completed by calling the slider's listener directly, skipping the drag and
        // its animation.
        slider.onSlideToActAnimationEventListener!!.onSlideCompleteAnimationEnded(slider)
        // Answers the unlock command the slide wrote, so 10 lands in box.commands and a new status
        // goes out.
        box.answer()
        settle()
        assertEquals(listOf(10), box.commands)
        assertEquals(EnumLockState.UNLOCKED, helper.carState.centralLock)
        assertTrue(texts(screen.window.decorView).contains(app.getString(R.string.booking_connection_log_overlay_vehicle_unlocked_title)))
        assertTrue("started over Bluetooth, not remotely", backend.received.none { it.contains("open_car") })
        // the box reports the car charging, so the steps after the start ask to detach the charger first
        tap(screen.findViewById(R.id.connection_log_done_button))
        // The done button queued the steps screen, which is built here from that intent.
        val steps = Robolectric.buildActivity(BookingStartedStepsActivity::class.java, nextStarted()).setup().get()
        settle()
        assertTrue(texts(steps.window.decorView).contains(app.getString(R.string.charger_disconnect_hint_title)))
        assertTrue("the Crafter's unplug step asks how to unplug it", texts(steps.window.decorView).contains("How do I unplug the Crafter?"))
        // and links the Crafter's usage instructions, which open in the browser
        val instructions = steps.findViewById<View>(R.id.usage_instructions)
        assertEquals(listOf(app.getString(R.string.booking_started_usage_instructions_title)), texts(instructions))
        tap(instructions)
        assertEquals("https://example.com/usage-instructions/vw-crafter", nextStarted().dataString)

        // The lock callback answers the lock command written during the end, which appends 5 to
        // box.commands.
        endOverBluetooth(screen, 610) { box.answer() }
        assertEquals(listOf(10, 5), box.commands)
        assertEquals(EnumLockState.LOCKED, helper.carState.centralLock)

        // a running CloudBoxx booking whose key has run out, opened from the start as the driver does, gets its key renewed
        Thread.sleep(5000) // opened later: the dashboard asks the backend again once the bookings the end changed are 5 s old
        Robolectric.buildActivity(RoutingActivity::class.java).setup()
        val routed = nextStarted()
        assertEquals(de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity::class.java.name, routed.component!!.className)
        val dashboard = Robolectric.buildActivity(de.torralix.fleetbutler.activities.StationBasedMapDashboardActivity::class.java, routed).setup().get()
        val strip = dashboard.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list_bookings)
        var row: View? = null
        // Tries up to 50 times, settling 100 ms between tries, until stripRow finds the row by its
        // text.
        repeat(50) { if (row == null) { row = stripRow(strip, "Expired key box car"); if (row == null) settle(100) } } // past the loading card
        assertTrue("the expired key's booking is in the strip", row != null)
        tap(row!!)
        val expired = Robolectric.buildActivity(BookingDetailsActivity::class.java, nextStarted()).setup().get()
        // Opening the details is expected to send the key renewal for booking 615; the loop waits
        // until it is in the received log.
        repeat(50) { if (backend.received.none { it.startsWith("POST bookings/615/renew_car_access_token") }) settle(100) }
        settle()
        val renewed = booking(615)
        // The renewed key's end time must equal the booking's own end, to the millisecond.
        assertEquals("renewed until the booking's end", renewed.until!!.timeInMillis, renewed.deviceData!!.invers!!.drive!!.until!!.timeInMillis)
        val endExpired = expired.findViewById<View>(R.id.booking_action_button)
        assertEquals(app.getString(R.string.end_booking_button_title), endExpired.word())
        tap(endExpired)
        assertEquals("with the renewed key the end flow opens", EndBookingActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun leavingACloudBoxxBookingBeforeTheBoxSentAChallengeClosesTheConnection() {
        val booking = booking(610)
        val box = CloudBoxx(Base64.decode(booking.deviceData!!.invers!!.drive!!.sessionKey, Base64.DEFAULT))
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:06:10")
        shadowOf(device).setName("CBX-610")
        shadowOf(device).setGattConnectionInterceptor { box.attach(it) }
        val details = Robolectric.buildActivity(BookingDetailsActivity::class.java,
            Intent(app, BookingDetailsActivity::class.java).putExtra(BookingDetailsActivity.ARGUMENT_BOOKING, booking)).setup()
        settle()
        // No challenge is ever sent, so the session is left part-way when the driver leaves.
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks.single()
            .onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, null, -60, 0L))
        settle()
        assertTrue("connected, the box has sent no challenge yet", VehicleConnectionHelper.getInstance()!!.isConnected)
        details.get().onBackPressed(); details.pause().stop().destroy() // the driver leaves the details
        settle()
        assertTrue("leaving the details closes the GATT connection", shadowOf(box.gatt).isClosed)
    }

    /** Opens booking details as the booking list does, with a device advertising under the name, and slides to start. */
    private fun slideToStart(bookingId: Int, deviceName: String?): BookingDetailsActivity {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val screen = Robolectric.buildActivity(BookingDetailsActivity::class.java, Intent(app, BookingDetailsActivity::class.java)
            .putExtra(BookingDetailsActivity.ARGUMENT_BOOKING, booking(bookingId))).setup().get()
        settle()
        // With no name, no scan result is fed at all.
        if (deviceName != null) {
            val device = adapter.getRemoteDevice("C0:FF:EE:00:06:99")
            shadowOf(device).setName(deviceName)
            shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
                .onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, null, -60, 0L))
        }
        settle()
        val slider = screen.findViewById<SlideToActView>(R.id.start_booking_slider)
        slider.onSlideToActAnimationEventListener!!.onSlideCompleteAnimationEnded(slider)
        // 620 rounds move the clock 31 s, so whatever the tests check afterwards is the app's
        // state after that much time without an answer.
        settle(31000)
        return screen
    }

    @Test
    fun deviceThatNeverAnswersEndsInTheConnectionError() {
        // No interceptor is set for this device, so nothing builds its services or answers what
        // the app writes.
        slideToStart(612, "CBX-612")
        // The latest dialog must be the showing error with the no-connection text.
        val error = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(error.isShowing)
        assertEquals(app.getString(R.string.common_error_no_connection_to_car_possible_info),
            error.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // No remote open request is sent after the failed Bluetooth start.
        assertTrue(backend.received.none { it.contains("open_car") })
    }

    @Test
    fun unknownDeviceKindFallsBackToTheRemotePath() {
        // Booking 613 is started with no device advertising at all.
        slideToStart(613, null)
        assertTrue("no Bluetooth scan", shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks.isEmpty())
        assertEquals(1, backend.received.count { it.startsWith("POST bookings/613/open_car") })
    }

    /** A Landerel CCore: its GATT layout and the message protocol of ch.landerel.ccorebtlib, played for the app. */
    private class CCore {
        /**
         * %04x puts n into the first group, so uuid(1) is the service and uuid(2) to uuid(6) its
         * characteristics.
         */
        fun uuid(n: Int): UUID = UUID.fromString(String.format("5c2d%04x-4b1e-8f3a-1d0c-cb1e4c414e44", n))
        var locked = true
        /**
         * Byte 20 of each remote-function message, in order, e.g. [1, 2] after an unlock and a
         * lock.
         */
        val functions = mutableListOf<Int>()
        lateinit var gatt: BluetoothGatt

        /** Complete name "CCORE2-0" and the manufacturer data: version, flags, serial, vehicle 611, organisation 10, patch. */
        val advertisement: ByteArray = byteArrayOf(9, 0x09) + "CCORE2-0".toByteArray() +
            byteArrayOf(14, 0xFF.toByte(), 0, 2, 0, 0, 0, 7, 0, 0, 0x02, 0x63, 0, 10, 1)

        fun attach(gatt: BluetoothGatt) {
            this.gatt = gatt
            val service = BluetoothGattService(uuid(1), BluetoothGattService.SERVICE_TYPE_PRIMARY)
            // Characteristics 2 to 4 are readable and hold a single zero byte each; 5 takes the
            // app's writes, and 6 notifies the replies back.
            for (n in 2..4) service.addCharacteristic(BluetoothGattCharacteristic(uuid(n), BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ).apply { value = byteArrayOf(0) })
            service.addCharacteristic(BluetoothGattCharacteristic(uuid(5), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
            val fromCar = BluetoothGattCharacteristic(uuid(6), BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
            fromCar.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
            service.addCharacteristic(fromCar)
            shadowOf(gatt).allowCharacteristicNotification(fromCar)
            shadowOf(gatt).addDiscoverableService(service)
            // The connection report is posted, so it reaches the app on the next idle, after
            // connectGatt has returned the gatt.
            android.os.Handler(Looper.getMainLooper()).post { shadowOf(gatt).gattCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED) }
        }

        /** Answers the last message the app wrote: a remote function (byte 20) and then a vehicle data request. */
        fun answer() {
            val request = shadowOf(gatt).latestWrittenBytes
            // Replies copy bytes 1 to 15 of the request's 16-byte header; byte 0 holds the message
            // type.
            val header = request.copyOf(16)
            val reply = when (request[0].toInt()) {
                // Type 2 is a remote function. Byte 20 is the function: 1 unlocks and any other
                // value locks. The type-3 reply is 1 + 15 + 5 + 14 + 1 = 36 bytes and echoes
                // request bytes 16 to 20.
                2 -> {
                    functions.add(request[20].toInt())
                    locked = request[20].toInt() != 1
                    byteArrayOf(3) + header.copyOfRange(1, 16) + request.copyOfRange(16, 21) + ByteArray(14) + byteArrayOf(0)
                }
                // Type 4 is a data request. Its block is 20 big-endian bytes, starting with the
                // lock byte (1 locked, 2 not) and 55, which the details are expected to show as 55
                // %. The type-5 reply echoes request bytes 16 to 19 and puts the block's length,
                // 20, before the block.
                4 -> {
                    val data = ByteBuffer.allocate(20).put(if (locked) 1 else 2).put(1).put(1).put(55).putFloat(47.37f).putFloat(8.54f).putInt(98765).putInt(0).array()
                    byteArrayOf(5) + header.copyOfRange(1, 16) + request.copyOfRange(16, 20) + ByteBuffer.allocate(4).putInt(data.size).array() + data
                }
                else -> throw AssertionError("unexpected message " + request[0])
            }
            // The reply arrives on characteristic 6, the notifying one.
            shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, gatt.getService(uuid(1)).getCharacteristic(uuid(6)), reply)
        }
    }

    @Test
    fun landerelBookingConnectsUnlocksAndLocksOverItsMessageProtocol() {
        // Clears the static sharedInstance of the library's BluetoothHandler through reflection,
        // so this test starts with no handler left from an earlier test.
        Class.forName("ch.landerel.ccorebtlib.bluetooth.BluetoothHandler").getDeclaredField("sharedInstance").apply { isAccessible = true }.set(null, null)
        val core = CCore()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice("C0:FF:EE:00:06:11")
        shadowOf(device).setGattConnectionInterceptor { core.attach(it) }
        val screen = Robolectric.buildActivity(BookingDetailsActivity::class.java, Intent(app, BookingDetailsActivity::class.java)
            .putExtra(BookingDetailsActivity.ARGUMENT_BOOKING, booking(611))).setup().get()
        settle()
        // ScanRecord.parseFromBytes is not public API, so reflection is used to turn the
        // advertisement into the record the scan result carries.
        val record = android.bluetooth.le.ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java).invoke(null, core.advertisement)
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
            .onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, record as android.bluetooth.le.ScanRecord, -60, 0L))
        settle()
        core.answer() // the state request that follows a ready session
        settle()
        val helper = VehicleConnectionHelper.getInstance()!!
        assertTrue(helper.isConnected)
        assertTrue("the fuel level the CCore reports shows", texts(screen.window.decorView).contains("55 %"))

        val slider = screen.findViewById<SlideToActView>(R.id.start_booking_slider)
        slider.onSlideToActAnimationEventListener!!.onSlideCompleteAnimationEnded(slider)
        // After the slide come two exchanges: the remote function is answered, then the data
        // request that follows it, each after an idle so the app has written it.
        looper.idle()
        core.answer(); looper.idle(); core.answer()
        settle()
        assertEquals(listOf(1), core.functions)
        assertEquals(EnumLockState.UNLOCKED, helper.carState.centralLock)
        settle(3000) // the replay state waits 2 s
        repeat(50) { if (backend.received.none { it.startsWith("POST cars/611/replay_state") }) settle(100) }
        assertTrue(backend.received.any { it.startsWith("POST cars/611/replay_state") })

        // closeCar locks through the helper, and the same function-then-data exchange follows.
        helper.closeCar(screen, false)
        looper.idle(); core.answer(); looper.idle(); core.answer()
        settle()
        assertEquals(listOf(1, 2), core.functions)
        assertEquals(EnumLockState.LOCKED, helper.carState.centralLock)
    }

    /** An AXA lock: one GATT service, status frames (0, -63, lockable, locked) and commands carrying its secret, played for the app. */
    private class AxaLock(val secret: String) {
        fun uuid(n: Int): UUID = UUID.fromString(String.format("4a7f%04x-91c2-4d3e-8b5a-2f6e0c1d9b70", n))
        /**
         * A status frame: bytes 0 and -63, then the lockable and locked flags.
         */
        fun frame(lockable: Int, locked: Int) = byteArrayOf(0, -63, lockable.toByte(), locked.toByte())
        /**
         * Turns hex pairs into bytes, e.g. "3F" into 63.
         */
        fun hex(s: String) = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        val commands = mutableListOf<String>()
        lateinit var gatt: BluetoothGatt

        fun attach(gatt: BluetoothGatt) {
            this.gatt = gatt
            val service = BluetoothGattService(uuid(0), BluetoothGattService.SERVICE_TYPE_PRIMARY)
            service.addCharacteristic(BluetoothGattCharacteristic(uuid(1), BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE).apply { value = frame(0, 1) })
            val status = BluetoothGattCharacteristic(uuid(2), BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
            status.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
            service.addCharacteristic(status)
            service.addCharacteristic(BluetoothGattCharacteristic(uuid(3), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
            shadowOf(gatt).allowCharacteristicNotification(status)
            shadowOf(gatt).addDiscoverableService(service)
            android.os.Handler(Looper.getMainLooper()).post { shadowOf(gatt).gattCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED) }
        }

        fun report(lockable: Int, locked: Int) =
            shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, gatt.getService(uuid(0)).getCharacteristic(uuid(2)), frame(lockable, locked))

        /** Takes the last command the app wrote, if it carries the secret: unlock opens the bolt, lockable lets it be pushed shut. */
        fun answer() {
            val written = shadowOf(gatt).latestWrittenBytes
            when {
                // Only the exact bytes 3FD100 or 3FD101 followed by this lock's secret are
                // accepted. Unlock reports (0, 0) and lockable reports (1, 0); the locked state
                // itself waits for a report(0, 1).
                written.contentEquals(hex("3FD100$secret")) -> { commands.add("unlock"); report(0, 0) }
                written.contentEquals(hex("3FD101$secret")) -> { commands.add("lockable"); report(1, 0) }
                else -> throw AssertionError("not a command with this lock's secret")
            }
        }
    }

    @Test
    fun axaBookingConnectsUnlocksAndEndsByLockingWithItsSecret() {
        val lock = AxaLock("5A4B3C2D1E0F11223344556677889900")
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice("C0:FF:EE:00:06:14")
        shadowOf(device).setGattConnectionInterceptor { lock.attach(it) }
        val screen = Robolectric.buildActivity(BookingDetailsActivity::class.java, Intent(app, BookingDetailsActivity::class.java)
            .putExtra(BookingDetailsActivity.ARGUMENT_BOOKING, booking(614))).setup().get()
        settle()
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
            .onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, null, -60, 0L))
        settle()
        val helper = VehicleConnectionHelper.getInstance()!!
        assertTrue(helper.isConnected)
        // Before any command the helper reports LOCKED, matching the frame(0, 1) the readable
        // characteristic starts with.
        assertEquals(VehicleConnectionHelper.BikeLockState.LOCKED, helper.bikeLockState)

        val slider = screen.findViewById<SlideToActView>(R.id.start_booking_slider)
        slider.onSlideToActAnimationEventListener!!.onSlideCompleteAnimationEnded(slider)
        lock.answer()
        settle()
        assertEquals(listOf("unlock"), lock.commands)
        assertTrue(texts(screen.window.decorView).contains(app.getString(R.string.booking_connection_log_overlay_vehicle_unlocked_title)))
        assertTrue("started over Bluetooth, not remotely", backend.received.none { it.contains("open_car") })

        endOverBluetooth(screen, 614) { lock.answer(); lock.report(0, 1) } // the rider pushes the bolt shut
        assertEquals(listOf("unlock", "lockable"), lock.commands)
        assertEquals(VehicleConnectionHelper.BikeLockState.LOCKED, helper.bikeLockState)
    }

    @Test
    fun freeFloatingRentalOfAPhoneLockedBikeEndsFromTheDashboardByLocking() {
        val lock = AxaLock("0A1B2C3D4E5F60718293A4B5C6D7E8F9")
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice("C0:FF:EE:00:09:08")
        shadowOf(device).setGattConnectionInterceptor { lock.attach(it) }
        signInAs("rider@example.com") // rides bike 908 of the free-floating team 30
        FreeFloatingTest.hereInVienna(app)
        selectTeam(30)
        Robolectric.buildActivity(RoutingActivity::class.java).setup()
        val dashboard = Robolectric.buildActivity(FreeFloatingDashboardActivity::class.java, nextStarted()).setup().get()
        val sheet = dashboard.findViewById<View>(R.id.selected_vehicle_bottom_sheet)
        val primary = sheet.findViewById<TextView>(R.id.primary_action_button)
        // The sheet's primary button becomes the finish-rental button once the rider's running
        // rental is known, so waiting on it shows the dashboard has loaded the rental.
        FreeFloatingTest.waitFor { primary.isShown && primary.text.toString() == app.getString(R.string.vehicle_bottom_sheet_finish_rental_button_title) }
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
            .onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, null, -60, 0L))
        settle()
        assertTrue(VehicleConnectionHelper.getInstance()!!.isConnected)

        // Finishing from the sheet queues the end screen directly, with no booking details in
        // between.
        tap(primary)
        val endIntent = nextStarted()
        val end = Robolectric.buildActivity(EndBookingActivity::class.java, endIntent).setup().get()
        tap(end.findViewById(R.id.end_booking_button))
        lock.answer(); lock.report(0, 1) // the rider pushes the bolt shut
        // Waits up to 100 rounds of 100 ms for the end screen to finish after the bolt is reported
        // shut.
        repeat(100) { if (!end.isFinishing) settle(100) }
        assertEquals(listOf("lockable"), lock.commands)
        assertEquals(22, shadowOf(end).resultCode)
        // The backend must have logged close_car for booking 909 and must report the booking
        // FINISHED.
        assertTrue(backend.received.any { it.startsWith("POST bookings/909/close_car") })
        assertEquals(EnumBookingState.FINISHED, booking(909).state)
        assertTrue("its details name it a bike", CarHelper.isElectricBike(booking(909).car))
    }
}
