/*
 * Maps the two VAT status strings, "net" and "gross", in JSON to enum constants and back.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumCurrencyVatStatus { 
    NET("net"),
    GROSS("gross");

    private final String value;

    private EnumCurrencyVatStatus(String value) {
        this.value = value;
    }

    /**
     * Accepts only those two exact strings. Null, or any other spelling or case, returns null, and
     * non-null input also gets a logged warning.
     */
    @JsonCreator
    protected static EnumCurrencyVatStatus fromStringValue(String value) {
        if (value == null) {
            return null;
        } else if (String.valueOf(value).equals("net")) {
            return NET;
        } else if (String.valueOf(value).equals("gross")) {
            return GROSS;
        } else 
        SentryLogcatAdapter.w("EnumCurrencyVatStatus", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
