/*
 * Standalone callback for ending a key: success carries the server's KeyResponse, and failure
 * carries the HTTP status and API code, since it does not extend ApiErrorCallback.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.response.KeyResponse;

public interface EndKeyCallback {
    void onSuccess(KeyResponse response);

    void onFailure(HttpStatus status, ApiCode code);
}
