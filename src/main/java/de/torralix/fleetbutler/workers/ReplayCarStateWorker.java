/*
 * Rebuilds a car state, the time it was recorded, the replay secret, an optional booking id and
 * the reason from the work input, then sends them for the given car. Work with no car id or no
 * usable state fails without a request.
 */
package de.torralix.fleetbutler.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.CarState;
import de.torralix.fleetbutler_sdk.models.EnumReplayReason;
import de.torralix.fleetbutler_sdk.models.ReplayStateResponse;

import java.util.Calendar;

/**
 * Replays to the backend the car state a connection helper saw offline, with the reason, the
 * replay secret and the time it was recorded. The request runs on the worker thread; a failed
 * connection or server error is retried by WorkManager, any other error ends the work.
 */
public class ReplayCarStateWorker extends ApiCallWorker {

    public ReplayCarStateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data arguments = getInputData();
        int carId = arguments.getInt("ARGUMENT_CAR_ID_INTEGER", -1);
        // If fromJSON yields null there is no state to replay, so the work fails in the check
        // below.
        CarState state = CarState.fromJSON(arguments.getString("ARGUMENT_CAR_STATE_JSON"));
        if (carId == -1 || state == null) {
            return Result.failure();
        }
        Calendar timestamp = Calendar.getInstance();
        // When no time was stored, the current time is used, because the default passed to getLong
        // is now in milliseconds.
        timestamp.setTimeInMillis(arguments.getLong("ARGUMENT_TIMESTAMP", timestamp.getTimeInMillis()));
        Api.ParamsForReplayCarStateBuilder parameters = new Api.ParamsForReplayCarStateBuilder()
                .setState(state)
                .setTimestamp(timestamp)
                .setReplaySecret(arguments.getString("ARGUMENT_REPLAY_SECRET"));
        if (arguments.hasKeyWithValueOfType("ARGUMENT_BOOKING_ID_INTEGER", Integer.class)) {
            // The booking id is optional. The default -1 cannot occur here after the type check.
            parameters.setBookingId(arguments.getInt("ARGUMENT_BOOKING_ID_INTEGER", -1));
        }
        // The reason was stored as its wire string.
        String reason = arguments.getString("ARGUMENT_REPLAY_REASON_STRING");
        // The reason is matched by comparing with toString. A missing or unknown reason leaves the
        // reason unset, and the loop keeps checking after a match.
        for (EnumReplayReason replayReason : EnumReplayReason.values()) {
            if (replayReason.toString().equals(reason)) {
                parameters.setReason(replayReason);
            }
        }
        Api.getInstance().replayCarState(getApplicationContext(), carId, parameters, this.<ReplayStateResponse>getSyncCallback());
        return mResult;
    }
}
