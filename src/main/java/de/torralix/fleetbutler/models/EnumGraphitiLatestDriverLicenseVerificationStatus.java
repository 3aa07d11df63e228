package de.torralix.fleetbutler.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Status of the latest driver license verification, distinct from the current status enum and with
 * its own wire values.
 */
public enum EnumGraphitiLatestDriverLicenseVerificationStatus
{
    WAITING_EXTERNAL("waiting_external"),
    
    DECLINED("declined"),
    
    APPROVED("approved");
    
    private final String value;
    
    EnumGraphitiLatestDriverLicenseVerificationStatus(final String s) {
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
    protected static EnumGraphitiLatestDriverLicenseVerificationStatus fromStringValue(final String value) {
        if (value == null)
            return null;
        // Switching on a String needs the null check above, since a null switch value throws
        // NullPointerException.
        switch (value) {
            case "waiting_external":
                return EnumGraphitiLatestDriverLicenseVerificationStatus.WAITING_EXTERNAL;
            case "declined":
                return EnumGraphitiLatestDriverLicenseVerificationStatus.DECLINED;
            case "approved":
                return EnumGraphitiLatestDriverLicenseVerificationStatus.APPROVED;
        }
        // Unknown statuses are logged and become null, so callers cannot tell a missing status
        // from an unsupported one.
        SentryLogcatAdapter.w("EnumGraphitiLatestDriverLicenseVerificationStatus", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
    
    
}
