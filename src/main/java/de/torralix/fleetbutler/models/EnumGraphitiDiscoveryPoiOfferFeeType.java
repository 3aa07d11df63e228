package de.torralix.fleetbutler.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Fee types of a POI offer, parsed from and printed as the lowercase strings given to each
 * constant.
 */
public enum EnumGraphitiDiscoveryPoiOfferFeeType
{
    SIGNUP("signup"),
    
    SUBSCRIPTION("subscription"),
    
    DISCOUNT("discount");
    
    private final String value;
    
    EnumGraphitiDiscoveryPoiOfferFeeType(final String s) {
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
    protected static EnumGraphitiDiscoveryPoiOfferFeeType fromStringValue(final String value) {
        // Comparison uses String.equals, so case and surrounding whitespace must match the wire
        // value exactly.
        if (value == null)
            return null;
        else if (value.equals("signup"))
            return EnumGraphitiDiscoveryPoiOfferFeeType.SIGNUP;
        else if (value.equals("subscription"))
            return EnumGraphitiDiscoveryPoiOfferFeeType.SUBSCRIPTION;
        else if (value.equals("discount"))
            return EnumGraphitiDiscoveryPoiOfferFeeType.DISCOUNT;
        // Unrecognised fee types degrade to null with a warning instead of aborting
        // deserialization of the offer.
        SentryLogcatAdapter.w("EnumGraphitiDiscoveryPoiOfferFeeType", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
    
    
}
