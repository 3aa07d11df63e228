/*
 * Base of the API callbacks: it receives the HTTP status and the server error code when a call to
 * the key server fails.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

public interface ApiErrorCallback {
    void onApiError(HttpStatus status, ApiCode code);
}
