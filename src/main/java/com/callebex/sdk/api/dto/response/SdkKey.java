/*
 * Parses key objects from the key server's reply, one at a time or as an array, and allows any
 * field to be missing.
 */
package com.callebex.sdk.api.dto.response;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/** A key as the key server sends it, with its vehicle VIN and virtual keys (hex). */
public final class SdkKey {
    public final Long otaId;
    public final String extId;
    public final boolean enabled;
    public final String vin;
    public final String mainToken;
    public final List<String> tokens = new ArrayList<>();

    public SdkKey(JSONObject json) {
        // has() is checked so that a missing id stays null instead of becoming optLong's 0.
        otaId = json.has("id") ? json.optLong("id") : null;
        // The null fallback makes a missing field null; a missing enabled flag reads as false.
        extId = json.optString("ext_id", null);
        enabled = json.optBoolean("enabled");
        vin = json.optString("vin", null);
        mainToken = json.optString("main_token", null);
        JSONArray array = json.optJSONArray("tokens");
        // Tokens keep the array's order; a missing tokens array leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) tokens.add(array.optString(i));
    }

    public static List<SdkKey> list(JSONArray array) {
        List<SdkKey> out = new ArrayList<>();
        // A null array gives an empty list, and the keys come out in array order.
        for (int i = 0; array != null && i < array.length(); i++) out.add(new SdkKey(array.optJSONObject(i)));
        return out;
    }
}
