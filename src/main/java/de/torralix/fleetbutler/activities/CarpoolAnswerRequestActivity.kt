/*
 * Hosts the screen for answering a passenger's carpool request. It reads the Carpool and
 * CarpoolUser extras and titles the modal with the passenger's name. The subtitle depends on
 * whether the request is for a single trip. It then shows CarpoolAnswerRequestFragment with both
 * objects.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.CarpoolAnswerRequestFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.Carpool
import de.torralix.fleetbutler_sdk.models.CarpoolUser
import de.torralix.fleetbutler_sdk.models.EnumCarpoolUserRole

class CarpoolAnswerRequestActivity : RoundEdgeModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val carpool = intent.getParcelableExtra<Carpool>(ARGUMENT_CARPOOL)
        val passenger = intent.getParcelableExtra<CarpoolUser>(ARGUMENT_CARPOOL_USER)

        // A missing passenger or name leaves the title empty.
        setModalTitle(passenger?.name ?: "")
        // Any other role, including a null passenger, gets the general pending-passenger label.
        val subTitle = if (passenger?.userRole == EnumCarpoolUserRole.PENDING_SINGLE_TRIP) {
            getString(R.string.carpool_details_pending_onetime_trip_passenger_info_label)
        } else {
            getString(R.string.carpool_details_pending_passenger_info_label)
        }
        setModalSubtitle(subTitle, true)

        // Both extras may be null and are passed to the fragment unchanged.
        val contactFrag = CarpoolAnswerRequestFragment.newInstance(carpool, passenger)
        supportFragmentManager.beginTransaction().replace(R.id.container_frame, contactFrag)
            .commit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "carpool_answer_request")
    }

    companion object {
        const val ARGUMENT_CARPOOL = "ARGUMENT_CARPOOL"
        const val ARGUMENT_CARPOOL_USER = "ARGUMENT_CARPOOL_USER"
    }
}
