/*
 * Reads and writes the SDK's authentication flag, session values, device tokens and feature
 * settings in one private preferences file, reached through CalleBexService's context. setSession
 * stores a session and raises the flag, and setAuthenticated(false) wipes the session.
 * isSdkAuthenticated needs both the flag and an access token. Writes use apply, so they are
 * visible in memory at once and reach disk later. CalleBexService must have a context before any
 * method is called.
 */
package com.callebex.sdk.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import com.callebex.sdk.service.CalleBexService;
import java.util.UUID;

/** The SDK's session and settings, kept in private preferences so every instance sees the same values. */
public class SecurityManager {
    /**
     * Meta-data name looked up on the application entry of the host app's manifest.
     */
    private static final String APP_ID_META = "com.callebex.sdk.APP_ID_KEY";

    /**
     * Fetched on every call rather than cached, so it always uses the service's current context.
     */
    private SharedPreferences prefs() {
        return CalleBexService.getContext().getSharedPreferences("CalleBexSecurity", Context.MODE_PRIVATE);
    }

    /** The app id key the host app declares as meta-data in its manifest, or null. */
    public String getAppIdKey() {
        Context context = CalleBexService.getContext();
        try {
            // Without GET_META_DATA the metaData bundle is not filled in; it is also null when the
            // app declares no meta-data at all.
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString(APP_ID_META);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isAuthenticated() {
        return prefs().getBoolean("authenticated", false);
    }

    public boolean isSdkAuthenticated() {
        // Both checks are needed: setDebugAccess stores an access token without raising the flag,
        // and the flag alone does not prove that a token is present.
        return isAuthenticated() && getAccessToken() != null;
    }

    /** Dropping authentication forgets the session and the access device token. */
    public void setAuthenticated(boolean authenticated) {
        SharedPreferences.Editor editor = prefs().edit().putBoolean("authenticated", authenticated);
        // deviceToken is not removed, so the token the app supplied survives a logout, while the
        // next getAccessDeviceToken creates a new UUID.
        if (!authenticated) editor.remove("accessDeviceToken").remove("accessToken").remove("sessionToken").remove("sessionKey");
        editor.apply();
    }

    /** Identifies this installation to the key server; a new one is made when none is stored. */
    public String getAccessDeviceToken() {
        String token = prefs().getString("accessDeviceToken", null);
        if (token == null) {
            // Created lazily on the first read as a random UUID string and stored, so later reads
            // return the same value.
            token = UUID.randomUUID().toString();
            prefs().edit().putString("accessDeviceToken", token).apply();
        }
        return token;
    }

    public void setDeviceToken(String deviceToken) {
        prefs().edit().putString("deviceToken", deviceToken).apply();
    }

    public String getAccessToken() {
        return prefs().getString("accessToken", null);
    }

    public String getSessionToken() {
        return prefs().getString("sessionToken", null);
    }

    public String getSessionKey() {
        return prefs().getString("sessionKey", null);
    }

    /** Stores an opened session and marks the SDK authenticated. */
    public void setSession(String accessToken, String sessionToken, String sessionKey) {
        // All four values go through one editor, so after apply no reader sees a new access token
        // paired with an old session key.
        prefs().edit().putString("accessToken", accessToken).putString("sessionToken", sessionToken)
                .putString("sessionKey", sessionKey).putBoolean("authenticated", true).apply();
    }

    public void setDebugAccess(String accessId, String token) {
        // Overwrites the access device token and the access token directly, without touching the
        // authenticated flag or the session values.
        prefs().edit().putString("accessDeviceToken", accessId).putString("accessToken", token).apply();
    }

    public boolean isNfcEnabled() {
        // NFC defaults to on and GPS defaults to off while never set.
        return prefs().getBoolean("nfcEnabled", true);
    }

    public void setNfcEnabled(boolean enabled) {
        prefs().edit().putBoolean("nfcEnabled", enabled).apply();
    }

    public boolean isGpsEnabled() {
        return prefs().getBoolean("gpsEnabled", false);
    }

    public void setGpsEnabled(boolean enabled) {
        prefs().edit().putBoolean("gpsEnabled", enabled).apply();
    }

    public long readTimeout(long defaultSeconds) {
        // Values are stored in seconds as long; the caller's default is returned until
        // setReadTimeout has run.
        return prefs().getLong("readTimeout", defaultSeconds);
    }

    public long connectTimeout(long defaultSeconds) {
        return prefs().getLong("connectTimeout", defaultSeconds);
    }

    public void setReadTimeout(int seconds) {
        // The int is widened and stored as a long, so readers must use getLong as here; reading
        // this key with getInt would throw a ClassCastException.
        prefs().edit().putLong("readTimeout", seconds).apply();
    }

    public void setConnectTimeout(int seconds) {
        prefs().edit().putLong("connectTimeout", seconds).apply();
    }
}
