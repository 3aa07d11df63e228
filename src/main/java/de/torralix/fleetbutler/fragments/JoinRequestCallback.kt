/*
 * Callback for a carpool join request sent from CarpoolJoinRequestActivity. success sets RESULT_OK
 * and closes the screen, and finished dismisses the activity's global progress. The activity is
 * nullable, so without one both steps are skipped.
 */
package de.torralix.fleetbutler.fragments

import android.app.Activity
import android.content.Context
import de.torralix.fleetbutler.activities.CarpoolJoinRequestActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.models.CarpoolUser

/**
 * Once the join request is sent, closes the request screen with RESULT_OK; a failure is shown by
 * BasicCallback and keeps the screen open.
 */
class JoinRequestCallback(
    private val activity: CarpoolJoinRequestActivity?,
    context: Context
) : BasicCallback<CarpoolUser>(context) {

    override fun success(response: CarpoolUser) {
        super.success(response)
        activity?.setResult(Activity.RESULT_OK)
        activity?.finishActivity()
    }

    override fun finished() {
        super.finished()
        activity?.dismissGlobalProgress()
    }
}
