/*
 * Turns each NFC broadcast into an unsaved VehicleSynthesis row for the listener. The key comes
 * from the last onKeyChanged call, so the row's key and vehicle are whatever was current when the
 * broadcast arrived. Before any such call, both are null.
 */
package com.callebex.sdk.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.core.listener.BleEventListener;
import com.callebex.sdk.nfc.NfcController;
import com.callebex.sdk.security.SecurityManager;
import com.callebex.sdk.service.object.SyncState;

/**
 * Takes the local NFC_EVENT broadcast (extras "event": the event bytes, "synthesis": the synthesis hex),
 * keeps it as the last NFC data and hands it, tied to the key in use, to the listener.
 */
public class NfcReceiver extends BroadcastReceiver {
    private final NfcController controller;
    private final BleEventListener listener;
    private Key key;

    public NfcReceiver(NfcController controller, BleEventListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    public void onKeyChanged(Key key) {
        this.key = key;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns before any parsing when SecurityManager reports NFC disabled, so nothing is
        // stored or reported.
        if (!new SecurityManager().isNfcEnabled()) return;
        EventValue event = EventValue.fromBytes(intent.getByteArrayExtra("event"));
        String synthesis = intent.getStringExtra("synthesis");
        // fromBytes gives null for a missing event extra or one under 3 bytes; such broadcasts are
        // dropped before anything is stored.
        if (event == null) return;
        controller.store(intent.getByteArrayExtra("event"), synthesis);
        VehicleSynthesis vehicleSynthesis = new VehicleSynthesis();
        vehicleSynthesis.setSynthesis(synthesis);
        vehicleSynthesis.setKey(key);
        // setVehicleId loads the Vehicle row by id, so this step reads the database.
        vehicleSynthesis.setVehicleId(key == null ? null : key.getVehicleId());
        vehicleSynthesis.setSyncState(SyncState.NEW);
        // The action id is unsigned 16-bit, 0 to 65535, so it fits an int unchanged.
        vehicleSynthesis.setActionId(event.getActionId().intValue());
        listener.onNfcAction(event, vehicleSynthesis);
    }
}
