package de.torralix.fleetbutler.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Relation of a discovery POI to the requesting app; the wire values are the lowercase constant
 * names.
 */
public enum EnumGraphitiDiscoveryPoiAppRelation
{
    NATIVE("native"),
    
    FOREIGN("foreign");
    
    private final String value;
    
    EnumGraphitiDiscoveryPoiAppRelation(final String s) {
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
    protected static EnumGraphitiDiscoveryPoiAppRelation fromStringValue(final String value) {
        // A JSON null maps to a null field without a warning; only non-null unknown strings are
        // logged.
        if (value == null)
            return null;
        else if (value.equals("native"))
            return EnumGraphitiDiscoveryPoiAppRelation.NATIVE;
        else if (value.equals("foreign"))
            return EnumGraphitiDiscoveryPoiAppRelation.FOREIGN;
        // Unknown strings are logged and become null, so callers must treat a null relation as
        // unknown rather than as either constant.
        SentryLogcatAdapter.w("EnumGraphitiDiscoveryPoiAppRelation", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
    
    
}
