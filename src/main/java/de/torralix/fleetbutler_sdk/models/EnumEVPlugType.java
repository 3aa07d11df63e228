/*
 * Maps each plug type constant to the lowercase text that stands for it in JSON. Jackson turns
 * text into a constant through fromStringValue, and toString gives the same text back, so both
 * must stay in step with the list of constants.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumEVPlugType {

    CCS("ccs"),
    CEE_BLUE("cee_blue"),
    CEE_RED("cee_red"),
    CHADEMO("chademo"),
    SCHUKO("schuko"),
    TESLA_HPC("tesla_hpc"),
    TYP1("typ1"),
    TYP2("typ2"),
    TYP3("typ3");

    private final String value;

    EnumEVPlugType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    /**
     * Exact, case-sensitive match: "typ2" yields TYP2, while "Typ2" falls through to the warning.
     */
    @JsonCreator
    protected static EnumEVPlugType fromStringValue(String labelValue) {
        if (labelValue == null)
            return null;
        if (String.valueOf(labelValue).equals("ccs"))
            return EnumEVPlugType.CCS;
        if (String.valueOf(labelValue).equals("cee_blue"))
            return EnumEVPlugType.CEE_BLUE;
        if (String.valueOf(labelValue).equals("cee_red"))
            return EnumEVPlugType.CEE_RED;
        if (String.valueOf(labelValue).equals("chademo"))
            return EnumEVPlugType.CHADEMO;
        if (String.valueOf(labelValue).equals("schuko"))
            return EnumEVPlugType.SCHUKO;
        if (String.valueOf(labelValue).equals("tesla_hpc"))
            return EnumEVPlugType.TESLA_HPC;
        if (String.valueOf(labelValue).equals("typ1"))
            return EnumEVPlugType.TYP1;
        if (String.valueOf(labelValue).equals("typ2"))
            return EnumEVPlugType.TYP2;
        if (String.valueOf(labelValue).equals("typ3"))
            return EnumEVPlugType.TYP3;
        // Unknown text is logged under the enum's name and yields null rather than an exception; a
        // newly added constant needs its own branch above, or its text ends up here.
        SentryLogcatAdapter.w("EnumEVPlugType", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}
