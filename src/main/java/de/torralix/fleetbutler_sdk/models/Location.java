/*
 * Describes a place with plain, center and navigational coordinates, address text, an optional
 * polygon of LatLng points and a radius, all decoded from JSON. fromJSON parses through the mapper
 * from getObjectMapper() and returns null on any read failure. CREATOR rebuilds an instance by
 * reading one string from the parcel and passing it to fromJSON. equals walks every field, so it
 * relies on LatLng.equals for the polygon and Calendar.equals for createdAt.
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
 * A Location as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Location extends BaseModel {

    @JsonProperty("lat")
    public Float lat;

    @JsonProperty("lng")
    public Float lng;

    @JsonProperty("center_lat")
    public Float centerLat;

    @JsonProperty("center_lng")
    public Float centerLng;

    @JsonProperty("navigational_lat")
    public Float navigationalLat;

    @JsonProperty("navigational_lng")
    public Float navigationalLng;

    @JsonProperty("name")
    public String name;

    @JsonProperty("address")
    public String address;

    @JsonProperty("parking_id")
    public Integer parkingId;

    /**
     * Order matters for equality. List.equals compares element by element, so the same points in
     * another order make two locations unequal.
     */
    @JsonProperty("polygon")
    public List<LatLng> polygon;

    @JsonProperty("radius")
    public Float radius;

    @JsonProperty("kind")
    public EnumLocationKind kind;

    @JsonProperty("pickup_description")
    public String pickupDescription;

    @JsonProperty("return_description")
    public String returnDescription;

    /**
     * Calendar.equals also compares calendar settings such as time zone. The same instant read
     * with different zones is therefore unequal.
     */
    @JsonProperty("created_at")
    public Calendar createdAt;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        Location o = (Location) other;
        // The exact class check above keeps subclasses from comparing equal. Float fields here
        // compare by bit pattern.
        return Objects.equals(lat, o.lat) &&
                Objects.equals(lng, o.lng) &&
                Objects.equals(centerLat, o.centerLat) &&
                Objects.equals(centerLng, o.centerLng) &&
                Objects.equals(navigationalLat, o.navigationalLat) &&
                Objects.equals(navigationalLng, o.navigationalLng) &&
                Objects.equals(name, o.name) &&
                Objects.equals(address, o.address) &&
                Objects.equals(parkingId, o.parkingId) &&
                Objects.equals(polygon, o.polygon) &&
                Objects.equals(radius, o.radius) &&
                Objects.equals(kind, o.kind) &&
                Objects.equals(pickupDescription, o.pickupDescription) &&
                Objects.equals(returnDescription, o.returnDescription) &&
                Objects.equals(createdAt, o.createdAt);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Location fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, Location.class);
        } catch (IOException e) {
            // IOException covers both malformed JSON and values that fail to bind. The caller
            // cannot tell either case apart from a null input.
            return null;
        }
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
