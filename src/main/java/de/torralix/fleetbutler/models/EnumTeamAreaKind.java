package de.torralix.fleetbutler.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Kind of a team area, read from and written as its lowercase wire string.
 */
public enum EnumTeamAreaKind
{
    OPERATIONAL_AREA("operational_area"),
    
    RESTRICTED_AREA("restricted_area");
    
    private final String value;
    
    EnumTeamAreaKind(final String s) {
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
    protected static EnumTeamAreaKind fromStringValue(final String value) {
        // Matching is exact; any other string, including an empty one, reaches the warning and
        // returns null.
        if (value == null)
            return null;
        else if (value.equals("operational_area"))
            return EnumTeamAreaKind.OPERATIONAL_AREA;
        else if (value.equals("restricted_area"))
            return EnumTeamAreaKind.RESTRICTED_AREA;
        // Unknown kinds are logged and become null, so code checking for RESTRICTED_AREA treats
        // them as not restricted.
        SentryLogcatAdapter.w("EnumTeamAreaKind", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
    
    
}
