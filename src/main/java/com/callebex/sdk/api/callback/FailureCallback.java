/*
 * The shared failure path of Api calls: the HTTP status plus the server's code as Api maps it.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

public interface FailureCallback {
    void onFailure(HttpStatus status, ApiCode code);
}
