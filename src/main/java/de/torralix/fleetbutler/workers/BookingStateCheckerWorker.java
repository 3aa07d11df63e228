/*
 * Background WorkManager job that checks one booking by ID and posts a notification that opens
 * RoutingActivity when the booking is still marked locally as finishing. doWork reads the ID from
 * the input data and fetches the booking through Api. If the server reports the booking finished,
 * the callback clears the local finishing mark and sets a flag that suppresses the notification.
 * The flag is read right after the fetch, so the callback must have run by then.
 */
package de.torralix.fleetbutler.workers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.RoutingActivity;
import de.torralix.fleetbutler.helper.BookingHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;

public class BookingStateCheckerWorker extends Worker {
    /**
     * Callers must store the booking ID as an int under this key.
     */
    public static final String ARGUMENT_BOOKING_ID = "ARGUMENT_BOOKING_ID";

    private boolean mShouldShowNotification = true;

    public BookingStateCheckerWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data arguments = getInputData();
        int bookingId = arguments.getInt(ARGUMENT_BOOKING_ID, -1);

        // -1 is the default when the key is missing, so work started without an ID fails at once.
        if (bookingId == -1) {
            return Result.failure();
        }

        Callback<Booking> bookingCallback = new Callback<Booking>() {
            @Override
            public void success(Booking b) {
                if (BookingHelper.isFinished(b.state)) {
                    BookingHelper.removeIsFinishingBookingState(getApplicationContext(), b.id);
                    mShouldShowNotification = false;
                }
            }
        };
        // With async off, CallbackWrapper runs success inline instead of posting it to the main
        // looper, so the flag can be set before it is checked below.
        bookingCallback.setAsync(false);

        Api.getInstance().getBooking(getApplicationContext(), bookingId, bookingCallback);

        // If the fetch fails, success never runs and the flag stays true, so the decision falls to
        // the local finishing check.
        if (!mShouldShowNotification) {
            // The booking is already finished
            return Result.success();
        }
        else if (BookingHelper.isFinishing(getApplicationContext(), bookingId)) {
            Intent notifyIntent = new Intent(getApplicationContext(), RoutingActivity.class);

            NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "REMOTE_NOTIFICATIONS_CHANNEL")
                    .setSmallIcon(R.drawable.ic_vehicle)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                    .setContentTitle(getApplicationContext().getString(R.string.notification_booking_is_finishing_title))
                    .setContentText(getApplicationContext().getString(R.string.notification_booking_is_finishing_body));

            // The booking ID is passed as a string extra, beside an action string naming the
            // event.
            notifyIntent.putExtra("action", "booking_is_finishing");
            notifyIntent.putExtra("booking_id", Integer.toString(bookingId));

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
            // extras, so tapping opens the booking that was notified last.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getApplicationContext(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mNotificationBuilder.setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Using the booking ID as the notification ID makes a repeated run replace that
                // booking's notification rather than add another.
                notificationManager.notify(bookingId, mNotificationBuilder.build());
            }

            return Result.success();
        }
        else {
            // Neither finished nor finishing: nothing to report, yet the work still succeeds.
            return Result.success();
        }
    }
}
