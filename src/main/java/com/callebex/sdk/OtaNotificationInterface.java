/*
 * The host app supplies this Notification, because Android requires one to run a service in the
 * foreground.
 */
package com.callebex.sdk;

import android.app.Notification;

/** Implemented by the host Application to give the notification the key service shows while it runs in the foreground. */
public interface OtaNotificationInterface {
    Notification getNotification();
}
