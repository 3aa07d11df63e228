/*
 * Maps five ride request states, pending through cancelled, between their JSON strings and
 * constants, with unknown states logged and read as null.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * State of the ride request.
 */
public enum EnumRideRequestState {
    PENDING("pending"),
    /**
     * The underscore form in_progress is required; "in progress" or "inProgress" fall to the
     * default branch.
     */
    IN_PROGRESS("in_progress"),
    FINISHED("finished"),
    REJECTED("rejected"),
    CANCELLED("cancelled");
    private final String value;

    EnumRideRequestState(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumRideRequestState fromStringValue(String key) {
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "pending":
                return PENDING;
            case "in_progress":
                return IN_PROGRESS;
            case "finished":
                return FINISHED;
            case "rejected":
                return REJECTED;
            case "cancelled":
                return CANCELLED;
            default:
                SentryLogcatAdapter.w(EnumRideRequestState.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
                // A state the switch does not list, such as "accepted", is logged under the tag
                // EnumRideRequestState and returned as null.
                return null;
        }
    }

    /**
     * Get the value of the enum
     */
    @Override
    public String toString() {
        return this.value == null ? "" : value;
    }
}
