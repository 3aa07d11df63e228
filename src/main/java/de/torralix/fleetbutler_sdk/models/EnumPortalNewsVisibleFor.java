/*
 * Maps the portal names provider, customer_service and support from JSON to constants, returning
 * the same text through toString.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Portal for which a news entry is visible.
 */
public enum EnumPortalNewsVisibleFor {
    PROVIDER("provider"),
    CUSTOMER_SERVICE("customer_service"),
    SUPPORT("support");
    private final String value;

    EnumPortalNewsVisibleFor(String value) {
        this.value = value;
    }

    /**
     * Jackson passes the JSON string here; the switch compares with String.equals, so case and
     * underscores must match exactly, and anything else is logged and returned as null.
     */
    @JsonCreator
    protected static EnumPortalNewsVisibleFor fromStringValue(String key) {
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "provider":
                return PROVIDER;
            case "customer_service":
                return CUSTOMER_SERVICE;
            case "support":
                return SUPPORT;
            default:
                SentryLogcatAdapter.w(EnumPortalNewsVisibleFor.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
                return null;
        }
    }

    /**
     * Get the value of the enum
     */
    @Override
    public String toString() {
        // Returns the wire text; for example, CUSTOMER_SERVICE gives customer_service.
        return this.value == null ? "" : value;
    }
}
