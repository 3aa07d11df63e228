/*
 * Takes a booking id, the hint text and the report time from the work input and sends the hint for
 * that booking. Without an id or a hint there is nothing to send, so the work fails at once
 * instead of retrying.
 */
package de.torralix.fleetbutler.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.EmptyHash;

import java.util.Calendar;

/**
 * Sends the parking hint of a booking that BookingHelper.scheduleSendingParkingHint enqueued, with
 * the time it was written. The request runs on the worker thread; a failed connection or server
 * error is retried by WorkManager, any other error ends the work.
 */
public class SendParkingHintWorker extends ApiCallWorker {

    public SendParkingHintWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data arguments = getInputData();
        int bookingId = arguments.getInt("ARGUMENT_BOOKING_ID", -1);
        String parkingHint = arguments.getString("ARGUMENT_PARKING_HINT_TEXT");
        if (bookingId == -1 || parkingHint == null) {
            return Result.failure();
        }
        Calendar reportedAt = Calendar.getInstance();
        // The stored report time is in milliseconds. If it is absent, the time the worker runs is
        // used instead, which may be later than when the hint was written.
        reportedAt.setTimeInMillis(arguments.getLong("ARGUMENT_REPORTED_AT", reportedAt.getTimeInMillis()));
        Api.ParamsForSendParkingHintBuilder parameters = new Api.ParamsForSendParkingHintBuilder()
                .setParkingHint(parkingHint)
                .setParkingHintReportedAt(reportedAt);
        Api.getInstance().sendParkingHint(getApplicationContext(), bookingId, parameters, this.<EmptyHash>getSyncCallback());
        return mResult;
    }
}
