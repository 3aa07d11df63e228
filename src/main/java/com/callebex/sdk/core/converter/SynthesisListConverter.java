/*
 * Serializes stored VehicleSynthesis rows into the JSON array that goes with key requests, one
 * object per row in list order.
 */
package com.callebex.sdk.core.converter;

import com.callebex.sdk.database.VehicleSynthesis;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The syntheses as the key server takes them; an empty array for null. */
public final class SynthesisListConverter {
    private SynthesisListConverter() {
    }

    public static JSONArray convert(List<VehicleSynthesis> syntheses) {
        JSONArray out = new JSONArray();
        if (syntheses == null) return out;
        try {
            for (VehicleSynthesis s : syntheses) {
                // A null field value drops that name, because put with null removes it. The date
                // goes as epoch milliseconds from Date.getTime.
                out.put(new JSONObject().put("synthesis", s.getSynthesisData())
                        .put("date", s.getDate() == null ? null : s.getDate().getTime())
                        .put("latitude", s.getLatitude()).put("longitude", s.getLongitude()).put("accuracy", s.getAccuracy())
                        .put("action_id", s.getActionId())
                        .put("operation", s.getLastOperation()).put("state", s.getLastState()));
            }
        } catch (JSONException e) {
            // A JSONException, for example from a non-finite coordinate, is rethrown unchecked, so
            // the caller gets no partial array.
            throw new IllegalArgumentException(e);
        }
        return out;
    }
}
