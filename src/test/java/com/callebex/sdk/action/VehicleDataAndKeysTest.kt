/*
 * Feeds raw synthesis and GPS frames to a VehicleSynthesisHandler and checks the
 * VehicleDataConverter result. It also saves keys and virtual keys with ActiveAndroid and checks
 * what KeyFinder and VirtualKeyFinder return. The handler collects each part and reports one
 * finished synthesis through onSynthesisReady, or a BleError through onError. The two lists record
 * these callbacks for the asserts.
 */
package com.callebex.sdk.action

import com.activeandroid.ActiveAndroid
import com.callebex.sdk.core.converter.VehicleDataConverter
import com.callebex.sdk.database.Key
import com.callebex.sdk.database.VehicleSynthesis
import com.callebex.sdk.database.VirtualKey
import com.callebex.sdk.database.dao.KeyFinder
import com.callebex.sdk.database.finder.VirtualKeyFinder
import com.callebex.sdk.service.ble.enumerator.BleError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.ByteBuffer
import java.util.Date

/** The key SDK: synthesis bytes read from the vehicle into vehicle data, and stored keys found as the service looks them up. */
@RunWith(RobolectricTestRunner::class)
class VehicleDataAndKeysTest {
    private val ready = mutableListOf<VehicleSynthesis>()
    private val errors = mutableListOf<BleError>()
    /**
     * The test handler only records: each finished synthesis goes to ready and each error goes to
     * errors.
     */
    private val read = object : VehicleSynthesisHandler(Key()) {
        override fun onSynthesisReady(vehicleSynthesis: VehicleSynthesis) { ready += vehicleSynthesis }
        override fun onError(error: BleError) { errors += error }
    }

    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    // 1600000000 s, 123456 km, 75 %, flags engine + lamp + locked, 12.34 V, DTC 258, energy type 1, units
    private val firstPart = bytes(0x5F, 0x5E, 0x10, 0x00, 0x00, 0x01, 0xE2, 0x40, 0x4B, 0x15, 0x04, 0xD2, 0x01, 0x02, 0x01, 0x21)
    /**
     * ByteBuffer writes big-endian: latitude and longitude as Ints in millionths of a degree
     * (48137154 → 48.137154), then the accuracy as a Short.
     */
    private val gps = ByteBuffer.allocate(10).putInt(48_137_154).putInt(-11_575_382).putShort(12).array()

