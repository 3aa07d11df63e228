/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications and booking updates.
 * onMessageReceived parses the data payload with getNotificationData. Silent messages go to
 * handleSilentNotification. Other messages are shown at once, with every payload entry copied into
 * a RoutingActivity intent. A silent message may post a notification built from its action alone;
 * it then fetches the booking by id, and on success refines the created-booking notification,
 * clears finishing state for finished bookings and stores the booking offline. onNewToken
 * re-registers the device whenever the push token changes.
 */
package de.torralix.fleetbutler.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;

import de.torralix.fleetbutler.FleetbutlerApplication;
import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.RoutingActivity;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.helper.BookingHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.PushHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Booking;

import java.util.Locale;
import java.util.Map;

/**
 * Background service for app-internal push notifications via the Firebase Cloud Messaging SDK.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

	/**
	 * The silent notification field for requesting booking infos.
	 */
	public static final String EXTRA_SILENT_NOTIFICATION = "silent_notification";

	/**
	 * The field for the kind of notification action.
	 */
	public static final String EXTRA_NOTIFICATION_ACTION = "action";

	/**
	 * The field for transferring the teamId to the routing activity.
	 */
	public static final String EXTRA_TEAM_ID = "team_id";

	/**
	 * The field for transferring the bookingId to the routing activity.
	 */
	public static final String EXTRA_BOOKING_ID = "booking_id";

	/**
	 * The field for transferring the carpoolId to the routing activity.
	 */
	public static final String EXTRA_CARPOOL_ID = "carpool_id";

	@Override
	public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);

		// The data map is read once; isSilent is set only when silent_notification equals exactly
		// "true", so a value such as "TRUE" or "1" takes the visible path below.
		final NotificationData notificationData = getNotificationData(remoteMessage);
		if(notificationData.isSilent) {
			handleSilentNotification(notificationData);
		} else {
			// Each data entry becomes a string extra, so RoutingActivity receives the raw payload,
			// for example action=booking_created and booking_id=42.
			final Intent intent = new Intent(this, RoutingActivity.class);
			for(Map.Entry<String, String> entry : remoteMessage.getData().entrySet()){
				intent.putExtra(entry.getKey(), entry.getValue());
			}

			String title = null;
			String body = null;

			final RemoteMessage.Notification messageNotification = remoteMessage.getNotification();
			if(messageNotification != null) {
				title = messageNotification.getTitle();
				body = messageNotification.getBody();
			}

			// A message with no notification block, or with a block that has no title, posts
			// nothing; a body alone is not enough.
			if(title == null) {
				// nothing to show in local notification
				return;
			}

			// Every PendingIntent in this service uses request code 0, and FLAG_UPDATE_CURRENT
			// overwrites the extras of an existing matching one; a mutability flag is required
			// when targeting Android 12 or later.
			final PendingIntent pendingIntent = PendingIntent.getActivity(this,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// On Android 8 and later the notification appears only if a channel with this id
			// exists.
			final NotificationCompat.Builder notificationBuilder = new NotificationCompat
					.Builder(this, "REMOTE_NOTIFICATIONS_CHANNEL")
					.setSmallIcon(R.drawable.ic_vehicle)
					.setColor(ContextCompat.getColor(this, R.color.colorAccent))
					.setContentTitle(title)
					.setContentIntent(pendingIntent);

			if(body != null) {
				notificationBuilder.setContentText(body);
			}

			final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if(notificationManager != null) {
				// showLocalNotification also uses id 0, so each new notification replaces the one
				// currently shown.
				notificationManager.notify(0, notificationBuilder.build());
			}
		}
	}

	@Override
	public void onNewToken(@NonNull String s) {
		super.onNewToken(s);
		// If the token is refreshed, the app needs to re-register the device with the new push token.
		PushHelper.registerDevice(getApplicationContext(), s);
	}

	/**
	 * Posts an action-specific notification while the app is in the background, then fetches the
	 * booking when an id is present. The builder and intent are captured by the callback, which
	 * changes them after the request returns.
	 */
	private void handleSilentNotification(final NotificationData notificationData) {
		final FleetbutlerApplication application = (FleetbutlerApplication) getApplication();

		final Intent intent = new Intent(this, RoutingActivity.class);

		// setAutoCancel removes the notification when it is tapped; title and text depend on the
		// action and are set below.
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat
				.Builder(this, "REMOTE_NOTIFICATIONS_CHANNEL")
				.setSmallIcon(R.drawable.ic_vehicle)
				.setColor(ContextCompat.getColor(this, R.color.colorAccent))
				.setAutoCancel(true);


		// A null action, from a missing or unrecognised action value, skips the notification but
		// not the booking fetch further down.
		if (notificationData.action != null && !notificationData.action.equals(EnumSilentNotificationAction.BOOKING_STARTED)) {
			//For booking started no notification is shown.

			switch (notificationData.action) {
				// Only a title is set here; the booking period is added as the body once the fetch
				// succeeds.
				case BOOKING_CREATED:
					notificationBuilder.setContentTitle(getString(R.string.notification_booking_created_title));
					break;
				case BOOKING_FINISHED:
					notificationBuilder.setContentTitle(getString(R.string.notification_booking_finished_title));
					notificationBuilder.setContentText(getString(R.string.notification_booking_finished_body));
					break;
				case BOOKING_CANCELLED:
					notificationBuilder.setContentTitle(getString(R.string.notification_booking_cancelled_title));
					notificationBuilder.setContentText(getString(R.string.notification_booking_cancelled_body));
					break;
				case BOOKING_STARTED:
					break;
			}

			// toString yields the payload text, so BOOKING_CANCELLED is passed on as
			// "booking_cancelled".
			intent.putExtra(EXTRA_NOTIFICATION_ACTION, notificationData.action.toString());
			if (!TextUtils.isEmpty(notificationData.bookingId)) {
				intent.putExtra(EXTRA_BOOKING_ID, notificationData.bookingId);
			}
			notificationBuilder
					.setContentIntent(PendingIntent.getActivity(this,
							0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

			if (application != null && !application.isApplicationInForeground()) {
				// only create system messages when the app is in *background*
				showLocalNotification(notificationBuilder.build());
			}
		}

		// Integer.parseInt throws NumberFormatException for a non-numeric id such as "12a", and in
		// that case no request is made.
		if (!TextUtils.isEmpty(notificationData.bookingId)) {
			Api.getInstance().getBooking(this, Integer.parseInt(notificationData.bookingId), new BasicCallback<Booking>(this) {
				@Override
				public void success(Booking booking) {
					// The builder and intent from the enclosing method are reused here, so the
					// action and booking_id extras set earlier are kept.
					super.success(booking);

						// STEP #1: show notification with the booking period for created bookings
						if (notificationData.action != null && notificationData.action.equals(EnumSilentNotificationAction.BOOKING_CREATED)) {
							notificationBuilder.setContentTitle(getString(R.string.notification_booking_created_title));
							// Fills the pattern "%s: %s - %s: %s" as from-label: start -
							// until-label: end, with both dates formatted by PrintHelper.
							notificationBuilder.setContentText(String.format(Locale.getDefault(), "%s: %s - %s: %s",
									getString(R.string.booking_from_date_label),
									PrintHelper.getDateTimeString(booking.from),
									getString(R.string.booking_until_date_label),
									PrintHelper.getDateTimeString(booking.until)));
							intent.putExtra(EXTRA_TEAM_ID, booking.teamId);
							// Building again with request code 0 and FLAG_UPDATE_CURRENT replaces
							// the earlier extras, so the added team_id reaches RoutingActivity.
							final PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseMessagingService.this,
									0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
							notificationBuilder.setContentIntent(pendingIntent);

							// Posting again under id 0 replaces the title-only notification shown
							// before the fetch.
							if (application != null && !application.isApplicationInForeground()) {
								// only create system messages when the app is in *background*
								showLocalNotification(notificationBuilder.build());
							}

						}

						// STEP #2: update booking
						if(BookingHelper.isFinished(booking.state)) {
							// if the booking is finished, the is-finishing state needs to be removed.
							BookingHelper.removeIsFinishingBookingState(FirebaseMessagingService.this, booking.id);

							// also, if there is currently a local notification for this booking, it can now be removed
							final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							if(notificationManager != null && booking.id != null) {
								// The booking id serves as the notification id here, so only a
								// notification posted under that id is removed.
								notificationManager.cancel(booking.id);
							}
						}
						// Runs for every fetched booking, whatever its state or action.
						BookingHelper.updateOfflineBooking(FirebaseMessagingService.this, booking);
				}
			});
		}
	}

	private void showLocalNotification(final android.app.Notification notification) {
		final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.notify(0, notification);
		}
	}

	/**
	 * Keys other than the four known ones are ignored. An action value outside the four known
	 * strings leaves action null, and an absent booking_id leaves bookingId null.
	 */
	private NotificationData getNotificationData(final RemoteMessage remoteMessage) {
		final NotificationData notificationData = new NotificationData();
		for(Map.Entry<String, String> entry : remoteMessage.getData().entrySet()){
			String key = entry.getKey();
			final String value = entry.getValue();

			if(key.equals(EXTRA_SILENT_NOTIFICATION) && value.equals("true")) {
				notificationData.isSilent = true;
			} else if(key.equals(EXTRA_NOTIFICATION_ACTION)) {
				switch (value) {
					case "booking_created":
						notificationData.action = EnumSilentNotificationAction.BOOKING_CREATED;
						break;
					case "booking_started":
						notificationData.action = EnumSilentNotificationAction.BOOKING_STARTED;
						break;
					case "booking_finished":
						notificationData.action = EnumSilentNotificationAction.BOOKING_FINISHED;
						break;
					case "booking_cancelled":
						notificationData.action = EnumSilentNotificationAction.BOOKING_CANCELLED;
						break;
				}
			} else if (key.equals(EXTRA_BOOKING_ID)) {
				notificationData.bookingId = value;
			} else if (key.equals(EXTRA_CARPOOL_ID)) {
				notificationData.carpoolId = value;
			}
		}
		return notificationData;
	}

	/**
	 * Fields that are absent from the message keep their defaults, false or null.
	 */
	private static class NotificationData {
		boolean isSilent;
		String bookingId;
		String carpoolId;
		EnumSilentNotificationAction action;
	}

	/**
	 * Each constant holds the exact payload string that getNotificationData matches and that
	 * toString returns.
	 */
	private enum EnumSilentNotificationAction {
		BOOKING_CREATED("booking_created"),
		BOOKING_STARTED("booking_started"),
		BOOKING_FINISHED("booking_finished"),
		BOOKING_CANCELLED("booking_cancelled");

		private final String text;

		EnumSilentNotificationAction(final String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return this.text;
		}
	}
}
