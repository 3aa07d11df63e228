/*
 * Receives the key now in use; failures arrive through the inherited onApiError.
 */
package com.callebex.sdk.service.core.callback;

import com.callebex.sdk.service.object.response.OtaKey;

public interface SwitchToKeyCallback extends com.callebex.sdk.service.api.callback.ApiErrorCallback {
    void onKeySwitched(OtaKey key);
}
