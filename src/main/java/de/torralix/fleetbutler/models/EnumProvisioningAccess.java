package de.torralix.fleetbutler.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Provisioning access levels; NONE is a real wire value "none" and differs from a null field.
 */
public enum EnumProvisioningAccess
{
    PAID("paid"),
    
    FREE("free"),
    
    NONE("none");
    
    private final String value;
    
    EnumProvisioningAccess(final String s) {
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
    protected static EnumProvisioningAccess fromStringValue(final String value) {
        // Null input yields null, so a JSON null is not the same as NONE.
        if (value == null)
            return null;
        else if (value.equals("paid"))
            return EnumProvisioningAccess.PAID;
        else if (value.equals("free"))
            return EnumProvisioningAccess.FREE;
        else if (value.equals("none"))
            return EnumProvisioningAccess.NONE;
        // An unrecognised access string is logged and mapped to null, never to NONE.
        SentryLogcatAdapter.w("EnumProvisioningAccess", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
    
    
}
