/*
 * Receives the keys created on the server; failures arrive through the inherited onApiError.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;
import java.util.List;

public interface CreateKeyCallback extends ApiErrorCallback {
    void onKeyCreated(List<OtaKey> keys);
}
