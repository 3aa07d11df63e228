/*
 * Receives the keys created on the server, already stored locally, or else the failure.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.dto.response.SdkKey;
import java.util.List;

public interface CreateKeyCallback extends FailureCallback {
    void onKeyCreated(List<SdkKey> keys);
}
