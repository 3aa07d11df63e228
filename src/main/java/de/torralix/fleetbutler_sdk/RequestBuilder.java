/*
 * Collects a URL, query parameters, body parameters and header values through chained calls, then
 * turns them into one OkHttp Request in build(). Query values and multipart form parts are
 * flattened by the same recursive bracket rules. A plain body is written as JSON by the shared
 * Jackson mapper from BaseModel. Headers come from the Api.Authorization given to the constructor
 * plus the optional setters, so those setters must run before build().
 */
package de.torralix.fleetbutler_sdk;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.util.StdDateFormat;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds one backend request: scheme://domain/path..., query parameters (lists as key[],
 * dates as ISO 8601), a JSON body from the parameters for POST/PATCH/DELETE (a multipart form
 * when a parameter is a File), and the headers for
 * authorization, team, role, user agent, device fingerprint, CalleBex device token and WAF token.
 */
class RequestBuilder {

    enum Method { GET, POST, PATCH, DELETE }

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final HttpUrl.Builder mUrl;
    private final Method mMethod;
    private final Api.Authorization mAuthorization;
    private final String mTag;
    private final String mUserAgent;
    private final Map<String, Object> mParams = new HashMap<>();
    private String mRole;
    private String mDeviceFingerprint;
    private String mCalleBexDeviceToken;
    private String mWAFToken;

    RequestBuilder(String scheme, String domain, Method method, Api.Authorization authorization, String tag, String userAgent) {
        // HttpUrl.get throws IllegalArgumentException when scheme plus domain is not a valid http
        // or https URL, so a bad domain fails here rather than in build().
        mUrl = HttpUrl.get(scheme + "://" + domain).newBuilder();
        mMethod = method;
        mAuthorization = authorization;
        mTag = tag;
        mUserAgent = userAgent;
        // The role starts from the authorization and setRole overrides it; setRole(null) leaves
        // X-Role out of the request.
        mRole = authorization != null ? authorization.role : null;
    }

    /**
     * addPathSegments splits on '/', so "cars/12/bookings" becomes three encoded segments added
     * after any earlier ones.
     */
    RequestBuilder addPath(String path) {
        mUrl.addPathSegments(path);
        return this;
    }

    /**
     * putAll replaces existing entries, so a later call wins for a repeated key.
     */
    RequestBuilder addParams(Map<String, ?> params) {
        if (params != null) mParams.putAll(params);
        return this;
    }

    RequestBuilder addQueryParams(Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) addQueryParam(entry.getKey(), entry.getValue());
        }
        return this;
    }

    private void addQueryParam(String key, Object value) {
        // Nulls are dropped at every depth, so a null list item or map value adds nothing.
        if (value == null) return;
        if (value instanceof Collection) {
            // Each collection item repeats the key with [] appended, e.g. "ids" with [3, 5] gives
            // ids[]=3&ids[]=5.
            for (Object item : (Collection<?>) value) addQueryParam(key + "[]", item);
        } else if (value instanceof Map) {
            // Map entries nest the key, e.g. "filter" with {"state": "open"} gives
            // filter[state]=open; deeper lists and maps keep extending it, as in filter[ids][]=3.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) addQueryParam(key + "[" + entry.getKey() + "]", entry.getValue());
        } else {
            mUrl.addQueryParameter(key, toText(value));
        }
    }

    /** Form parts the same way as query parameters; a File becomes a file upload. */
    private static void addFormPart(MultipartBody.Builder form, String key, Object value) {
        if (value == null) return;
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) addFormPart(form, key + "[]", item);
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) addFormPart(form, key + "[" + entry.getKey() + "]", entry.getValue());
        } else if (value instanceof File) {
            File file = (File) value;
            // The part's filename is the file's own name, and its type is always
            // application/octet-stream whatever the file holds.
            form.addFormDataPart(key, file.getName(), RequestBody.create(file, MediaType.get("application/octet-stream")));
        } else {
            form.addFormDataPart(key, toText(value));
        }
    }

    private static String toText(Object value) {
        // A Calendar is reduced to its instant, so it is formatted exactly like a Date.
        if (value instanceof Calendar) value = ((Calendar) value).getTime();
        // withColonInTimeZone(true) writes the zone offset as hh:mm instead of hhmm. A new
        // formatter is made for each value, so no DateFormat instance is shared.
        if (value instanceof Date) return new StdDateFormat().withColonInTimeZone(true).format((Date) value);
        // A nested model becomes its JSON text as one single value, not a set of bracketed keys.
        if (value instanceof BaseModel) return ((BaseModel) value).toJSON();
        return value.toString();
    }

    void setRole(String role) {
        mRole = role;
    }

    void setDeviceFingerprint(String deviceFingerprint) {
        mDeviceFingerprint = deviceFingerprint;
    }

    void setCalleBexDeviceToken(String calleBexDeviceToken) {
        mCalleBexDeviceToken = calleBexDeviceToken;
    }

    void setWAFToken(String wafToken) {
        mWAFToken = wafToken;
    }

    Request build() {
        Request.Builder builder = new Request.Builder().url(mUrl.build()).tag(mTag)
                .header("Accept", "application/json");
        // The bearer header is sent only when isAuthorized() returns true; an authorization that
        // is not authorized still supplies its team and role.
        if (mAuthorization != null && mAuthorization.isAuthorized())
            builder.header("Authorization", "Bearer " + mAuthorization.token);
        // An empty team string is treated as no team.
        if (mAuthorization != null && mAuthorization.team != null && !mAuthorization.team.isEmpty())
            builder.header("X-Team-Id", mAuthorization.team);
        if (mRole != null) builder.header("X-Role", mRole);
        if (mUserAgent != null) builder.header("User-Agent", mUserAgent);
        if (mDeviceFingerprint != null) builder.header("X-Device-Fingerprint", mDeviceFingerprint);
        if (mCalleBexDeviceToken != null) builder.header("X-CalleBex-Device-Token", mCalleBexDeviceToken);
        if (mWAFToken != null) builder.header("x-aws-waf-token", mWAFToken);

        // unset (null) parameters are left out of the body, as they are of the query and the form
        mParams.values().removeIf(java.util.Objects::isNull);
        // Only top-level values are checked; one File among them switches the whole body to
        // multipart.
        boolean hasFile = false;
        for (Object value : mParams.values()) hasFile |= value instanceof File;
        RequestBody body = null;
        // GET never carries a body, so parameters given to a GET through addParams are not sent;
        // only query parameters reach the server.
        if (mMethod != Method.GET && hasFile) {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : mParams.entrySet()) addFormPart(form, entry.getKey(), entry.getValue());
            body = form.build();
        } else if (mMethod != Method.GET && (mMethod != Method.DELETE || !mParams.isEmpty())) {
            String json;
            try {
                json = BaseModel.getObjectMapper().writeValueAsString(mParams);
            } catch (JsonProcessingException e) {
                // The checked Jackson error is rethrown unchecked, so build() needs no throws
                // clause and a parameter Jackson cannot write fails at once in the caller.
                throw new IllegalArgumentException("Parameters cannot be written as JSON", e);
            }
            body = RequestBody.create(json, JSON);
        }
        // The enum names equal the HTTP verbs, so name() is passed straight to OkHttp.
        return builder.method(mMethod.name(), body).build();
    }
}
