/*
 * Immutable key value handed to the app: OTA id, external id, vin and whether the key is enabled;
 * the ids are read through getters, the rest through public fields.
 */
package com.callebex.sdk.service.object.response;

public final class OtaKey {
    private final Long otaId;
    private final String extId;
    public final String vin;
    public final boolean enabled;

    public OtaKey(Long otaId, String extId, String vin, boolean enabled) {
        this.otaId = otaId;
        this.extId = extId;
        this.vin = vin;
        this.enabled = enabled;
    }

    public Long getOtaId() {
        return otaId;
    }

    public String getExtId() {
        return extId;
    }
}
