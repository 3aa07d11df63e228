/*
 * Holds one booking as the backend sends it: times as Calendars, a state enum, nested team, car,
 * device, pricing, location and cost-center models, and lists of notifications, actions and booked
 * extras. The whole tree is parsed in one pass by BaseModel's shared mapper, so a failure anywhere
 * in it makes fromJSON return null. A Parcel restores the booking by parsing a JSON string again,
 * which rebuilds every nested object fresh. Equality walks the same tree, so comparing two
 * bookings calls equals on each nested model and on each list element.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * A Booking as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Booking extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("team_id")
    public Integer teamId;

    @JsonProperty("team")
    public Team team;

    @JsonProperty("car")
    public Car car;

    @JsonProperty("device_data")
    public DeviceData deviceData;

    @JsonProperty("state")
    public EnumBookingState state;

    @JsonProperty("car_state")
    public CarState carState;

    @JsonProperty("pricing")
    public Pricing pricing;

    @JsonProperty("from")
    public Calendar from;

    @JsonProperty("until")
    public Calendar until;

    @JsonProperty("started_at_or_from")
    public Calendar startedAtOrFrom;

    @JsonProperty("ended_at")
    public Calendar endedAt;

    @JsonProperty("startable_at")
    public Calendar startableAt;

    @JsonProperty("latest_startable_at")
    public Calendar latestStartableAt;

    @JsonProperty("is_private")
    public Boolean isPrivate;

    /**
     * Compared with Float.equals in equals(), so NaN equals NaN while 0.0f and -0.0f count as
     * different.
     */
    @JsonProperty("start_mileage")
    public Float startMileage;

    @JsonProperty("can_book_again")
    public Boolean canBookAgain;

    @JsonProperty("calendar_url")
    public String calendarUrl;

    @JsonProperty("notifications")
    public List<BookingNotification> notifications;

    @JsonProperty("booking_actions")
    public List<BookingAction> bookingActions;

    @JsonProperty("pickup_location")
    public Location pickupLocation;

    @JsonProperty("return_location")
    public Location returnLocation;

    @JsonProperty("return_requirements")
    public ReturnRequirement returnRequirements;

    @JsonProperty("drivers_log_active")
    public Boolean driversLogActive;

    @JsonProperty("requires_customer_reference")
    public Boolean requiresCustomerReference;

    @JsonProperty("incomplete_drivers_log_count")
    public Integer incompleteDriversLogCount;

    @JsonProperty("cost_center")
    public CostCenter costCenter;

    @JsonProperty("customer_reference")
    public String customerReference;

    @JsonProperty("booked_extras")
    public List<BookableExtra> bookedExtras;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        Booking o = (Booking) other;
        // Every field takes part. Nested models are compared through their own equals. The
        // Calendar fields compare instant and settings including time zone, so the same moment in
        // two zones differs. The lists are compared in order, and a Boolean or Integer null never
        // equals false or 0.
        return Objects.equals(id, o.id) &&
                Objects.equals(teamId, o.teamId) &&
                Objects.equals(team, o.team) &&
                Objects.equals(car, o.car) &&
                Objects.equals(deviceData, o.deviceData) &&
                Objects.equals(state, o.state) &&
                Objects.equals(carState, o.carState) &&
                Objects.equals(pricing, o.pricing) &&
                Objects.equals(from, o.from) &&
                Objects.equals(until, o.until) &&
                Objects.equals(startedAtOrFrom, o.startedAtOrFrom) &&
                Objects.equals(endedAt, o.endedAt) &&
                Objects.equals(startableAt, o.startableAt) &&
                Objects.equals(latestStartableAt, o.latestStartableAt) &&
                Objects.equals(isPrivate, o.isPrivate) &&
                Objects.equals(startMileage, o.startMileage) &&
                Objects.equals(canBookAgain, o.canBookAgain) &&
                Objects.equals(calendarUrl, o.calendarUrl) &&
                Objects.equals(notifications, o.notifications) &&
                Objects.equals(bookingActions, o.bookingActions) &&
                Objects.equals(pickupLocation, o.pickupLocation) &&
                Objects.equals(returnLocation, o.returnLocation) &&
                Objects.equals(returnRequirements, o.returnRequirements) &&
                Objects.equals(driversLogActive, o.driversLogActive) &&
                Objects.equals(requiresCustomerReference, o.requiresCustomerReference) &&
                Objects.equals(incompleteDriversLogCount, o.incompleteDriversLogCount) &&
                Objects.equals(costCenter, o.costCenter) &&
                Objects.equals(customerReference, o.customerReference) &&
                Objects.equals(bookedExtras, o.bookedExtras);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Booking fromJSON(String json) {
        if (json == null) return null;
        try {
            // Any IOException from Jackson, whether malformed JSON or a nested model or list entry
            // that cannot be read, turns the whole booking into null.
            return getObjectMapper().readValue(json, Booking.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Booking> CREATOR = new Parcelable.Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            // The parcel must carry the booking as one JSON string at its read position; null or
            // unreadable text gives null instead of an exception.
            return fromJSON(in.readString());
        }

        @Override
        public Booking[] newArray(int size) {
            // The new array holds only nulls until the caller fills it.
            return new Booking[size];
        }
    };
}
