/*
 * Extends the vehicle data and BLE error callbacks, so one object receives the data, the errors,
 * the action's answer and its end.
 */
package com.callebex.sdk.service.ble.callback;

/** Result of a vehicle action: the vehicle's answer, then for door actions its completion. */
public interface BleActionCallback extends BleVehicleDataCallback {
    void onActionPerformed(boolean canProceed);

    void onActionFinished(boolean success);
}
