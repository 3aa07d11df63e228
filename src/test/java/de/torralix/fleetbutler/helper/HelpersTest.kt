/*
 * Checks app helpers by their results under Robolectric: TeamHelper's flags for a team selected on
 * the Api singleton, PrintHelper's texts under the German locale, CalendarHelper's end-time
 * rounding and ranges, and how return steps and lock states are converted. The tests change two
 * JVM-wide states, the default Locale and the selected team, and reset() restores both after each
 * test.
 */
package de.torralix.fleetbutler.helper

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.VehicleConnectionHelper.BikeLockState
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Currency
import de.torralix.fleetbutler_sdk.models.EnumDefaultBookingMode
import de.torralix.fleetbutler_sdk.models.EnumLockState
import de.torralix.fleetbutler_sdk.models.EnumReturnRequirementKind
import de.torralix.fleetbutler_sdk.models.EnumSharingSchema
import de.torralix.fleetbutler_sdk.models.FeatureSet
import de.torralix.fleetbutler_sdk.models.MissingReturnRequirement
import de.torralix.fleetbutler_sdk.models.Pricing
import de.torralix.fleetbutler_sdk.models.Team
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** The rules the screens rest on: team feature flags, display formats, booking time rules, missing return steps. */
@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read when JUnit creates the instance, before the test body runs, so reset() can restore the
     * default that Locale.setDefault replaces for the whole JVM.
     */
    private val locale = Locale.getDefault()

    @After
    fun reset() {
        Locale.setDefault(locale)
        // The Api instance outlives a test, so without this one test's features would still answer
        // TeamHelper in the next.
        Api.getInstance().setSelectedTeam(app, null)
    }

    private fun select(features: FeatureSet?) = Api.getInstance().setSelectedTeam(app, Team().apply { id = 7; this.features = features })

    private fun at(hour: Int, minute: Int, second: Int = 0): Calendar =
        Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin")).apply { clear(); set(2024, Calendar.DECEMBER, 24, hour, minute, second) }

    @Test
    fun teamFlagsFollowTheSelectedTeamsFeatures() {
        select(FeatureSet().apply {
            sharingSchema = EnumSharingSchema.FREE_FLOATING; privateBookings = true; commercialBookings = false
            carpooling = true; carpoolingEnrolled = true; invoicesUrl = " "
        })
        assertTrue(TeamHelper.featureFreeFloating())
        assertTrue(TeamHelper.onlyPrivateBookingsPossible())
        assertTrue(TeamHelper.isDefaultModePrivate())
        assertTrue(TeamHelper.isUserEnrolledForCarpooling())
        assertFalse(TeamHelper.featureCommercialBookings())
        // An invoices URL of a single blank is expected to come back as null.
        assertNull(TeamHelper.getInvoicesUrl())

        select(FeatureSet().apply {
            sharingSchema = EnumSharingSchema.STATION_BASED; privateBookings = true; commercialBookings = true
            defaultBookingMode = EnumDefaultBookingMode.COMMERCIAL; carpooling = false; carpoolingEnrolled = true
        })
        assertFalse(TeamHelper.featureFreeFloating())
        assertFalse(TeamHelper.onlyPrivateBookingsPossible())
        assertFalse(TeamHelper.isDefaultModePrivate())
        // With carpooling off, being enrolled is not enough.
        assertFalse(TeamHelper.isUserEnrolledForCarpooling())

        select(null)
        assertFalse(TeamHelper.featurePrivateBookings())
        assertFalse(TeamHelper.featureStationBasedMap())
        assertFalse(TeamHelper.isDefaultModePrivate())
    }

    @Test
    fun pricesAndDatesAreFormattedForTheLocale() {
        Locale.setDefault(Locale.GERMANY)
        val perKm = Currency().apply { cents = 30; formatted = "0,30 €" }
        // 100 km with 20 to charge reads as 80 km included (100 − 20). With km equal to
        // kmToCharge, nothing is included and only the price remains.
        assertEquals("80 km incl., 0,30 € per km", PrintHelper.getPricingKmInfoString(app, Pricing().apply { km = 100; kmToCharge = 20; toPayPerKm = perKm }))
        assertEquals("0,30 € per km", PrintHelper.getPricingKmInfoString(app, Pricing().apply { km = 20; kmToCharge = 20; toPayPerKm = perKm }))
        assertEquals(app.getString(R.string.pricing_unlimited_km), PrintHelper.getPricingKmInfoStringShort(app, Pricing().apply { km = 100 }))
        // 12345.6 rounds to 12346, grouped with a dot as the German locale does.
        assertEquals("12.346 km", PrintHelper.mileage(app, 12345.6f))

        assertEquals("24.12.2024", PrintHelper.getDateString(at(14, 30)))
        assertEquals("14:30", PrintHelper.getTimeString(at(14, 30)))
        val until = at(14, 30).apply { add(Calendar.DAY_OF_MONTH, 2); add(Calendar.HOUR_OF_DAY, 1); add(Calendar.MINUTE, 5) }
        assertEquals("2 days 1 hour 5 minutes", PrintHelper.getTimeDifferenceString(app, at(14, 30), until))
        // Zero units are left out, and 1 takes the singular.
        assertEquals("1 minute", PrintHelper.getTimeDifferenceString(app, at(14, 30), at(14, 31)))
    }

    @Test
    fun bookingEndIsRoundedUpToAQuarterHourAndRangesIncludeTheirEnds() {
        // Minutes since midnight, so 12 * 60 + 15 means 12:15.
        fun until(from: Calendar) = CalendarHelper.getSuitableRecommendedCarAvailableUntil(from).let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
        // The cases fit two hours after the start rounded up to a quarter hour: 10:05 gives 12:05
        // and then 12:15, 10:00 stays 12:00, and 30 extra seconds already round up.
        assertEquals(12 * 60 + 15, until(at(10, 5)))
        assertEquals(12 * 60, until(at(10, 0)))
        assertEquals(12 * 60 + 15, until(at(10, 0, 30)))
        assertEquals(12 * 60 + 15, until(at(10, 15)))

        // Both ends count as inside. One minute past the end does not, and a null start gives
        // false.
        assertTrue(CalendarHelper.isWithinRange(at(10, 0), at(10, 0), at(12, 0)))
        assertTrue(CalendarHelper.isWithinRange(at(12, 0), at(10, 0), at(12, 0)))
        assertFalse(CalendarHelper.isWithinRange(at(12, 1), at(10, 0), at(12, 0)))
        assertFalse(CalendarHelper.isWithinRange(at(11, 0), null, at(12, 0)))
        // Second time minus first: 10:30 − 12:00 = −90.
        assertEquals(-90L, CalendarHelper.getDifferenceInMinutes(at(12, 0), at(10, 30)))
    }

    @Test
    fun missingReturnStepsAreSentWithTheirKindAndValue() {
        val fuel = ReturnRequirementsHelper.ReturnStep().apply { type = EnumReturnRequirementKind.MIN_FUEL_LEVEL; value = "20" }
        val sent = BookingHelper.getMissingRequirementsStringArray(arrayListOf(fuel, null))!!
        // A null step keeps its slot as null, and a null list gives null.
        assertEquals(2, sent.size)
        val requirement = MissingReturnRequirement.fromJSON(sent[0])
        // The entry is JSON with the kind's snake-case name and the step's value.
        assertEquals("min_fuel_level", requirement.name)
        assertEquals("20", requirement.actualValue)
        assertNull(sent[1])
        assertNull(BookingHelper.getMissingRequirementsStringArray(null))

        // A canceled open leaves the lock locked, and a canceled close leaves it unlocked.
        assertEquals(EnumLockState.LOCKED, ReturnRequirementsHelper.getLockStateFromBikeLockState(BikeLockState.CANCELED_OPEN_DUE_TO_BLOCKED_BOLT))
        assertEquals(EnumLockState.UNLOCKED, ReturnRequirementsHelper.getLockStateFromBikeLockState(BikeLockState.CANCELED_CLOSE_DUE_TO_MOVEMENT))
        assertEquals(EnumLockState.UNKNOWN, ReturnRequirementsHelper.getLockStateFromBikeLockState(null))
    }
}
