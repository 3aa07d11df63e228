/*
 * Maps the twelve fuel types to the lowercase text used in JSON. Reading goes through
 * fromStringValue, which Jackson uses as the creator and which tests each known text in order, and
 * toString writes the text back. Every constant needs both its entry here and a branch in the
 * creator.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumFuelType {

    SUPER_PETROL("super_petrol"),
    DIESEL("diesel"),
    NATURAL_GAS("natural_gas"),
    LIQUID_GAS("liquid_gas"),
    BIO_GAS("bio_gas"),
    ELECTRIC("electric"),
    HYBRID_ELECTRIC_PETROL("hybrid_electric_petrol"),
    HYBRID_ELECTRIC_DIESEL("hybrid_electric_diesel"),
    HYDROGEN("hydrogen"),
    OTHER_FUEL("other_fuel"),
    PLUGIN_HYBRID_PETROL("plugin_hybrid_petrol"),
    PLUGIN_HYBRID_DIESEL("plugin_hybrid_diesel");

    /**
     * Holds the JSON text; it is final and non-null for all declared constants.
     */
    private final String value;

    EnumFuelType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    /**
     * Null input returns null straight away, and no warning is logged for it.
     */
    @JsonCreator
    protected static EnumFuelType fromStringValue(String labelValue) {
        if (labelValue == null)
            return null;

        if (String.valueOf(labelValue).equals("super_petrol"))
            return EnumFuelType.SUPER_PETROL;
        if (String.valueOf(labelValue).equals("diesel"))
            return EnumFuelType.DIESEL;
        if (String.valueOf(labelValue).equals("natural_gas"))
            return EnumFuelType.NATURAL_GAS;
        if (String.valueOf(labelValue).equals("liquid_gas"))
            return EnumFuelType.LIQUID_GAS;
        if (String.valueOf(labelValue).equals("bio_gas"))
            return EnumFuelType.BIO_GAS;
        if (String.valueOf(labelValue).equals("electric"))
            return EnumFuelType.ELECTRIC;
        if (String.valueOf(labelValue).equals("hybrid_electric_petrol"))
            return EnumFuelType.HYBRID_ELECTRIC_PETROL;
        if (String.valueOf(labelValue).equals("hybrid_electric_diesel"))
            return EnumFuelType.HYBRID_ELECTRIC_DIESEL;
        if (String.valueOf(labelValue).equals("hydrogen"))
            return EnumFuelType.HYDROGEN;
        // OTHER_FUEL is matched only by the exact text "other_fuel"; it does not absorb unknown
        // fuels, which end up as null.
        if (String.valueOf(labelValue).equals("other_fuel"))
            return EnumFuelType.OTHER_FUEL;
        if (String.valueOf(labelValue).equals("plugin_hybrid_petrol"))
            return EnumFuelType.PLUGIN_HYBRID_PETROL;
        if (String.valueOf(labelValue).equals("plugin_hybrid_diesel"))
            return EnumFuelType.PLUGIN_HYBRID_DIESEL;

        // Unknown text, such as "petrol" without the "super_" prefix, is logged and returned as
        // null.
        SentryLogcatAdapter.w( "EnumFuelType", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}
