/*
 * Delivers one VehicleSynthesis row, or the BleError that kept it from being read.
 */
package com.callebex.sdk.action.callback;

import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

public interface VehicleDataListener {
    void onVehicleData(VehicleSynthesis synthesis);

    void onBleError(BleError error);
}
