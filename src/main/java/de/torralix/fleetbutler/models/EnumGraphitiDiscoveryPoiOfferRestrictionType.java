package de.torralix.fleetbutler.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Restriction types of a POI offer; the wire string for EMAIL_VERIFICATION is
 * "e_mail_verification", not the constant name in lowercase.
 */
public enum EnumGraphitiDiscoveryPoiOfferRestrictionType
{
    EMAIL_VERIFICATION("e_mail_verification"),
    
    DRIVER_LICENSE_VERIFICATION("driver_license_verification"),
    
    CANCELLATION_FEES("cancellation_fees");
    
    private final String value;
    
    EnumGraphitiDiscoveryPoiOfferRestrictionType(final String s) {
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
    protected static EnumGraphitiDiscoveryPoiOfferRestrictionType fromStringValue(final String value) {
        if (value == null)
            return null;
        else if (value.equals("e_mail_verification"))
            return EnumGraphitiDiscoveryPoiOfferRestrictionType.EMAIL_VERIFICATION;
        else if (value.equals("driver_license_verification"))
            return EnumGraphitiDiscoveryPoiOfferRestrictionType.DRIVER_LICENSE_VERIFICATION;
        else if (value.equals("cancellation_fees"))
            return EnumGraphitiDiscoveryPoiOfferRestrictionType.CANCELLATION_FEES;
        // An unknown restriction is logged and returned as null, so a list of restrictions can
        // hold null entries.
        SentryLogcatAdapter.w("EnumGraphitiDiscoveryPoiOfferRestrictionType", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
    
    
}
