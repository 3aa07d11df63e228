/*
 * Holds the fourteen exchange types as constants, each bound to its JSON text. fromStringValue is
 * the Jackson creator that reads that text through a chain of exact comparisons, and toString
 * writes it back. Adding a type means adding both a constant and a matching branch.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumExchangeType {

    CLOUDBOXX("cloudboxx"),
    SIMULATION("simulation"),
    MOVELO("movelo"),
    TESLA("tesla"),
    I_LOCK_IT_V2("i_lock_it_v2"),
    EGO_MOVEMENT("ego_movement"),
    RACCESS("raccess"),
    KUMPAN("kumpan"),
    NIU("niu"),
    UNU("unu"),
    PON("pon"),
    OMNI("omni"),
    OTA_KEYS_CSM("ota_keys_csm"),
    NO_HARDWARE("no_hardware");

    /**
     * The wire text for the constant; it is final and is set only in the constructor.
     */
    private final String value;

    EnumExchangeType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    /**
     * Null input short-circuits to null, and nothing is logged.
     */
    @JsonCreator
    protected static EnumExchangeType fromStringValue(String labelValue) {
        if (labelValue == null)
            return null;
        // Each branch compares the whole string with equals, so surrounding spaces or capitals
        // prevent a match: "simulation" yields SIMULATION, while " simulation" does not.
        if (String.valueOf(labelValue).equals("cloudboxx"))
            return EnumExchangeType.CLOUDBOXX;
        if (String.valueOf(labelValue).equals("simulation"))
            return EnumExchangeType.SIMULATION;
        if (String.valueOf(labelValue).equals("movelo"))
            return EnumExchangeType.MOVELO;
        if (String.valueOf(labelValue).equals("tesla"))
            return EnumExchangeType.TESLA;
        if (String.valueOf(labelValue).equals("i_lock_it_v2"))
            return EnumExchangeType.I_LOCK_IT_V2;
        if (String.valueOf(labelValue).equals("ego_movement"))
            return EnumExchangeType.EGO_MOVEMENT;
        if (String.valueOf(labelValue).equals("raccess"))
            return EnumExchangeType.RACCESS;
        if (String.valueOf(labelValue).equals("kumpan"))
            return EnumExchangeType.KUMPAN;
        if (String.valueOf(labelValue).equals("niu"))
            return EnumExchangeType.NIU;
        if (String.valueOf(labelValue).equals("unu"))
            return EnumExchangeType.UNU;
        if (String.valueOf(labelValue).equals("pon"))
            return EnumExchangeType.PON;
        if (String.valueOf(labelValue).equals("omni"))
            return EnumExchangeType.OMNI;
        if (String.valueOf(labelValue).equals("ota_keys_csm"))
            return EnumExchangeType.OTA_KEYS_CSM;
        if (String.valueOf(labelValue).equals("no_hardware"))
            return EnumExchangeType.NO_HARDWARE;
        // Reached only when none of the fourteen texts matched; the warning carries the raw text,
        // and the caller receives null instead of an exception.
        SentryLogcatAdapter.w("EnumExchangeType", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}
