/*
 * Turns an app-user notification into an action and merges app-generated notifications into the
 * server's list. openUserNotification checks the notification's name against known kinds in turn,
 * opens the matching screen or dialog and reports whether anything was done; a "mailto" URL is
 * checked only after no name matched. addLocalNotificationsIfNeeded takes a possibly null
 * response, appends a PIN-setup notification when UserPinHelper says one is needed, and reports
 * the outcome through exactly one listener callback.
 */
package de.torralix.fleetbutler.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.AccountActivity;
import de.torralix.fleetbutler.activities.MyBookingsActivity;
import de.torralix.fleetbutler.activities.PayInSourcesActivity;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.AppUserNotification;
import de.torralix.fleetbutler_sdk.models.AppUserNotificationResponse;
import de.torralix.fleetbutler_sdk.models.EnumAppUserNotificationName;

import java.util.ArrayList;
import java.util.List;

public class AppUserNotificationHelper {
    /**
     * Returns true when the notification led to a screen or dialog and false for null input or an
     * unhandled kind, so the caller can choose its own fallback.
     */
    public static boolean openUserNotification(Activity activity, AppUserNotification userNotification) {
        if (activity == null || userNotification == null) {
            return false;
        }

        // Both license notifications start the same flow, which checks the latest state before
        // verification.
        if (userNotification.name == EnumAppUserNotificationName.DRIVERS_LICENSE_VERIFICATION_NEEDED
                || userNotification.name == EnumAppUserNotificationName.DRIVERS_LICENSE_VERIFICATION_EXPIRES_SOON) {
            LicenseCheckHelper.checkLatestStateAndStartVerification(activity);
            return true;
        }

        if (userNotification.name == EnumAppUserNotificationName.EMAIL_UNCONFIRMED) {
            // Returns true even when no dialog appears, since showEmailConfirmationDialog skips it
            // for a null current user or a finishing activity.
            AppUserNotificationsActionsHelper.showEmailConfirmationDialog(Api.getInstance().getCurrentUser(), activity);
            return true;
        }

        if (userNotification.name == EnumAppUserNotificationName.NO_LICENSE_NUMBER) {
            Intent intent = new Intent(activity, AccountActivity.class);
            // The boolean flag is passed under this literal key; a receiver must use the same
            // string for it to have any effect.
            intent.putExtra("ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY", true);
            activity.startActivity(intent);
            // Applied right after startActivity so it affects the transition to the newly started
            // screen.
            ActivityExtensionKt.overridePendingTransitionOpen(activity, R.anim.slide_from_right, R.anim.hold);
            return true;
        }

        if (userNotification.name == EnumAppUserNotificationName.INCOMPLETE_DRIVERS_LOGS) {
            // Unlike the account and pay-in screens, no custom transition is applied here, so the
            // default animation plays.
            Intent intent = new Intent(activity, MyBookingsActivity.class);
            intent.putExtra("argument_show_open_drivers_logs", true);
            activity.startActivity(intent);
            return true;
        }

        if (userNotification.name == EnumAppUserNotificationName.PAYINS_NOT_CONFIGURED) {
            activity.startActivity(new Intent(activity, PayInSourcesActivity.class));
            ActivityExtensionKt.overridePendingTransitionOpen(activity, R.anim.slide_from_right, R.anim.hold);
            return true;
        }

        // Any URL beginning with "mailto" opens the help center instead of the address itself;
        // other URLs fall through to false.
        if (userNotification.url != null && userNotification.url.startsWith("mailto")) {
            StaticRedirectsHelper.openHelpCenter(activity);
            return true;
        }

        return false;
    }

    /**
     * A null response is replaced by an empty one, so the merge always has an object to work on;
     * the listener must be non-null because one of its methods is always called. Example: two
     * remote notifications plus a needed PIN give three, passed to onEnrichingIsDone.
     */
    public static void addLocalNotificationsIfNeeded(Context context, AppUserNotificationResponse notifications, OnEnrichRemoteNotificationsListener onEnrichRemoteNotificationsListener) {
        if (notifications == null) {
            notifications = new AppUserNotificationResponse();
        }

        AppUserNotificationResponse result = enrichRemoteNotificationWithLocalNotifications(context, notifications);

        // A null list and an empty list are treated alike, both ending in onNoNotificationsInHand.
        if (result.notifications != null && result.notifications.size() > 0) {
            onEnrichRemoteNotificationsListener.onEnrichingIsDone(result.notifications);
        } else {
            onEnrichRemoteNotificationsListener.onNoNotificationsInHand();
        }
    }

    /**
     * Works on the given response in place and returns that same object, so the caller's response
     * gains the local entry too.
     */
    private static AppUserNotificationResponse enrichRemoteNotificationWithLocalNotifications(Context context, AppUserNotificationResponse notifications) {
        if (notifications == null) {
            notifications = new AppUserNotificationResponse();
        }

        if (UserPinHelper.isPinCreationNeeded(context)) {
            // The list is created before the context check, so a null context with a needed PIN
            // yields an empty list and the no-notifications callback.
            if (notifications.notifications == null)
                notifications.notifications = new ArrayList<>();

            if (context != null) {
                LocalAppUserNotification localAppUserNotification = new LocalAppUserNotification();
                localAppUserNotification.title = context.getString(R.string.dashboard_notification_setup_pin_title);
                localAppUserNotification.message = context.getString(R.string.dashboard_notification_setup_pin_message);
                localAppUserNotification.localType = EnumLocalAppUserNotificationType.CREATE_PIN;
                // Appended after the server's items, so local notifications come last in the list
                // handed to the listener.
                notifications.notifications.add(localAppUserNotification);
            }
        }
        return notifications;
    }

    /**
     * Called with the merged list when it has at least one entry, otherwise with
     * onNoNotificationsInHand; never both for one call.
     */
    public interface OnEnrichRemoteNotificationsListener {
        void onEnrichingIsDone(List<AppUserNotification> appUserNotifications);
        void onNoNotificationsInHand();
    }


    /**
     * Subclassing lets local items travel in the same List<AppUserNotification> as server items;
     * they carry only title, message and localType, so openUserNotification finds no name match
     * for them.
     */
    public static class LocalAppUserNotification extends AppUserNotification {

        /**
         * Kind of the notification that was created locally in the app.
         */
        public EnumLocalAppUserNotificationType localType;
    }

    /**
     * Currently the single kind of locally created notification, set by the enrich step when a PIN
     * still has to be created.
     */
    public enum EnumLocalAppUserNotificationType {
        CREATE_PIN;
    }
}
