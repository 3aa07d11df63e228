/*
 * Parsed from the JSON answer; fields absent from the JSON become null.
 */
package com.callebex.sdk.service.object.response;

import org.json.JSONObject;

/** The server's answer to ending a key. */
public final class KeyResponse {
    public final Long otaId;
    public final String extId;
    public final String state;

    public KeyResponse(JSONObject json) {
        // has is checked first because optLong would give 0 for a missing id rather than null.
        otaId = json.has("id") ? json.optLong("id") : null;
        extId = json.optString("ext_id", null);
        state = json.optString("state", null);
    }
}
