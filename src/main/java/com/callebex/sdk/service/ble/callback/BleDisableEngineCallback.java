/*
 * Marker type for disableEngine that adds nothing to BleActionCallback.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleDisableEngineCallback extends BleActionCallback {
}
