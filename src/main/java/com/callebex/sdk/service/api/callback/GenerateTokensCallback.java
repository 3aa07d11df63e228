/*
 * Receives the SdkKey list of generated tokens; failures arrive through the inherited onApiError.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.api.dto.response.SdkKey;
import java.util.List;

public interface GenerateTokensCallback extends ApiErrorCallback {
    void onTokensGenerated(List<SdkKey> keys);
}
