/*
 * Sorts user notifications into custom team notifications and all other, action required ones, and
 * counts the badge number. isCustomNotification is the single name test behind both filters.
 */
package de.torralix.fleetbutler.helper

import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.EnumAppUserNotificationName

class UserNotificationsHelper {

    companion object {

        @JvmStatic
        fun getCustomNotificationsOnly(allNotifications: List<AppUserNotification>): List<AppUserNotification> {
            return allNotifications.filter { isCustomNotification(it) }
        }

        @JvmStatic
        fun getActionRequiredNotificationsOnly(allNotifications: List<AppUserNotification>): List<AppUserNotification> {
            // This is the complement of getCustomNotificationsOnly, so the two lists together hold
            // every input item in its original order.
            return allNotifications.filter { !isCustomNotification(it) }
        }

        /**
         * For example, 2 custom notifications (1 unread) plus 3 others give 4. A null unread
         * counts as read.
         */
        @JvmStatic
        fun getNotificationBadgeNumber(allNotifications: List<AppUserNotification>): Int {
            // Only count the unread custom notifications, and all other action required notifications
            return allNotifications
                .filter {
                    (it.name == EnumAppUserNotificationName.CUSTOM_TEAM_NOTIFICATION && it.unread == true) ||
                            (it.name != EnumAppUserNotificationName.CUSTOM_TEAM_NOTIFICATION)
                }.size
        }

        @JvmStatic
        fun isCustomNotification(notification: AppUserNotification): Boolean {
            return notification.name == EnumAppUserNotificationName.CUSTOM_TEAM_NOTIFICATION
        }
    }

}