    @Test
    fun synthesisBytesBecomeVehicleData() {
        // The byte appended after the 16 bytes decides whether a second part follows. With 1 the
        // handler waits, and with 0 (in the next test) it finishes once GPS has arrived.
        read.handleSynthesisData(firstPart + 1)
        read.handleGpsData(gps)
        assertTrue("waits for the second part", ready.isEmpty())
        // fuel 50 %, odometer 100000, range 500 km, consumption, average, types; trailing flag 0
        read.handleSynthesisData(bytes(0x32, 0x00, 0x01, 0x86, 0xA0, 0x01, 0xF4, 0x00, 0x41, 0x00, 0x37, 0x06, 0x00))

        // single() also proves that exactly one synthesis was reported for the two parts plus GPS.
        val data = VehicleDataConverter.convertSynthesis(ready.single())
        assertEquals(Date(1_600_000_000_000L), data.date)
        assertEquals(123456L, data.mileage)
        assertEquals(75, data.energy)
        assertEquals(1, data.energyType)
        assertTrue(data.engineRunning)
        // The loader flag is not among the set flags, so it reads false.
        assertFalse(data.connectedToLoader)
        assertTrue(data.malfunctionIndicatorLamp)
        assertEquals(12.34f, data.batteryVoltage, 0.001f)
        assertEquals(258, data.activeDtcErrorCode)
        assertEquals(50, data.fuelLevel)
        assertEquals(100000L, data.odometer)
        assertEquals(500, data.range)
        assertEquals(48.137154f, data.latitude!!, 1e-5f)
        assertEquals(-11.575382f, data.longitude!!, 1e-5f)
        assertEquals(12f, data.accuracy!!, 0f)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun singlePartIsReadyAfterGpsAndBadLengthIsRefused() {
        // Byte 8 set to 0xFF makes the energy −1. Because no second part follows, the fuel level
        // and odometer stay null and the range stays 0.
        read.handleSynthesisData(firstPart.copyOf().also { it[8] = 0xFF.toByte() } + 0)
        read.handleGpsData(gps)
        val data = VehicleDataConverter.convertSynthesis(ready.single())
        assertTrue(errors.isEmpty())
        assertEquals(123456L, data.mileage)
        assertEquals(-1, data.energy)
        assertNull(data.fuelLevel)
        assertNull(data.odometer)
        assertEquals(0, data.range)

        // This is a fresh handler that reports into the same two lists, so the size checks below
        // include the synthesis from above.
        val short = object : VehicleSynthesisHandler(Key()) {
            override fun onSynthesisReady(vehicleSynthesis: VehicleSynthesis) { ready += vehicleSynthesis }
            override fun onError(error: BleError) { errors += error }
        }
        // Fifteen bytes plus the flag is one byte short of a first part. This gives exactly
        // BleError.UNKNOWN, and nothing new is added to ready.
        short.handleSynthesisData(firstPart.copyOf(15) + 0)
        assertEquals(listOf(BleError.UNKNOWN), errors)
        assertEquals(1, ready.size)
    }

    /**
     * save() writes through ActiveAndroid, so this helper works only after the initialize call in
     * the test.
     */
    private fun key(otaId: Long, extId: String, enabled: Boolean, used: Boolean) = Key().apply {
        this.otaId = otaId; this.extId = extId; isEnabled = enabled; setUsed(used); save()
    }

    @Test
    fun storedKeysAreFoundAsTheServiceLooksThemUp() {
        // ActiveAndroid must be initialized on the Robolectric application before any model is
        // saved.
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication(), false)
        val first = key(1, "ext-1", enabled = true, used = false)
        val second = key(2, "ext-2", enabled = false, used = true)
        VirtualKey(second, "A1", true).save()
        val token = VirtualKey(second, "B2", false).apply { save() }
        VirtualKey(second, "C3", false).save()
        VirtualKey(first, "D4", false).save()

        // find(2L) matches the key created with otaId 2, while an id no key has and a null id both
        // give null.
        assertEquals(second.id, KeyFinder.find(2L).id)
        assertNull(KeyFinder.find(3L))
        assertNull(KeyFinder.find(null))
        // findUsedKey ignores the enabled flag, whereas findEnabledUsedKey needs both flags. The
        // change is seen only after the key is saved again.
        assertEquals(second.id, KeyFinder.findUsedKey().id)
        assertNull("the used key is disabled", KeyFinder.findEnabledUsedKey())
        second.isEnabled = true
        second.save()
        assertEquals(second.id, KeyFinder.findEnabledUsedKey().id)

        // With a null id the ext id "ext-1" is used. When an id is given it decides the result,
        // even though the ext id belongs to the first key.
        assertEquals(first.id, VirtualKeyFinder.findKey(null, "ext-1").id)
        assertEquals(second.id, VirtualKeyFinder.findKey(2L, "ext-1").id)
        // find(key, false) returns the entry created with true. find(key, true) returns the
        // earliest remaining entry created with false, so after B2 is deleted, C3 is returned.
        assertEquals("A1", VirtualKeyFinder.find(second, false).data)
        assertEquals("B2", VirtualKeyFinder.find(second, true).data)
        token.delete()
        assertEquals("C3", VirtualKeyFinder.find(second, true).data)
        assertNull("no main key", VirtualKeyFinder.find(first, false))
        // A key that was never saved has no entries, so null is returned.
        assertNull("an unsaved key has none", VirtualKeyFinder.find(Key(), true))
    }
}
