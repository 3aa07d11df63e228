/*
 * Every outcome hook has an empty default body, so a subclass overrides only the hooks it needs.
 */
package de.torralix.fleetbutler_sdk;

import org.json.JSONObject;

/**
 * Receives the outcome of one API call: success with the parsed model or failure with the error
 * kind and the backend's error body, then finished in both cases. Async callbacks (the default)
 * are called on the main thread; others on the thread that ran the call.
 */
public abstract class Callback<T> {

    /**
     * Failure kinds passed to failure() together with the JSON error body.
     */
    public enum Error {
        UNKNOWN,
        NO_CONNECTION,
        CONNECTION_CANCELED_BY_REMOTE,
        CANCELED,
        SECURITY_ISSUE,
        NOT_AUTHENTICATED,
        NOT_ALLOWED,
        NOT_FOUND,
        DELETED,
        CLIENT_ERROR,
        SERVER_MUTEX_LOCK,
        SERVER_ERROR,
        SERVER_EXTERNAL_TIMEOUT,
        RESOURCE_DESERIALIZATION,
        RESPONSE_IO
    }

    /**
     * Starts true, so a callback is async unless setAsync(false) is called; whoever runs the call
     * reads it through getAsync.
     */
    private boolean mAsync = true;

    public boolean getAsync() {
        return mAsync;
    }

    public void setAsync(boolean async) {
        mAsync = async;
    }

    public void success(T response) {
    }

    public void failure(Error error, JSONObject errorObject) {
    }

    public void finished() {
    }
}
