/*
 * Talks to the key server over OkHttp. Each public call turns its request into JSON and sends it
 * through the one post helper. The helper adds the app id and the device token, plus a bearer
 * token once SecurityManager holds an access token. It hands the parsed reply to a success lambda
 * or to a FailureCallback. Key replies are stored through ApiKeyService before the caller hears of
 * them. All callbacks run on OkHttp's worker threads.
 */
package com.callebex.sdk.api;

import android.content.Context;
import com.callebex.sdk.api.callback.CreateKeyCallback;
import com.callebex.sdk.api.callback.EnableKeyListener;
import com.callebex.sdk.api.callback.FailureCallback;
import com.callebex.sdk.api.callback.GenerateTokensCallback;
import com.callebex.sdk.api.dto.request.SdkKeyRequest;
import com.callebex.sdk.api.dto.request.SdkSessionRequest;
import com.callebex.sdk.api.dto.response.SdkKey;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.finder.VirtualKeyFinder;
import com.callebex.sdk.database.service.ApiKeyService;
import com.callebex.sdk.security.SecurityManager;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.object.response.KeyResponse;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Calls of the key server: JSON in and out, answers on OkHttp's threads. */
public class Api {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final Url environment;
    private final SecurityManager security = new SecurityManager();
    private final ApiKeyService keyService = new ApiKeyService();
    private OkHttpClient client;

    public Api(Context context, Url environment) {
        this.environment = environment;
        // The defaults of 10 s to connect and 20 s to read go through the SecurityManager, and its
        // long results are narrowed to int seconds.
        configureNetworkTimeouts((int) security.connectTimeout(10L), (int) security.readTimeout(20L));
    }

    public void configureNetworkTimeouts(int connectTimeout, int readTimeout) {
        // This builds a new client, so calls already enqueued keep their old timeouts while later
        // calls use the new ones.
        client = new OkHttpClient.Builder().connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS).build();
    }

    private interface Success {
        void on(Object body) throws JSONException;
    }

    private void post(String path, Object body, Success success, FailureCallback failure) {
        // The path is appended to the base URL with no separator added. A null body is sent as the
        // text "null", since String.valueOf is used.
        Request.Builder request = new Request.Builder().url(environment.getUrl() + path)
                .post(RequestBody.create(String.valueOf(body), JSON))
                .header("X-App-Id", String.valueOf(security.getAppIdKey()))
                .header("X-Access-Device-Token", security.getAccessDeviceToken());
        // The Authorization header is sent only when an access token is held, so openSession
        // itself can go out without one.
        if (security.getAccessToken() != null) request.header("Authorization", "Bearer " + security.getAccessToken());
        client.newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every transport failure, timeouts included, becomes NO_RESPONSE with
                // NETWORK_ERROR, and the exception is dropped.
                failure.onFailure(HttpStatus.NO_RESPONSE, ApiCode.NETWORK_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, which frees its
                // connection.
                try (Response r = response) {
                    String text = r.body() == null ? "" : r.body().string();
                    // An empty body parses as an empty object, so an empty success reply still
                    // reaches the success lambda. Otherwise nextValue yields an object, an array
                    // or a bare value.
                    Object json = text.isEmpty() ? new JSONObject() : new JSONTokener(text).nextValue();
                    if (r.isSuccessful()) {
                        success.on(json);
                    } else {
                        // The server's code comes from an object's code field. A missing field
                        // passes an empty string to ApiCode.of, and a reply that is not an object
                        // passes null.
                        String code = json instanceof JSONObject ? ((JSONObject) json).optString("code") : null;
                        failure.onFailure(HttpStatus.of(r.code()), ApiCode.of(code));
                    }
                } catch (IOException | JSONException | ClassCastException e) {
                    // Unreadable bodies, malformed JSON, a missing required field and a reply of
                    // the wrong JSON type all end here as INVALID_RESPONSE with the HTTP status.
                    failure.onFailure(HttpStatus.of(response.code()), ApiCode.INVALID_RESPONSE);
                }
            }
        });
    }

    /**
     * A request that cannot be serialized is rethrown unchecked on the caller's thread before
     * anything is sent.
     */
    private static JSONObject json(SdkKeyRequest request) {
        try {
            return request.toJson();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Opens a session; on success the session is stored and the SDK counts as authenticated. */
    public void openSession(SdkSessionRequest request, ResultCallback callback) {
        JSONObject body;
        try {
            body = request.toJson();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // access_token is required, and getString throws when it is absent, which gives
        // INVALID_RESPONSE. The session token and key are stored as null when absent.
        post("sessions", body, json -> {
            JSONObject o = (JSONObject) json;
            security.setSession(o.getString("access_token"), o.optString("session_token", null), o.optString("session_key", null));
            callback.success(o);
        }, callback::failure);
    }

    public void createKey(SdkKeyRequest request, CreateKeyCallback callback) {
        // The reply may be an object holding a keys array or a bare array; saveKeys accepts both.
        post("keys", json(request), json -> callback.onKeyCreated(saveKeys(json)), callback);
    }

    public void generateTokens(SdkKeyRequest request, GenerateTokensCallback callback) {
        post("keys/tokens", json(request), json -> callback.onTokensGenerated(saveKeys(json)), callback);
    }

    public void enableKey(SdkKeyRequest request, EnableKeyListener callback) {
        post("keys/enable", json(request), json -> {
            JSONObject o = (JSONObject) json;
            // Keys are saved before the counts are reported. A missing keys array saves an empty
            // list, and a missing count reads as 0.
            saveKeys(o.optJSONArray("keys"));
            callback.onSuccess(o.optInt("success"), o.optInt("error"));
        }, callback);
    }

    /** Ends the key on the server with its unsent syntheses; the local key is then disabled. */
    public void endKey(SdkKeyRequest request, EndKeyCallback callback) {
        post("keys/end", json(request), json -> {
            KeyResponse response = new KeyResponse((JSONObject) json);
            // The local key is found by the ids in the reply. When none matches, the server's
            // success is still reported.
            Key key = VirtualKeyFinder.findKey(response.otaId, response.extId);
            if (key != null) {
                key.setEnabled(false);
                key.save();
            }
            callback.onSuccess(response);
        }, callback::onFailure);
    }

    /** Uploads vehicle syntheses or SDK logs ({@code kind} "vehicle_data" or "logs"). */
    public void upload(String kind, JSONArray items, ResultCallback callback) {
        // kind is used as the URL path as it stands, with the array as the whole body.
        post(kind, items, callback::success, callback::failure);
    }

    private List<SdkKey> saveKeys(Object json) {
        // An object reply gives its keys array; any other reply is cast to JSONArray. A bare
        // non-array value throws ClassCastException, which post reports as INVALID_RESPONSE, and a
        // null array gives an empty list.
        List<SdkKey> keys = SdkKey.list(json instanceof JSONObject ? ((JSONObject) json).optJSONArray("keys") : (JSONArray) json);
        keyService.save(keys);
        return keys;
    }
}
