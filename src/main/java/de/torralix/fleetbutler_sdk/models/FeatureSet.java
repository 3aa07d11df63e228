package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Objects;

/**
 * A FeatureSet as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeatureSet extends BaseModel {

    @JsonProperty("sharing_schema")
    public EnumSharingSchema sharingSchema;

    @JsonProperty("requires_client_proximity_for_remote_unlock")
    public Boolean requiresClientProximityForRemoteUnlock;

    @JsonProperty("private_bookings")
    public Boolean privateBookings;

    @JsonProperty("commercial_bookings")
    public Boolean commercialBookings;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        FeatureSet o = (FeatureSet) other;
        return Objects.equals(sharingSchema, o.sharingSchema) &&
                Objects.equals(requiresClientProximityForRemoteUnlock, o.requiresClientProximityForRemoteUnlock) &&
                Objects.equals(privateBookings, o.privateBookings) &&
                Objects.equals(commercialBookings, o.commercialBookings);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static FeatureSet fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, FeatureSet.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<FeatureSet> CREATOR = new Parcelable.Creator<FeatureSet>() {
        @Override
        public FeatureSet createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public FeatureSet[] newArray(int size) {
            return new FeatureSet[size];
        }
    };
}
