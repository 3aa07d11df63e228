/*
 * Hosts a DamageProtocolFragment in the modal container. The fragment is built from a damage
 * protocol and a booking read as Parcelable extras, and the activity passes itself as the
 * fragment's listener. When the fragment reports that no new damage was clicked, the activity
 * closes.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.DamageProtocolFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamageProtocol

/**
 * This class prepares the arguments for the [DamageProtocolFragment].
 */
class DamageProtocolActivity: RoundEdgeModalBluetoothConnectionAwareActivity(), DamageProtocolFragment.DamageProtocolListener {

    companion object {
        const val ARGUMENT_DAMAGE_PROTOCOL = "ARGUMENT_DAMAGE_PROTOCOL"
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val damageProtocol = intent.getParcelableExtra<DamageProtocol>(ARGUMENT_DAMAGE_PROTOCOL)
        val booking = intent.getParcelableExtra<Booking>(ARGUMENT_BOOKING)

        setAccentColorMode()

        // Either extra may be null if the caller left it out; passing this is what lets
        // onNoNewDamageClicked be called.
        val damageProtocolFragment = DamageProtocolFragment.newInstance(damageProtocol, booking, this)
        supportFragmentManager.beginTransaction().replace(R.id.container_frame, damageProtocolFragment).commit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "damage_protocol")
    }

    override fun onNoNewDamageClicked() {
        closeActivity()
    }

}
