/*
 * Immutable request value; isValid accepts it when at least one of the two identifiers is usable.
 */
package com.callebex.sdk.service.object.request;

/** Names a key on the server by its OTA id or its external id; for a new key, its validity in ms since 1970. */
public final class OtaKeyRequest {
    private final Long otaId;
    private final String extId;
    public final Long beginDate;
    public final Long endDate;

    public OtaKeyRequest(Long otaId, String extId, Long beginDate, Long endDate) {
        this.otaId = otaId;
        this.extId = extId;
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    public Long getOtaId() {
        return otaId;
    }

    public String getExtId() {
        return extId;
    }

    /**
     * A null or zero OTA id counts as missing. For example, otaId 0 with an empty extId is
     * invalid, while otaId 0 with extId "abc" is valid.
     */
    public boolean isValid() {
        return (otaId != null && otaId != 0) || (extId != null && !extId.isEmpty());
    }
}
