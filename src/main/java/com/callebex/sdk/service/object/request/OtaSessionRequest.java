/*
 * Immutable holder of the device token, with a validity check.
 */
package com.callebex.sdk.service.object.request;

/** What the app hands to open an SDK session: the device token its backend issued. */
public final class OtaSessionRequest {
    private final String deviceToken;

    public OtaSessionRequest(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public boolean isValid() {
        // A token made only of whitespace counts as missing, just like null.
        return deviceToken != null && !deviceToken.trim().isEmpty();
    }
}
