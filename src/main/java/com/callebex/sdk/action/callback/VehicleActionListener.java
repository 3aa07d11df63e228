/*
 * Every callback except onOtherOperationEvent carries a canProceed flag, so the caller can decide
 * at each stage, on success or failure, whether to go on. onOtherOperationEvent passes a raw
 * EventValue instead.
 */
package com.callebex.sdk.action.callback;

import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

/** Follows one vehicle action: the vehicle's answer, the synthesis read after it and, for doors, the completion. */
public interface VehicleActionListener {
    void onStateChange(boolean canProceed);

    void onSynthesisUpdated(VehicleSynthesis synthesis, boolean canProceed);

    void onFinished(boolean success, boolean canProceed);

    void onBleFailure(BleError error, boolean canProceed);

    void onOtherOperationEvent(EventValue value);
}
