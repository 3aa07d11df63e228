/*
 * On success stores the loaded family on FamilySharingActivity. finished then removes the progress
 * and redraws the start state, so after a failed load the family kept before is shown.
 */
package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.models.Family

/**
 * Keeps the loaded family and shows the family screen again, also after a failed load.
 */
class RefreshViewsCallback(
    private val activity: FamilySharingActivity
) : BasicCallback<Family>(activity) {

    override fun success(t: Family) {
        super.success(t)
        activity.mFamily = t
    }

    override fun finished() {
        super.finished()
        activity.dismissGlobalProgress()
        activity.showStartState()
    }
}
