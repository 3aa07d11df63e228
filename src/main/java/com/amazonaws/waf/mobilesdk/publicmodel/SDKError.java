/*
 * INTERNAL_ERROR is the only error kind defined for token callbacks.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

/**
 * Errors passed to a token callback instead of a token.
 */
public enum SDKError {
    INTERNAL_ERROR
}
