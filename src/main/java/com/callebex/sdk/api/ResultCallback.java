/*
 * The outcome of a generic Api call: the parsed reply on success, or else the HTTP status and the
 * API code.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

public interface ResultCallback {
    void success(Object response);

    void failure(HttpStatus status, ApiCode code);
}
