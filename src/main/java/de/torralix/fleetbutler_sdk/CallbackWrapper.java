package de.torralix.fleetbutler_sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;

import de.torralix.fleetbutler_sdk.models.SignInResponse;
import de.torralix.fleetbutler_sdk.models.Team;
import de.torralix.fleetbutler_sdk.models.User;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts an OkHttp callback to the SDK Callback: maps HTTP codes to errors, deserializes the body
 * and dispatches success or failure.
 */
final class CallbackWrapper<T> implements okhttp3.Callback {
    private static final String LOGGING_TAG = "FLEETBUTLER_API";

    /**
     * Held weakly so a pending request does not keep an Activity alive; a collected context drops
     * the result.
     */
    private WeakReference<Context> mContext = new WeakReference<>(null);
    private Callback<T> mCb;
    private Class<T> mKlass;
    private JavaType mClassType;
    private TypeReference mTypeReference;

    public CallbackWrapper(Context context, Callback<T> cb, Class<T> klass) {
        init(context, cb);
        mKlass = klass;
    }

    public CallbackWrapper(Context context, Callback<T> cb, JavaType classType) {
        init(context, cb);
        mClassType = classType;
    }

    public CallbackWrapper(Context context, Callback<T> cb, TypeReference typeReference) {
        init(context, cb);
        mTypeReference = typeReference;
    }

    private void init(Context context, Callback<T> cb) {
        mContext = new WeakReference<>(context);
        mCb = cb;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // Classification is by message text, so later matches override earlier ones; a message
        // with both "EPIPE" and pinning failure ends as SECURITY_ISSUE.
        String message = e.getMessage();
        // Default when the message matches nothing or is null.
        Callback.Error errorCode = Callback.Error.NO_CONNECTION;
        boolean logError = false;

        if (message != null) {
            if (message.contains("EPIPE")) {
                errorCode = Callback.Error.CONNECTION_CANCELED_BY_REMOTE;
            }
            if (message.equals("Canceled")) {
                errorCode = Callback.Error.CANCELED;
                logError = true;
            }
            if (message.contains("Unable to resolve host")) {
                logError = true;
            }
            if (message.contains("No connection")) {
                logError = true;
            }
            if (message.contains("ECONNREFUSED")) {
                logError = true;
            }
            if (message.contains("Socket closed")) {
                logError = true;
            }
            if (message.contains("Certificate pinning failure!")) {
                errorCode = Callback.Error.SECURITY_ISSUE;
            }
        }

        if (logError) {
            SentryLogcatAdapter.w(LOGGING_TAG, message);
        }

        dispatchError(errorCode);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        boolean isError = true;
        Callback.Error errorType = Callback.Error.UNKNOWN;

        // Only 200 and 201 count as success; other 2xx codes and unlisted codes fall through as
        // UNKNOWN errors.
        switch (response.code()) {
            case 200:  // OK
            case 201:  // Created
                isError = false;
                break;
            case 401:  // Unauthorized
                errorType = Callback.Error.NOT_AUTHENTICATED;
                break;
            case 403:  // Forbidden
                errorType = Callback.Error.NOT_ALLOWED;
                break;
            case 404:  // Not found
                errorType = Callback.Error.NOT_FOUND;
                break;
            case 410:  // Gone (The resource required is no longer available and will not be available again. This should be used when a resource has been intentionally removed and the resource should be purged.)
                errorType = Callback.Error.DELETED;
                break;
            // Falls through to 422 so both report CLIENT_ERROR.
            case 400:  // Bad request
                // Will be passed to the error listener, don't throw exception
            case 422:  // Unprocessable entity (Validation)
                // Will be passed to the error listener, don't throw exception
                errorType = Callback.Error.CLIENT_ERROR;
                break;
            case 503:  // Service unavailable (Mutex lock)
                errorType = Callback.Error.SERVER_MUTEX_LOCK;
                break;
            case 500:  // Internal server error
                errorType = Callback.Error.SERVER_ERROR;
                break;
            case 504:  // Gateway timeout
                errorType = Callback.Error.SERVER_EXTERNAL_TIMEOUT;
        }

        // A null body is reported as an error even for 200 or 201, with errorType still UNKNOWN.
        ResponseBody body = response.body();
        if (body == null) {
            JSONObject errorMessage = new JSONObject();
            try {
                // E.g. a 401 gives "NOT_AUTHENTICATED ERROR -- Code: 401".
                errorMessage.put("error_message", String.format(Locale.getDefault(), "%s ERROR -- Code: %d", errorType, response.code()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchError(errorType, errorMessage);

            // Stop here, we have recognized the reason of error
            return;
        }

        if (isError) {
            JSONObject errorMessage = null;
            try {
                // Error bodies are expected as a JSON object; unreadable or non-JSON bodies yield
                // null details.
                errorMessage = new JSONObject(body.string());
            } catch (IOException e) {
                e.printStackTrace();
            }
            catch (JSONException e) {
                // An empty error body raises "End of input"; that case is expected and not
                // printed.
                if (e.getMessage() == null || !e.getMessage().contains("End of input")) {
                    e.printStackTrace();
                }
            }

            dispatchError(errorType, errorMessage);

            // Stop here, we have recognized the reason of error
            return;
        }

        // Stays null when no type was given, so success then gets no model.
        T model = null;
        try {
            Reader bodyReader = body.charStream();

            if (mKlass != null) {
                // Void requests skip parsing so an empty body does not fail.
                if (mKlass == Void.class) {
                    // No model is expected for Void
                    model = null;
                }
                else {
                    model = BaseModel.getObjectMapper().readValue(bodyReader, mKlass);
                }
            }
            else if (mClassType != null) {
                model = BaseModel.getObjectMapper().readValue(bodyReader, mClassType);
            }
            else if (mTypeReference != null) {
                model = (T) BaseModel.getObjectMapper().readValue(bodyReader, mTypeReference);
            }
        } catch (JsonMappingException e) {
            dispatchError(Callback.Error.RESOURCE_DESERIALIZATION);
            return;
        } catch (IOException e) {
            dispatchError(Callback.Error.RESPONSE_IO);
            return;
        }
        body.close();

        // Automatically set authentication when we have signed in
        if (model != null) {
            List<Team> teams = new ArrayList<>();
            User user = null;
            Api.Authorization auth = null;
            // Exact class match, so a SignInResponse subclass would not trigger login.
            if (model.getClass() == SignInResponse.class) {
                SignInResponse response1 = (SignInResponse) model;
                if (response1.availableTeams != null) {
                    teams.addAll(response1.availableTeams);
                }
                user = response1.currentUser;
                // Login runs before success is dispatched, so callers see the new authorization
                // already in place.
                auth = new Api.Authorization(response1.jwt, null, null);
            }

            if (auth != null) {
                Api.getInstance().onLogin(mContext.get(), auth, user, teams);
            }
        }

        // Check for update
        String teamEtag = response.header("X-Team-Etag");
        // A differing team etag triggers a background refresh; the current result is dispatched
        // without waiting.
        if (teamEtag != null && !teamEtag.isEmpty()) {
            Team selectedTeam = Api.getInstance().getSelectedTeam();
            if (selectedTeam != null) {
                if (!teamEtag.equals(selectedTeam.etag)) {
                    Log.d(LOGGING_TAG, "Update team (Etag does not match)");
                    Api.getInstance().getTeam(mContext.get(), String.valueOf(selectedTeam.id), new Callback<Team>() {
                        @Override
                        public void success(Team success) {
                            Api.getInstance().setSelectedTeam(mContext.get(), success);
                            Log.d(LOGGING_TAG, "Team updated");
                        }
                    });
                }
            }
        }

        dispatchSuccess(model);
    }

    /**
     * Called to dispatch the object (on success) to the provided callback object
     *
     * @param value the value object (can be null - depending on the response success)
     */
    protected void dispatchSuccess(final T value) {
        if (mCb == null) {
            SentryLogcatAdapter.w(LOGGING_TAG, "No callback given, skip callback");
            return;
        }

        // execute on main thread if we have set the async flag
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null model skips success() but finished() is still called.
                if (value != null) {
                    mCb.success(value);
                }
                mCb.finished();
            }
        });
    }

