package de.torralix.fleetbutler.activities

import android.os.Bundle
import com.google.android.libraries.places.api.model.Place
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.CarpoolJoinRequestFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper

/**
 * Hosts CarpoolJoinRequestFragment under a fixed title. It passes along the carpool id and the
 * Places pickup location taken from the launching intent.
 */
class CarpoolJoinRequestActivity : RoundEdgeModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Set title
        val title = getString(R.string.carpool_join_request_title)
        setModalTitle(title)

        //Get carpool id from intent
        val carpoolId = intent.getStringExtra(ARGUMENT_CARPOOL_ID)
        //get pickup location from intent
        val pickupLocation = intent.getParcelableExtra<Place>(ARGUMENT_PICKUP_LOCATION)

        //Load fragment for the carpool join request actions
        val listFrag = CarpoolJoinRequestFragment.newInstance(carpoolId, pickupLocation)
        // Both extras may be null when the caller omits them; they are forwarded without checks.
        supportFragmentManager.beginTransaction().replace(R.id.container_frame, listFrag).commit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "carpool_join_request")
    }

    companion object {
        const val ARGUMENT_CARPOOL_ID = "ARGUMENT_CARPOOL_ID"
        const val ARGUMENT_PICKUP_LOCATION = "ARGUMENT_PICKUP_LOCATION"
    }
}
