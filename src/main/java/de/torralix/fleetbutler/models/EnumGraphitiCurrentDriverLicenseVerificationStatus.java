package de.torralix.fleetbutler.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Wire values of the current driver license status, as read by Jackson through fromStringValue and
 * written back by toString.
 */
public enum EnumGraphitiCurrentDriverLicenseVerificationStatus
{
    MISSING("missing"),
    
    VALID("valid"),
    
    ABOUT_TO_EXPIRE("about_to_expire"),
    
    EXPIRED("expired");
    
    private final String value;
    
    EnumGraphitiCurrentDriverLicenseVerificationStatus(final String s) {
        value = s;
    }
    
    /**
     * Creates an object of this class from the provided value.
     *
     * @param value
     *                  the string value to parse
     * @return The class instance respective to the provided <code>value</code>.
     * @note If the provided <code>value</code> is <code>null</code>, it'll be simply ignored and <code>null</code>
     * will be returned. However, if it does not represent a valid supported value, a warning message will be logged
     * and <code>null</code> will be returned.
     */
    @JsonCreator
    protected static EnumGraphitiCurrentDriverLicenseVerificationStatus fromStringValue(final String value) {
        if (value == null)
            return null;
        // Matching is exact and case-sensitive, so "Valid" or " valid" falls through to the
        // warning and yields null.
        switch (value) {
            case "missing":
                return EnumGraphitiCurrentDriverLicenseVerificationStatus.MISSING;
            case "valid":
                return EnumGraphitiCurrentDriverLicenseVerificationStatus.VALID;
            case "about_to_expire":
                return EnumGraphitiCurrentDriverLicenseVerificationStatus.ABOUT_TO_EXPIRE;
            case "expired":
                return EnumGraphitiCurrentDriverLicenseVerificationStatus.EXPIRED;
        }
        // An unknown value is logged and mapped to null rather than thrown, so a new server status
        // leaves the field null instead of failing the whole parse.
        SentryLogcatAdapter.w("EnumGraphitiCurrentDriverLicenseVerificationStatus", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        // The value is always set by the constructor, so this returns the wire string, e.g.
        // "about_to_expire" for ABOUT_TO_EXPIRE.
        return value == null ? "" : value;
    }
    
    
}
