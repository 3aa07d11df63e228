/*
 * The versions are boxed Float values rather than primitives, so the interface allows either one
 * to be null.
 */
package com.callebex.sdk.action.callback;

import com.callebex.sdk.service.ble.enumerator.BleError;

/** Told the firmware versions once the connection is up, or the failure to read them. */
public interface BleConnectionListener {
    void onVersionsReceived(Float csmVersion, Float bleVersion);

    void onBleFailure(BleError error);
}
