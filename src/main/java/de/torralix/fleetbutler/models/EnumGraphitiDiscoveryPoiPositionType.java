package de.torralix.fleetbutler.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Position type of a discovery POI, mapped to and from its lowercase wire string.
 */
public enum EnumGraphitiDiscoveryPoiPositionType
{
    STANDALONE("standalone"),
    
    PARKING("parking");
    
    private final String value;
    
    EnumGraphitiDiscoveryPoiPositionType(final String s) {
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
    protected static EnumGraphitiDiscoveryPoiPositionType fromStringValue(final String value) {
        // A null input returns null silently; any other unmatched input is logged before returning
        // null.
        if (value == null)
            return null;
        else if (value.equals("standalone"))
            return EnumGraphitiDiscoveryPoiPositionType.STANDALONE;
        else if (value.equals("parking"))
            return EnumGraphitiDiscoveryPoiPositionType.PARKING;
        // Returning null instead of throwing keeps the rest of the POI readable when the server
        // adds a new position type.
        SentryLogcatAdapter.w("EnumGraphitiDiscoveryPoiPositionType", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
    
    
}
