/*
 * Wraps an OtaKeyRequest, with an optional list of syntheses, and renders both as the request body
 * that Api sends to the key server.
 */
package com.callebex.sdk.api.dto.request;

import com.callebex.sdk.service.object.request.OtaKeyRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkKeyRequest {
    private final OtaKeyRequest request;
    private JSONArray vehicleSynthesisList;

    public SdkKeyRequest(OtaKeyRequest request) {
        this.request = request;
    }

    public void setVehicleSynthesisList(JSONArray vehicleSynthesisList) {
        this.vehicleSynthesisList = vehicleSynthesisList;
    }

    public JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes the name. An unset synthesis list, or a null id
        // or date, is therefore left out of the body rather than sent as null.
        return new JSONObject().put("id", request.getOtaId()).put("ext_id", request.getExtId())
                .put("begin_date", request.beginDate).put("end_date", request.endDate)
                .put("vehicle_synthesis", vehicleSynthesisList);
    }
}
