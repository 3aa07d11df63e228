package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.torralix.fleetbutler_sdk.models.CarState;
import de.torralix.fleetbutler_sdk.models.DeviceData;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;
import de.torralix.fleetbutler_sdk.models.Pricing;
import de.torralix.fleetbutler_sdk.models.ReturnRequirement;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;

/**
 * Booking object extended for Graphiti API.
 */
@JsonIgnoreProperties(ignoreUnknown = true)  // Ignores all unknown attributes on deserialization.
public class GraphitiBooking extends BaseModel
{
    /**
     * The ID of the booking.
     */
    @JsonProperty("id")
    public Integer id;
    /**
     * The ID of the team the booking is taking place in.
     */
    @JsonProperty("team_id")
    public Integer teamId;
    /**
     * The team this booking takes place in.
     */
    @JsonProperty("team")
    public GraphitiTeam team;
    /**
     * The ID of the user.
     */
    @JsonProperty("user_id")
    public Integer userId;
    /**
     * The ID of the vehicle for this booking.
     */
    @JsonProperty("car_id")
    public String carId;
    /**
     * The state of the booking.
     */
    @JsonProperty("state")
    public EnumBookingState state;
    /**
     * The return requirements of the booking.
     */
    @JsonProperty("return_requirements")
    public ReturnRequirement returnRequirements;
    /**
     * The datetime the booking started, or its `from` datetime.
     */
    @JsonProperty("started_at_or_from")
    public Calendar startedAtOrFrom;
    /**
     * The datetime the booking was opened.
     */
    @JsonProperty("started_at")
    public Calendar startedAt;
    /**
     * The datetime the booking was closed, means it ended.
     */
    @JsonProperty("ended_at")
    public Calendar endedAt;
    /**
     * The datetime the booking starts.
     */
    @JsonProperty("from")
    public Calendar from;
    /**
     * The datetime the booking ends
     */
    @JsonProperty("until")
    public Calendar until;
    
    /**
     * The pricing of this booking.
     */
    @JsonProperty("pricing")
    public Pricing pricing;
    /**
     * The real-time pricing of this booking.
     */
    @JsonProperty("real_time_pricing")
    public Pricing realTimePricing;
    /**
     * Current state of the vehicle.
     */
    @JsonProperty("car_state")
    public CarState carState;
    /**
     * Device data of the connected device.
     */
    @JsonProperty("device_data")
    public DeviceData deviceData;
    /**
     * The number of incomplete driver's log entries.
     */
    @JsonProperty("incomplete_drivers_log_count")
    public Integer incompleteDriversLogCount;
    
    /**
     * The vehicle (car) object of this booking.
     */
    @JsonProperty("car")
    public GraphitiVehicle vehicle;
    
    
    /**
     * Explicitly implementation of default `equals` method.
     *
     * @param obj
     *         An object to compare.
     * @return `true`, if equals to the provided object, `false` otherwise.
     */
    @Override
    public boolean equals(final Object obj) {
        // Requiring the exact same class means a subclass instance never equals a GraphitiBooking,
        // keeping equals symmetric.
        if (obj == null || !this.getClass().equals(obj.getClass()))
            return false;
        // The cast cannot fail because the class check above already matched.
        final GraphitiBooking other = (GraphitiBooking) obj;
        // Every field is compared null-safely: two nulls are equal, and one null with one non-null
        // value is unequal. Nested objects, such as team and vehicle, are compared through their
        // own equals. Calendar.equals also compares time zone and calendar settings, so the same
        // instant in two zones is unequal. Because equals is overridden, hashCode must agree with
        // it before these objects are used as hash keys.
        return ((id == null && other.id == null) || (id != null && id.equals(other.id)))
                && ((teamId == null && other.teamId == null) || (teamId != null && teamId.equals(other.teamId)))
                && ((from == null && other.from == null) || (from != null && from.equals(other.from)))
                && ((until == null && other.until == null) || (until != null && until.equals(other.until)))
                && ((startedAt == null && other.startedAt == null) || (startedAt != null && startedAt.equals(other.startedAt)))
                && ((endedAt == null && other.endedAt == null) || (endedAt != null && endedAt.equals(other.endedAt)))
                && ((state == null && other.state == null) || (state != null && state.equals(other.state)))
                && ((carId == null && other.carId == null) || (carId != null && carId.equals(other.carId)))
                && ((userId == null && other.userId == null) || (userId != null && userId.equals(other.userId)))
                && ((realTimePricing == null && other.realTimePricing == null) || (realTimePricing != null && realTimePricing.equals(other.realTimePricing)))
                && ((pricing == null && other.pricing == null) || (pricing != null && pricing.equals(other.pricing)))
                && ((carState == null && other.carState == null) || (carState != null && carState.equals(other.carState)))
                && ((incompleteDriversLogCount == null && other.incompleteDriversLogCount == null) || (incompleteDriversLogCount != null && incompleteDriversLogCount.equals(other.incompleteDriversLogCount)))
                && ((vehicle == null && other.vehicle == null) || (vehicle != null && vehicle.equals(other.vehicle)))
                && ((team == null && other.team == null) || (team != null && team.equals(other.team)))
                && ((deviceData == null && other.deviceData == null) || (deviceData != null && deviceData.equals(other.deviceData)))
                && ((returnRequirements == null && other.returnRequirements == null) || (returnRequirements != null && returnRequirements.equals(other.returnRequirements)))
                && ((startedAtOrFrom == null && other.startedAtOrFrom == null) || (startedAtOrFrom != null && startedAtOrFrom.equals(other.startedAtOrFrom)));
    }
    
    /**
     * The Parcelable Creator to create a <code>GraphitiBooking</code> Object from a Parcel.
     */
    public static final Parcelable.Creator<GraphitiBooking> CREATOR = new Parcelable.Creator<GraphitiBooking>()
    {
        
        // The parcel holds the booking as one JSON string. Any parse failure or a null string
        // produces null instead of an exception.
        @Override
        public GraphitiBooking createFromParcel(Parcel in) {
            // readString returns null when a null string was written, which this maps to a null
            // booking.
            final String jsonString = in.readString();
            if (jsonString != null)
                return GraphitiBooking.fromJSON(jsonString);
            else
                return null;
        }
        
        @Override
        public GraphitiBooking[] newArray(int size) {
            // Android uses this to size arrays for typed parcel lists; the elements start as null.
            return new GraphitiBooking[size];
        }
    };
    
    /**
     * Deserialize from a JSON String into a <code>GraphitiBooking</code> Object.
     *
     * @param jsonStr
     *         The JSON String.
     * @return The new <code>GraphitiBooking</code> Object, or <code>null</code> if it cannot be parsed.
     */
    public static GraphitiBooking fromJSON(final String jsonStr) {
        // A null input returns null without touching the mapper.
        if (jsonStr == null)
            return null;
        // The shared mapper from BaseModel carries the project's date and naming configuration, so
        // Calendar fields parse the same way everywhere.
        final ObjectMapper objectMapper = BaseModel.getObjectMapper();
        try {
            // Unknown JSON properties are ignored through the class annotation, but a value that
            // does not fit a field's type still fails here.
            return objectMapper.readValue(jsonStr, GraphitiBooking.class);
        } catch (final IOException e) {
            // Any IOException, including malformed JSON or a type mismatch, becomes null, so
            // callers must null-check the result and cannot see why parsing failed.
            return null;
        }
    }
}
