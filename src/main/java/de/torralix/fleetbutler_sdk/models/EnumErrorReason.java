/*
 * Translates the error reason text sent in JSON into constants and back. Jackson calls
 * fromStringValue when reading, and that method tries each known text in turn; toString returns
 * the stored text, so printing a constant yields "must_be_driver" and not "MUST_BE_DRIVER".
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumErrorReason {

    HAS_NOT_COMPLETE_PROFILE("has_not_complete_profile"),
    HAS_NOT_VALID_LICENSE("has_not_valid_license"),
    HAS_NOT_DRIVER_CUSTOMER_DATA("has_not_driver_customer_data"),
    HAS_NOT_DRIVER_PAYMENT_DATA("has_not_driver_payment_data"),
    MUST_BE_DRIVER("must_be_driver"),
    CONFIRMATION_ERROR("confirmation_error"),
    NOT_IN_VEHICLE_PROXIMITY("not_in_vehicle_proximity"),
    AUTHORIZATION_FAILED("authorization_failed");

    /**
     * Set once from the constructor argument; every constant passes a literal, so these constants
     * never reach the empty-string fallback in toString.
     */
    private final String value;

    EnumErrorReason(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    /**
     * The texts are all distinct, so the order of the checks below does not change the result.
     */
    @JsonCreator
    protected static EnumErrorReason fromStringValue(String labelValue) {
        if (labelValue == null)
            return null;

        if (String.valueOf(labelValue).equals("has_not_complete_profile"))
            return EnumErrorReason.HAS_NOT_COMPLETE_PROFILE;
        if (String.valueOf(labelValue).equals("has_not_valid_license"))
            return EnumErrorReason.HAS_NOT_VALID_LICENSE;
        if (String.valueOf(labelValue).equals("has_not_driver_customer_data"))
            return EnumErrorReason.HAS_NOT_DRIVER_CUSTOMER_DATA;
        if (String.valueOf(labelValue).equals("has_not_driver_payment_data"))
            return EnumErrorReason.HAS_NOT_DRIVER_PAYMENT_DATA;
        if (String.valueOf(labelValue).equals("must_be_driver"))
            return EnumErrorReason.MUST_BE_DRIVER;
        if (String.valueOf(labelValue).equals("confirmation_error"))
            return EnumErrorReason.CONFIRMATION_ERROR;
        if (String.valueOf(labelValue).equals("not_in_vehicle_proximity"))
            return EnumErrorReason.NOT_IN_VEHICLE_PROXIMITY;
        if (String.valueOf(labelValue).equals("authorization_failed"))
            return EnumErrorReason.AUTHORIZATION_FAILED;

        // Text outside the eight known reasons is logged as a warning and becomes null, so code
        // that reads the reason must allow for null.
        SentryLogcatAdapter.w( "EnumErrorReason", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}
