/*
 * A Jackson model of a station: address parts, geometry (center, navigational position, radius,
 * polygon), capacity counts, the vehicles currently there, an image and a distance. One fromJSON
 * call binds the whole tree, including the nested GraphitiVehicle and Distance entries, and
 * restoring from a parcel uses the same call. equals compares all sixteen fields, nested lists
 * included, so two snapshots of a station differ as soon as any count, vehicle or distance
 * changes.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.Image;
import de.torralix.fleetbutler_sdk.models.LatLng;
import de.torralix.fleetbutler_sdk.models.Location;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * Parking (station) object extended for Graphiti API.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiParking extends BaseModel {

    /**
     * Every field is a boxed or object type, so any key missing from the JSON reads as null rather
     * than 0.
     */
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("street")
    public String street;

    /**
     * Text rather than a number, so a value such as "12a" binds unchanged.
     */
    @JsonProperty("street_number")
    public String streetNumber;

    /**
     * As a String it keeps leading zeros, so "01067" stays five characters.
     */
    @JsonProperty("zipcode")
    public String zipcode;

    @JsonProperty("town")
    public String town;

    /**
     * center and navigationalPosition are separate Locations, and nothing here derives one from
     * the other.
     */
    @JsonProperty("center")
    public Location center;

    @JsonProperty("navigational_position")
    public Location navigationalPosition;

    /**
     * Null when radius is absent from the JSON. Nothing here chooses between radius and polygon.
     */
    @JsonProperty("radius")
    public Float radius;

    /**
     * An ordered list of points. List equality is order-sensitive, so the same polygon starting at
     * another vertex compares unequal.
     */
    @JsonProperty("polygon")
    public List<LatLng> polygon;

    /**
     * The three counts are independent. No rule such as free ≤ max is checked, so capacityMax 10
     * with capacityCurrentlyFree 12 binds as given.
     */
    @JsonProperty("capacity_max")
    public Integer capacityMax;

    @JsonProperty("capacity_currently_free")
    public Integer capacityCurrentlyFree;

    @JsonProperty("locatable_cars_count")
    public Integer locatableCarsCount;

    /**
     * Bound from the current_cars key into GraphitiVehicle objects. The Java name differs from the
     * JSON key.
     */
    @JsonProperty("current_cars")
    public List<GraphitiVehicle> currentVehicles;

    @JsonProperty("image")
    public Image image;

    /**
     * A nested Distance, bound from its raw_value and formatted keys.
     */
    @JsonProperty("distance")
    public Distance distance;

    public static final Parcelable.Creator<GraphitiParking> CREATOR = new Parcelable.Creator<GraphitiParking>() {
        @Override
        public GraphitiParking createFromParcel(Parcel source) {
            // The parcel holds the object as JSON; a null string yields a null element.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public GraphitiParking[] newArray(int size) {
            return new GraphitiParking[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            // The runtime classes must match exactly.
            return false;
        }
        GraphitiParking compareObject = (GraphitiParking) otherObject;
        // Each clause is null-safe, and nested values use their own equals. The Distance and the
        // vehicle list compare element by element, while center, polygon points and image use
        // their own classes' equals.
        return (this.id == null && compareObject.id == null || this.id != null && this.id.equals(compareObject.id)) &&
                (this.name == null && compareObject.name == null || this.name != null && this.name.equals(compareObject.name)) &&
                (this.street == null && compareObject.street == null || this.street != null && this.street.equals(compareObject.street)) &&
                (this.streetNumber == null && compareObject.streetNumber == null || this.streetNumber != null && this.streetNumber.equals(compareObject.streetNumber)) &&
                (this.zipcode == null && compareObject.zipcode == null || this.zipcode != null && this.zipcode.equals(compareObject.zipcode)) &&
                (this.town == null && compareObject.town == null || this.town != null && this.town.equals(compareObject.town)) &&
                (this.center == null && compareObject.center == null || this.center != null && this.center.equals(compareObject.center)) &&
                (this.navigationalPosition == null && compareObject.navigationalPosition == null || this.navigationalPosition != null && this.navigationalPosition.equals(compareObject.navigationalPosition)) &&
                (this.radius == null && compareObject.radius == null || this.radius != null && this.radius.equals(compareObject.radius)) &&
                (this.polygon == null && compareObject.polygon == null || this.polygon != null && this.polygon.equals(compareObject.polygon)) &&
                (this.capacityMax == null && compareObject.capacityMax == null || this.capacityMax != null && this.capacityMax.equals(compareObject.capacityMax)) &&
                (this.capacityCurrentlyFree == null && compareObject.capacityCurrentlyFree == null || this.capacityCurrentlyFree != null && this.capacityCurrentlyFree.equals(compareObject.capacityCurrentlyFree)) &&
                (this.locatableCarsCount == null && compareObject.locatableCarsCount == null || this.locatableCarsCount != null && this.locatableCarsCount.equals(compareObject.locatableCarsCount)) &&
                (this.currentVehicles == null && compareObject.currentVehicles == null || this.currentVehicles != null && this.currentVehicles.equals(compareObject.currentVehicles)) &&
                (this.image == null && compareObject.image == null || this.image != null && this.image.equals(compareObject.image)) &&
                (this.distance == null && compareObject.distance == null || this.distance != null && this.distance.equals(compareObject.distance));
    }

    /**
     * Null input and any IOException both produce null.
     */
    public static GraphitiParking fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            // Nested Distance values are bound by this same call and skip unknown keys through
            // their own annotation.
            return BaseModel.getObjectMapper().readValue(jsonString, GraphitiParking.class);
        } catch (IOException e) {
            return null;
        }
    }
}
