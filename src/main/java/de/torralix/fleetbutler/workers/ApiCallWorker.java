/*
 * Base class of the upload workers. A subclass builds its request in doWork, passes
 * getSyncCallback to the SDK call and then returns mResult. mResult starts as success and is
 * changed only by the callback's failure branch, so a call that reports no failure ends the work
 * successfully.
 */
package de.torralix.fleetbutler.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.torralix.fleetbutler_sdk.Callback;

import org.json.JSONObject;

/**
 * A worker that makes one SDK call on its own thread: a failed connection or server error is
 * retried by WorkManager, any other error ends the work.
 */
public abstract class ApiCallWorker extends Worker {
    /**
     * WorkManager creates a new worker for each run, so this field carries the outcome of a single
     * call.
     */
    protected Result mResult = Result.success();

    public ApiCallWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    protected <T> Callback<T> getSyncCallback() {
        Callback<T> callback = new Callback<T>() {
            @Override
            public void failure(Callback.Error error, JSONObject errorObject) {
                // The errors listed here are treated as temporary. Any other error constant fails
                // the work for good.
                switch (error) {
                    case NO_CONNECTION:
                    case CONNECTION_CANCELED_BY_REMOTE:
                    case SERVER_MUTEX_LOCK:
                    case SERVER_ERROR:
                    case SERVER_EXTERNAL_TIMEOUT:
                        mResult = Result.retry();
                        break;
                    default:
                        mResult = Result.failure();
                }
            }
        };
        // The result must be known before doWork returns, so the call may not be posted elsewhere.
        callback.setAsync(false);
        return callback;
    }
}
