/*
 * Keeps only the device token of an OtaSessionRequest and adds an optional locale to form the
 * session request body.
 */
package com.callebex.sdk.api.dto.request;

import com.callebex.sdk.service.object.request.OtaSessionRequest;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkSessionRequest {
    private final String deviceToken;
    private String locale;

    public SdkSessionRequest(OtaSessionRequest request) {
        deviceToken = request.getDeviceToken();
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public JSONObject toJson() throws JSONException {
        // A locale that was never set is left out of the JSON, because put with null removes the
        // name.
        return new JSONObject().put("device_token", deviceToken).put("locale", locale);
    }
}
