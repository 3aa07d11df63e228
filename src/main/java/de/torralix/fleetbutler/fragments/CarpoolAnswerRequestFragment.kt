/*
 * Shows accept and decline buttons for a carpool membership request and sends the chosen role to
 * the server. newInstance stores the carpool and the passenger in the arguments. onCreateView
 * reads them back and picks the role an acceptance will grant. answer posts the update through the
 * SDK while the hosting RoundEdgeModalActivity shows a progress overlay, and it finishes that
 * activity on success.
 */
package de.torralix.fleetbutler.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.RoundEdgeModalActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Carpool
import de.torralix.fleetbutler_sdk.models.CarpoolUser
import de.torralix.fleetbutler_sdk.models.EnumCarpoolUserRole

/**
 * Accepts or rejects a passenger's pending request to join a carpool; a request for one trip is
 * accepted for that trip only. The screen closes with RESULT_OK once the answer is saved.
 */
class CarpoolAnswerRequestFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_carpool_answer_request, container, false)
        val carpool = arguments?.getParcelable<Carpool>(ARGUMENT_CARPOOL)
        val passenger = arguments?.getParcelable<CarpoolUser>(ARGUMENT_CARPOOL_USER)
        // The accepted role mirrors the request: PENDING_SINGLE_TRIP becomes MEMBER_SINGLE_TRIP,
        // and any other or missing role becomes MEMBER.
        val acceptedRole = if (passenger?.userRole == EnumCarpoolUserRole.PENDING_SINGLE_TRIP)
            EnumCarpoolUserRole.MEMBER_SINGLE_TRIP else EnumCarpoolUserRole.MEMBER
        root.findViewById<View>(R.id.accept).setOnClickListener { answer(carpool, passenger, acceptedRole) }
        root.findViewById<View>(R.id.decline).setOnClickListener { answer(carpool, passenger, EnumCarpoolUserRole.REJECTED) }
        return root
    }

    private fun answer(carpool: Carpool?, passenger: CarpoolUser?, role: EnumCarpoolUserRole) {
        // A tap does nothing when the host is not a RoundEdgeModalActivity or either id is
        // missing. In that case no progress is shown and no request is sent.
        val activity = activity as? RoundEdgeModalActivity ?: return
        val carpoolId = carpool?.id ?: return
        val userId = passenger?.id ?: return
        activity.showGlobalProgress()
        val params = Api.ParamsForUpdateCarpoolMembershipBuilder().setRole(role)
        Api.getInstance().updateCarpoolMembership(activity, carpoolId.toString(), userId.toString(), params,
            object : BasicCallback<CarpoolUser>(activity) {
                override fun success(response: CarpoolUser) {
                    super.success(response)
                    // RESULT_OK is set before finishing, so the opener receives it. When success
                    // is not called, the activity stays open.
                    activity.setResult(Activity.RESULT_OK)
                    activity.finishActivity()
                }

                // The overlay shown before the call is dismissed here, in finished rather than in
                // success.
                override fun finished() {
                    super.finished()
                    activity.dismissGlobalProgress()
                }
            })
    }

    companion object {
        private const val ARGUMENT_CARPOOL = "ARGUMENT_CARPOOL"
        private const val ARGUMENT_CARPOOL_USER = "ARGUMENT_CARPOOL_USER"

        fun newInstance(carpool: Carpool?, passenger: CarpoolUser?): CarpoolAnswerRequestFragment {
            val fragment = CarpoolAnswerRequestFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARGUMENT_CARPOOL, carpool)
                putParcelable(ARGUMENT_CARPOOL_USER, passenger)
            }
            return fragment
        }
    }
}
