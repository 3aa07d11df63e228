/*
 * Reports how many keys were enabled and how many failed; API errors come through the inherited
 * onApiError.
 */
package com.callebex.sdk.service.api.callback;

public interface EnableKeyCallback extends ApiErrorCallback {
    void onSuccess(int nbSuccess, int nbError);
}
