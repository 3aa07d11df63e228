/*
 * Receives the success and error counts from the enable reply; each is 0 when absent.
 */
package com.callebex.sdk.api.callback;

public interface EnableKeyListener extends FailureCallback {
    void onSuccess(int nbSuccess, int nbError);
}
