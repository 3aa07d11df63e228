/*
 * Gives subclasses a vehicle connection helper chosen by the booking extra of the launching
 * intent.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.os.Parcelable
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler_sdk.models.Booking

/**
 * Base of the screens that talk to the one vehicle of a booking through its connection helper
 * (held and listened to by [BluetoothConnectionAwareActivity]). The helper of the booking passed as
 * ARGUMENT_BOOKING is picked up in onCreate, so a subclass can read it in its own onCreate; the
 * helper in use for that booking, with its connection, is kept.
 */
abstract class FleetButlerSingleVehicleConnectionActivity : BluetoothConnectionAwareActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (intent.getParcelableExtra<Parcelable>("ARGUMENT_BOOKING") as? Booking)?.let {
            mVehicleConnectionHelper = VehicleConnectionHelper.getInstance(this, it)
        }
    }
}
