/*
 * Reads the booking id, the feedback text and up to two optional ratings from the work input. It
 * then builds the rate request and waits for the outcome through the shared synchronous callback.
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

/**
 * Sends the rating of a finished booking that BookingHelper.scheduleRateBooking enqueued. The
 * request runs on the worker thread; a failed connection or server error is retried by
 * WorkManager, any other error ends the work.
 */
public class RateBookingWorker extends ApiCallWorker {

    public RateBookingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data arguments = getInputData();
        int bookingId = arguments.getInt("ARGUMENT_BOOKING_ID", -1);
        // -1 stands for a missing id. A retry could not supply one, so the work fails at once
        // without a request.
        if (bookingId == -1) {
            return Result.failure();
        }
        Api.ParamsForRateBookingBuilder parameters = new Api.ParamsForRateBookingBuilder()
                .setId(bookingId)
                .setFeedback(arguments.getString("ARGUMENT_FEEDBACK_TEXT"));
        // A missing rating key means no rating was given, not a rating of 0.
        if (arguments.hasKeyWithValueOfType("ARGUMENT_VEHICLE_RATING", Integer.class)) {
            // The default 0 cannot be returned here, because the key was just checked to hold an
            // Integer.
            parameters.setVehicleRating(arguments.getInt("ARGUMENT_VEHICLE_RATING", 0));
        }
        if (arguments.hasKeyWithValueOfType("ARGUMENT_SERVICE_RATING", Integer.class)) {
            // The service rating is sent as the API's usage rating.
            parameters.setUsageRating(arguments.getInt("ARGUMENT_SERVICE_RATING", 0));
        }
        Api.getInstance().rateBooking(getApplicationContext(), parameters, this.<EmptyHash>getSyncCallback());
        // Holds what the callback set during the call above, or success if the call reported no
        // failure.
        return mResult;
    }
}
