/*
 * Closes the add-coupon screen with RESULT_OK on success, and dismisses the progress indicator
 * when the request finishes. BasicCallback's own handling runs first in both cases.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.models.EmptyHash

/**
 * Once the coupon is in the wallet, closes the add screen with RESULT_OK so the coupon list
 * reloads; failures are shown by BasicCallback and leave the screen open.
 */
class AddCouponCallback(private val activity: AddCouponActivity) : BasicCallback<EmptyHash>(activity) {

    override fun success(response: EmptyHash) {
        super.success(response)
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
        activity.overridePendingTransitionExit()
    }

    override fun finished() {
        super.finished()
        activity.dismissGlobalProgress()
    }
}
