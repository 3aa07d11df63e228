/*
 * Holds one token string; getValue returns null until a value is set, and isTokenNullOrEmpty
 * treats null and empty alike.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

/**
 * A WAF token as returned by the token service.
 */
public final class WAFToken {
    private String value;

    public String getValue() {
        return value;
    }

    /**
     * @return true if no token value is held
     */
    public boolean isTokenNullOrEmpty() {
        return value == null || value.isEmpty();
    }
}
