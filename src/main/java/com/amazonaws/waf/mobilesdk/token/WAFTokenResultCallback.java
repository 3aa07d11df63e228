/*
 * A single-method interface, so a lambda or method reference can implement it.
 */
package com.amazonaws.waf.mobilesdk.token;

import com.amazonaws.waf.mobilesdk.publicmodel.SDKError;
import com.amazonaws.waf.mobilesdk.publicmodel.WAFToken;

/**
 * Receives the result of {@link WAFTokenProvider#onTokenReady}: a token, or null and an error.
 */
@FunctionalInterface
public interface WAFTokenResultCallback {
    void onTokenResult(WAFToken token, SDKError error);
}
