/*
 * Models one map area of a team, with a kind, a centre point and an outline of points.
 * GraphitiTeam holds a list of these, and its equals calls TeamArea.equals for each element.
 * Parcels carry an area as a JSON string that createFromParcel hands to fromJSON, parsed with
 * BaseModel's shared mapper.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.LatLng;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * An area of a team, drawn on the map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TeamArea extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("area_kind")
    public EnumTeamAreaKind areaKind;

    @JsonProperty("center")
    public LatLng center;

    /**
     * The outline as an ordered list of LatLng points; order is kept from the JSON array and
     * counts in equals.
     */
    @JsonProperty("polygon")
    public List<LatLng> polygon;

    public static final Parcelable.Creator<TeamArea> CREATOR = new Parcelable.Creator<TeamArea>() {
        @Override
        public TeamArea createFromParcel(Parcel source) {
            // The parcel holds the object as JSON; a null string yields a null element.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public TeamArea[] newArray(int size) {
            return new TeamArea[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        TeamArea compareObject = (TeamArea) otherObject;
        // All four fields compare null-safely; two areas with the same points in another order,
        // such as A, B, C against B, C, A, are unequal even if they outline the same shape.
        return (this.id == null && compareObject.id == null || this.id != null && this.id.equals(compareObject.id)) &&
                (this.areaKind == null && compareObject.areaKind == null || this.areaKind != null && this.areaKind.equals(compareObject.areaKind)) &&
                (this.center == null && compareObject.center == null || this.center != null && this.center.equals(compareObject.center)) &&
                (this.polygon == null && compareObject.polygon == null || this.polygon != null && this.polygon.equals(compareObject.polygon));
    }

    /**
     * Null input and any IOException both produce null.
     */
    public static TeamArea fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            // Unknown keys are skipped; a malformed body becomes null through the catch below.
            return BaseModel.getObjectMapper().readValue(jsonString, TeamArea.class);
        } catch (IOException e) {
            return null;
        }
    }
}
