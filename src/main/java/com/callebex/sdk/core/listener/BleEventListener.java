/*
 * Callbacks from the receivers: NfcReceiver passes decoded NFC events with an unsaved synthesis
 * row, and BleStateReceiver reports Bluetooth switching off.
 */
package com.callebex.sdk.core.listener;

import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.database.VehicleSynthesis;

/** Events the receivers hand to the service. */
public interface BleEventListener {
    void onNfcAction(EventValue eventValue, VehicleSynthesis vehicleSynthesis);

    void onBluetoothOff();
}
