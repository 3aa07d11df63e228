/*
 * Persists NFC exchange data in a private SharedPreferences file, as one comma-joined list of hex
 * event strings and one raw synthesis string. store prepends the new event and trims the list.
 * getEvents and getVehicleData decode what store wrote.
 */
package com.callebex.sdk.nfc;

import android.content.Context;
import android.content.SharedPreferences;
import com.callebex.sdk.core.codec.HexUtil;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.Synthesis;
import java.util.ArrayList;
import java.util.List;

/** Keeps the data of the last NFC exchanges: the events, newest first, and the last synthesis. */
public class NfcController {
    /**
     * Upper bound on stored events: store keeps the new event plus at most nineteen older ones.
     */
    private static final int MAX_EVENTS = 20;
    private final SharedPreferences prefs;

    public NfcController(Context context) {
        prefs = context.getSharedPreferences("CalleBexNfc", Context.MODE_PRIVATE);
    }

    public void store(byte[] event, String synthesis) {
        String events = prefs.getString("events", "");
        // An empty stored string would split into one empty element, so it becomes an empty array
        // instead.
        String[] old = events.isEmpty() ? new String[0] : events.split(",");
        StringBuilder sb = new StringBuilder(HexUtil.toHex(event));
        // Example: with twenty events stored, the loop copies old[0] to old[18] after the new
        // event, so the oldest is dropped and the list stays at twenty.
        for (int i = 0; i < old.length && i < MAX_EVENTS - 1; i++) sb.append(',').append(old[i]);
        SharedPreferences.Editor editor = prefs.edit().putString("events", sb.toString());
        // A null synthesis keeps the previously stored one rather than clearing it.
        if (synthesis != null) editor.putString("synthesis", synthesis);
        editor.apply();
    }

    public List<EventValue> getEvents() {
        List<EventValue> out = new ArrayList<>();
        // With nothing stored, the split yields a single empty string that is still passed to the
        // decoder; only the values it returns as null are skipped.
        for (String hex : prefs.getString("events", "").split(",")) {
            EventValue value = EventValue.fromBytes(HexUtil.fromHex(hex));
            if (value != null) out.add(value);
        }
        return out;
    }

    public Synthesis getVehicleData() {
        String raw = prefs.getString("synthesis", null);
        // Null when no synthesis was ever stored.
        return raw == null ? null : new Synthesis(raw);
    }
}