    /**
     * Called to dispatch the error to the provided callback object
     *
     * @param error one of {@link Callback.Error}
     */
    protected void dispatchError(Callback.Error error) {
        dispatchError(error, null);
    }

    /**
     * Called to dispatch the error to the provided callback object
     *
     * @param error           one of {@link Callback.Error}
     * @param errorDetailJson (can be null) The error details as data object stored in a {@link JSONObject}
     */
    protected void dispatchError(final Callback.Error error, final JSONObject errorDetailJson) {
        // Without a callback the error is only logged.
        if (mCb == null) {
            SentryLogcatAdapter.w(LOGGING_TAG, "No callback given, skip callback");
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // ALWAYS give a JSONObject to failure() so the applications doesn't have to check for null every time
                mCb.failure(error, errorDetailJson != null ? errorDetailJson : new JSONObject());
                mCb.finished();
            }
        });
    }

    /**
     * Helper method for executing a piece of code on the main UI thread
     *
     * @param runnable the {@link Runnable} to be executed
     */
    private void runOnMainThread(Runnable runnable) {
        // If the context was collected, neither success nor failure nor finished is called.
        Context context = mContext.get();
        if (context == null) {
            SentryLogcatAdapter.w(LOGGING_TAG, "Lost context, skip callback");
            return;
        }
        // Non-async callbacks run on the calling OkHttp thread.
        if (mCb != null && mCb.getAsync()) {
            Handler main = new Handler(context.getMainLooper());
            main.post(runnable);
        } else {
            runnable.run();
        }
    }
}
