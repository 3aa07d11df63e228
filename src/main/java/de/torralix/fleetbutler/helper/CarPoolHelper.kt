/*
 * Checks a trip's cancellations against the user currently signed in to the SDK's Api.
 */
package de.torralix.fleetbutler.helper

import de.torralix.fleetbutler_sdk.Api

class CarPoolHelper {

    companion object {

        /** True when the signed-in user is among the users who cancelled their part in a trip. */
        @JvmStatic
        fun isUserCancelledTrip(cancelledUserIds: List<Int>?): Boolean {
            // No signed-in user or no user id gives false, and so does a null list.
            val userId = Api.getInstance().currentUser?.id ?: return false
            return cancelledUserIds?.contains(userId) == true
        }
    }
}
