/*
 * Factories that give CarpoolOptionsActivity its request callbacks. Create and update both close
 * the screen with RESULT_OK, while delete closes it with RESULT_CARPOOL_DELETED, so the caller can
 * tell a removed carpool from a saved one.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.models.Carpool

/**
 * Callbacks of the carpool options screen: a saved or deleted carpool closes the screen with its
 * result code; a failure is shown by BasicCallback and keeps the screen open.
 */
private fun closingCallback(activity: CarpoolOptionsActivity, resultCode: Int) = object : BasicCallback<Carpool>(activity) {
    override fun success(response: Carpool) {
        super.success(response)
        activity.setResult(resultCode)
        // Finishing and then setting the exit transition directly applies it on every Android
        // version, unlike overridePendingTransitionAndFinish.
        activity.finish()
        activity.overridePendingTransitionExit()
    }

    override fun finished() {
        super.finished()
        // dismissGlobalProgress does nothing when no overlay shows, so this call needs no check.
        activity.dismissGlobalProgress()
    }
}

fun createCarpoolCallback(activity: CarpoolOptionsActivity) = closingCallback(activity, Activity.RESULT_OK)

fun updateCarpoolCallback(activity: CarpoolOptionsActivity) = closingCallback(activity, Activity.RESULT_OK)

fun deleteCarpoolCallback(activity: CarpoolOptionsActivity) =
    closingCallback(activity, CarpoolOptionsActivity.RESULT_CARPOOL_DELETED)
