/*
 * Connects a GattCallback to a Robolectric Bluetooth device and pushes characteristic frames into
 * it. It then checks the Status and Card values it reports through onStatusUpdate and
 * onCardUpdate. State bytes map 1 to OFF/CLOSED/LOCKED and 2 to ON/OPEN/UNLOCKED, while 0 and
 * other values map to UNKNOWN. Short frames, a 0xFFFF range and an unknown characteristic must not
 * produce a report.
 */
package de.alrilor.devices.ble.cloudboxx

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.content.Context
import de.alrilor.devices.ble.cloudboxx.states.Card
import de.alrilor.devices.ble.cloudboxx.states.ClosedOpen
import de.alrilor.devices.ble.cloudboxx.states.LockedUnlocked
import de.alrilor.devices.ble.cloudboxx.states.OffOn
import de.alrilor.devices.ble.cloudboxx.states.OutIn
import de.alrilor.devices.ble.cloudboxx.states.Status
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

/** The CloudBoxx notifications: state bytes of the status and card frames, and short or unknown frames. */
@RunWith(RobolectricTestRunner::class)
class StatusNotificationTest {
    private val statuses = mutableListOf<Status>()
    private val cards = mutableListOf<List<Card>>()
    /**
     * This subclass only records: each status is added to statuses and each card update is added
     * to cards as a list.
     */
    private val box = object : GattCallback("AAEC", "AwQF") {
        override fun onStatusUpdate(status: Status) { statuses += status }
        override fun onCardUpdate(vararg cards: Card) { this@StatusNotificationTest.cards += cards.toList() }
    }
    private lateinit var gatt: BluetoothGatt

    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    /**
     * The characteristic is created with no properties or permissions, and the value is passed
     * directly to the three-argument onCharacteristicChanged.
     */
    private fun notify(uuid: UUID, value: ByteArray) = box.onCharacteristicChanged(gatt, BluetoothGattCharacteristic(uuid, 0, 0), value)

    @Before
    fun connect() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric's Bluetooth adapter hands out a device for any valid address.
        val device = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.getRemoteDevice("00:11:22:AA:BB:CC")
        gatt = device.connectGatt(app, false, box)
        // Services are reported as discovered before any frame is sent.
        box.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS)
    }

    @Test
    fun stateBytesDecodeToStates() {
        // ignition, last lock command, immobilizer, doors, windows, lights, handbrake, lock (CAN),
        // voltage 124 (LE, tenths), charge, quick charge, adapter, range 300 (LE)
        notify(UUIDS.STATUS_1, bytes(0x02, 0x01, 0x01, 0x02, 0x01, 0x01, 0x02, 0x02, 0x7C, 0x00, 0x00, 0x05, 0x02, 0x2C, 0x01))
        // The voltage 0x007C = 124 tenths gives 12.4 V, and the range 0x012C = 300. Both charge
        // bytes, 0x00 and 0x05, fall outside 1–2 and read UNKNOWN.
        val s = statuses.single()
        assertEquals(OffOn.ON, s.ignition)
        assertEquals(LockedUnlocked.LOCKED, s.central_lock_last_command)
        assertEquals(LockedUnlocked.LOCKED, s.immobilizer)
        assertEquals(ClosedOpen.OPEN, s.doors)
        assertEquals(ClosedOpen.CLOSED, s.windows)
        assertEquals(OffOn.OFF, s.lights)
        assertEquals(LockedUnlocked.UNLOCKED, s.handbrake)
        assertEquals(LockedUnlocked.UNLOCKED, s.central_lock_can)
        assertEquals(12.4f, s.boardVoltage!!, 0.001f)
        assertEquals(OffOn.UNKNOWN, s.charge)
        assertEquals(OffOn.UNKNOWN, s.quickCharge)
        assertEquals(OutIn.IN, s.chargeAdapter)
        assertEquals(300, s.cruisingRange)

        // In a card frame each byte is one card: 1 is OUT, 2 is IN and 0 is NOT_AVAILABLE.
        notify(UUIDS.CARD_MONITORING, bytes(0x01, 0x02, 0x00))
        assertArrayEquals(arrayOf(Card.OUT, Card.IN, Card.NOT_AVAILABLE), cards.single().toTypedArray())
    }

    @Test
    fun shortOrUnknownFramesAreHandled() {
        // In this 13-byte frame the doors byte 0x01 reads CLOSED and the CAN lock byte 0x00 reads
        // UNKNOWN.
        val states = bytes(0x01, 0x02, 0x00, 0x01, 0x02, 0x02, 0x01, 0x00, 0x7C, 0x00, 0x01, 0x02, 0x01)
        notify(UUIDS.STATUS_1, states)
        assertNull("no range in a 13-byte frame", statuses.last().cruisingRange)
        assertEquals(ClosedOpen.CLOSED, statuses.last().doors)
        assertEquals(LockedUnlocked.UNKNOWN, statuses.last().central_lock_can)
        notify(UUIDS.STATUS_1, states + bytes(0xFF, 0xFF))
        assertNull("0xFFFF is no range", statuses.last().cruisingRange)
        val last = statuses.last()

        // A 12-byte status frame and a 2-byte card frame may throw. Either way, neither may add a
        // report, as the counts below check.
        runCatching { notify(UUIDS.STATUS_1, states.copyOf(12)) }
        runCatching { notify(UUIDS.CARD_MONITORING, bytes(0x01, 0x02)) }
        // A frame on a characteristic the callback does not know is ignored.
        notify(UUID.randomUUID(), states)
        assertEquals(2, statuses.size)
        assertEquals(0, cards.size)

        box.requestCurrentStatus()
        // After the request the last status is still the same object, and still no card update has
        // arrived.
        assertSame("the last good status is kept", last, statuses.last())
        assertEquals(0, cards.size)
    }
}
