/*
 * Ties the three newsletter subscription states to their JSON text; Jackson parses that text
 * through fromStringValue, and toString returns the same text.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumNewsletterSubscriptionState {

    UNSUBSCRIBED("unsubscribed"),
    CONFIRMATION_REQUESTED("confirmation_requested"),
    SUBSCRIBED("subscribed");

    private final String value;

    EnumNewsletterSubscriptionState(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    /**
     * Whole-string equals checks mean "unsubscribed" can never be mistaken for "subscribed",
     * whatever the order of the branches.
     */
    @JsonCreator
    protected static EnumNewsletterSubscriptionState fromStringValue(String labelValue) {
        if (labelValue == null)
            return null;
        if (String.valueOf(labelValue).equals("unsubscribed"))
            return EnumNewsletterSubscriptionState.UNSUBSCRIBED;
        if (String.valueOf(labelValue).equals("confirmation_requested"))
            return EnumNewsletterSubscriptionState.CONFIRMATION_REQUESTED;
        if (String.valueOf(labelValue).equals("subscribed"))
            return EnumNewsletterSubscriptionState.SUBSCRIBED;
        // Unmatched text is logged with its raw value and returned as null, so a state with no
        // branch here arrives as null.
        SentryLogcatAdapter.w("EnumNewsletterSubscriptionState", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}
