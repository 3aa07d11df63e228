/*
 * Models a vehicle from the Graphiti API, with its location, pricing, provisioning and the
 * bookings and reservations attached to it. Like the other models here it travels through parcels
 * as JSON text: createFromParcel reads the string and fromJSON parses it with BaseModel's shared
 * mapper. equals compares all nineteen fields, including the nested Provisioning through its own
 * equals, so two vehicles match only when every nested object matches too.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.Attachment;
import de.torralix.fleetbutler_sdk.models.CarFeature;
import de.torralix.fleetbutler_sdk.models.EnumFuelType;
import de.torralix.fleetbutler_sdk.models.EnumVehicleType;
import de.torralix.fleetbutler_sdk.models.Image;
import de.torralix.fleetbutler_sdk.models.Insurance;
import de.torralix.fleetbutler_sdk.models.Location;
import de.torralix.fleetbutler_sdk.models.Pricing;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * Vehicle (car) object extended for Graphiti API.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiVehicle extends BaseModel {

    /**
     * The id is a string here, while GraphitiTeam uses an Integer id; the two don't share a key
     * type.
     */
    @JsonProperty("id")
    public String id;

    @JsonProperty("label")
    public String label;

    @JsonProperty("license")
    public String license;

    @JsonProperty("vehicle_type")
    public EnumVehicleType vehicleType;

    @JsonProperty("fuel_type")
    public EnumFuelType fuelType;

    /**
     * Boxed so a missing fuel_level stays null instead of becoming 0.0; equals compares it with
     * Float.equals, so 0.0f and -0.0f differ and NaN matches NaN.
     */
    @JsonProperty("fuel_level")
    public Float fuelLevel;

    @JsonProperty("has_fuel_charge_card")
    public Boolean hasFuelChargeCard;

    /**
     * Boxed like the other flags, so null means the body didn't say, which is distinct from false.
     */
    @JsonProperty("available")
    public Boolean available;

    @JsonProperty("image")
    public Image image;

    @JsonProperty("location")
    public Location location;

    /**
     * Same Location type as location, parsed from a separate key; the two are compared
     * independently in equals.
     */
    @JsonProperty("location_details")
    public Location locationDetails;

    @JsonProperty("distance")
    public Distance distance;

    @JsonProperty("pricing")
    public Pricing pricing;

    /**
     * Nested Provisioning, defined below; equals relies on its override rather than identity.
     */
    @JsonProperty("car_provisioning")
    public Provisioning carProvisioning;

    @JsonProperty("car_features")
    public List<CarFeature> carFeatures;

    @JsonProperty("legal_documents")
    public List<Attachment> legalDocuments;

    @JsonProperty("vehicle_usage_instructions_url")
    public String vehicleUsageInstructionsUrl;

    /**
     * Uses the same element types as UserStatus, so a vehicle carries its own bookings and
     * reservations in the shape of the user's status.
     */
    @JsonProperty("bookings")
    public List<GraphitiBooking> bookings;

    @JsonProperty("reservations")
    public List<VehicleReservation> reservations;

    /**
     * Rebuilds a vehicle from the JSON string stored in the parcel; a string that fails to parse
     * gives null too, because fromJSON swallows the IOException.
     */
    public static final Parcelable.Creator<GraphitiVehicle> CREATOR = new Parcelable.Creator<GraphitiVehicle>() {
        @Override
        public GraphitiVehicle createFromParcel(Parcel source) {
            // The parcel holds the object as JSON; a null string yields a null element.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public GraphitiVehicle[] newArray(int size) {
            return new GraphitiVehicle[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        // getClass rather than instanceof: a subclass instance never equals a GraphitiVehicle, and
        // the cast below can't fail.
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        GraphitiVehicle compareObject = (GraphitiVehicle) otherObject;
        // Every pair is null-safe, and lists are order-sensitive: bookings [a, b] against [b, a]
        // make two vehicles unequal, as does null against an empty list.
        return (this.id == null && compareObject.id == null || this.id != null && this.id.equals(compareObject.id)) &&
                (this.label == null && compareObject.label == null || this.label != null && this.label.equals(compareObject.label)) &&
                (this.license == null && compareObject.license == null || this.license != null && this.license.equals(compareObject.license)) &&
                (this.vehicleType == null && compareObject.vehicleType == null || this.vehicleType != null && this.vehicleType.equals(compareObject.vehicleType)) &&
                (this.fuelType == null && compareObject.fuelType == null || this.fuelType != null && this.fuelType.equals(compareObject.fuelType)) &&
                (this.fuelLevel == null && compareObject.fuelLevel == null || this.fuelLevel != null && this.fuelLevel.equals(compareObject.fuelLevel)) &&
                (this.hasFuelChargeCard == null && compareObject.hasFuelChargeCard == null || this.hasFuelChargeCard != null && this.hasFuelChargeCard.equals(compareObject.hasFuelChargeCard)) &&
                (this.available == null && compareObject.available == null || this.available != null && this.available.equals(compareObject.available)) &&
                (this.image == null && compareObject.image == null || this.image != null && this.image.equals(compareObject.image)) &&
                (this.location == null && compareObject.location == null || this.location != null && this.location.equals(compareObject.location)) &&
                (this.locationDetails == null && compareObject.locationDetails == null || this.locationDetails != null && this.locationDetails.equals(compareObject.locationDetails)) &&
                (this.distance == null && compareObject.distance == null || this.distance != null && this.distance.equals(compareObject.distance)) &&
                (this.pricing == null && compareObject.pricing == null || this.pricing != null && this.pricing.equals(compareObject.pricing)) &&
                (this.carProvisioning == null && compareObject.carProvisioning == null || this.carProvisioning != null && this.carProvisioning.equals(compareObject.carProvisioning)) &&
                (this.carFeatures == null && compareObject.carFeatures == null || this.carFeatures != null && this.carFeatures.equals(compareObject.carFeatures)) &&
                (this.legalDocuments == null && compareObject.legalDocuments == null || this.legalDocuments != null && this.legalDocuments.equals(compareObject.legalDocuments)) &&
                (this.vehicleUsageInstructionsUrl == null && compareObject.vehicleUsageInstructionsUrl == null || this.vehicleUsageInstructionsUrl != null && this.vehicleUsageInstructionsUrl.equals(compareObject.vehicleUsageInstructionsUrl)) &&
                (this.bookings == null && compareObject.bookings == null || this.bookings != null && this.bookings.equals(compareObject.bookings)) &&
                (this.reservations == null && compareObject.reservations == null || this.reservations != null && this.reservations.equals(compareObject.reservations));
    }

    /**
     * Null input and any IOException both produce null.
     */
    public static GraphitiVehicle fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            // Keys the class doesn't declare are skipped because of ignoreUnknown, so extra server
            // fields don't break parsing; bad JSON surfaces as an IOException and becomes null.
            return BaseModel.getObjectMapper().readValue(jsonString, GraphitiVehicle.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Which booking modes the vehicle allows and the insurances it comes with.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Provisioning {
        @JsonProperty("commercial_access")
        public EnumProvisioningAccess commercialAccess;

        @JsonProperty("private_access")
        public EnumProvisioningAccess privateAccess;

        @JsonProperty("insurances")
        public List<Insurance> insurances;

        @Override
        public boolean equals(Object otherObject) {
            // Same exact-class check as the outer equals, so the cast below can't throw.
            if (otherObject == null || !getClass().equals(otherObject.getClass())) {
                return false;
            }
            Provisioning compareObject = (Provisioning) otherObject;
            // The access fields are compared by reference with ==, so two nulls match; the
            // insurance lists use List.equals after a null check, so their order counts.
            return commercialAccess == compareObject.commercialAccess && privateAccess == compareObject.privateAccess
                    && (insurances == null ? compareObject.insurances == null : insurances.equals(compareObject.insurances));
        }
    }
}
