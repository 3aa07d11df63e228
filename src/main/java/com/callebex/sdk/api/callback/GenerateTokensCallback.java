/*
 * Receives the keys with new tokens, stored locally before this is called.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.dto.response.SdkKey;
import java.util.List;

public interface GenerateTokensCallback extends FailureCallback {
    void onTokensGenerated(List<SdkKey> keys);
}
