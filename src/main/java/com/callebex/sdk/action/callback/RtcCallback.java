/*
 * A failure at any step arrives through onBleError. onRtcRevoked hands over the RtcTime that was
 * read before the clock is configured.
 */
package com.callebex.sdk.action.callback;

import com.callebex.sdk.csm.RtcTime;
import com.callebex.sdk.service.ble.enumerator.BleError;

/** Follows the setting of the vehicle clock: its state read, then its configuration or the error. */
public interface RtcCallback {
    void onRtcRevoked(RtcTime time);

    void onRtcConfigured();

    void onBleError(BleError error);
}
