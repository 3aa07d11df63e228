/*
 * Receives vehicle data as OtaVehicleData, and through the inherited BleErrorCallback it also
 * receives BLE errors.
 */
package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.object.response.OtaVehicleData;

/** Receives the vehicle data read over BLE; a stored last data is an {@link com.callebex.sdk.service.object.response.OtaLastVehicleData}. */
public interface BleVehicleDataCallback extends BleErrorCallback {
    void onVehicleDataUpdated(OtaVehicleData vehicleData);
}
