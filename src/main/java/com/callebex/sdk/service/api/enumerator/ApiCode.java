/*
 * of maps the server's code string to a constant without regard to case, and returns UNKNOWN for a
 * null name or a name that matches no constant.
 */
package com.callebex.sdk.service.api.enumerator;

/** The error code the key server sends in the {@code code} field of an error answer. */
public enum ApiCode {
    UNKNOWN, NETWORK_ERROR, INVALID_RESPONSE, ACCESS_DENIED, ERROR_INVALID_AUTH_API_KEY, ERROR_SDK_OBJECT_NOT_FOUND;

    public static ApiCode of(String name) {
        for (ApiCode c : values()) if (c.name().equalsIgnoreCase(name)) return c;
        return UNKNOWN;
    }
}
