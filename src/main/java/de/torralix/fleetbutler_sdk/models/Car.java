/*
 * Describes a bookable vehicle as the backend sends it: identity, pricing, fuel and range,
 * availability, insurance, features, legal documents, model and RFID slots. Nested objects such as
 * Pricing, Location and CarModel, and the lists, are all built by the same Jackson parse in
 * fromJSON. That parse uses the shared object mapper and returns null if the input is null or any
 * part cannot be read. CREATOR rebuilds a Car from a parcel by reading one JSON string and passing
 * it to fromJSON. equals compares every field.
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
 * A Car as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Car extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("label")
    public String label;

    @JsonProperty("description")
    public String description;

    @JsonProperty("license")
    public String license;

    @JsonProperty("image")
    public Image image;

    @JsonProperty("location")
    public Location location;

    /**
     * pricing and minimumPricing are two independent Pricing values and are compared separately.
     */
    @JsonProperty("pricing")
    public Pricing pricing;

    @JsonProperty("minimum_pricing")
    public Pricing minimumPricing;

    /**
     * Jackson maps the JSON string onto an enum constant. Under Jackson's default settings, a
     * value that fits no constant fails the parse, so fromJSON returns null for the whole car.
     */
    @JsonProperty("fuel_type")
    public EnumFuelType fuelType;

    @JsonProperty("fuel")
    public Currency fuel;

    @JsonProperty("cruising_range")
    public CruisingRange cruisingRange;

    @JsonProperty("ev_charging")
    public EnumOnOffState evCharging;

    /**
     * This is a boxed Boolean, so a missing key leaves it null rather than false. Unboxing it
     * directly will throw.
     */
    @JsonProperty("available")
    public Boolean available;

    /**
     * Calendar.equals compares the calendar's settings, such as the time zone, as well as the
     * instant. Two cars available from the same moment but in different time zones are therefore
     * unequal.
     */
    @JsonProperty("available_from")
    public Calendar availableFrom;

    @JsonProperty("insurances")
    public List<Insurance> insurances;

    /**
     * A missing key leaves this null, not 0, so check it before unboxing for comparisons such as
     * checking a driver's age.
     */
    @JsonProperty("minimum_age_insurance_requirement")
    public Integer minimumAgeInsuranceRequirement;

    @JsonProperty("return_requirements")
    public ReturnRequirement returnRequirements;

    /**
     * The three lists keep the backend's order, and equals depends on that order.
     */
    @JsonProperty("bookable_extras")
    public List<BookableExtra> bookableExtras;

    @JsonProperty("car_features")
    public List<CarFeature> carFeatures;

    @JsonProperty("legal_documents")
    public List<Attachment> legalDocuments;

    @JsonProperty("current_parking_hint")
    public String currentParkingHint;

    /**
     * The feature counts are nullable Integers and follow the same rule: an absent key means null,
     * not zero.
     */
    @JsonProperty("feature_number_of_bags")
    public Integer featureNumberOfBags;

    @JsonProperty("feature_number_of_doors")
    public Integer featureNumberOfDoors;

    @JsonProperty("feature_number_of_seats")
    public Integer featureNumberOfSeats;

    @JsonProperty("feature_payload")
    public Integer featurePayload;

    @JsonProperty("feature_loading_volume")
    public Integer featureLoadingVolume;

    @JsonProperty("vehicle_usage_instructions_url")
    public String vehicleUsageInstructionsUrl;

    @JsonProperty("has_fuel_charge_card")
    public Boolean hasFuelChargeCard;

    @JsonProperty("private_bookings_allowed")
    public Boolean privateBookingsAllowed;

    @JsonProperty("commercial_bookings_allowed")
    public Boolean commercialBookingsAllowed;

    @JsonProperty("requires_terms_acceptance")
    public Boolean requiresTermsAcceptance;

    @JsonProperty("car_model")
    public CarModel carModel;

    @JsonProperty("bookable_type")
    public EnumBookableType bookableType;

    @JsonProperty("vehicle_type")
    public EnumVehicleType vehicleType;

    @JsonProperty("exchange_type")
    public EnumExchangeType exchangeType;

    /**
     * The two RFID slots are stored and compared separately, so the same RfidSlot values in
     * swapped slots make two cars unequal.
     */
    @JsonProperty("rfid_slot1")
    public RfidSlot rfidSlot1;

    @JsonProperty("rfid_slot2")
    public RfidSlot rfidSlot2;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        Car o = (Car) other;
        // All 37 fields are compared. A new field must be added here as well, or cars that differ
        // only in that field will count as equal.
        return Objects.equals(id, o.id) &&
                Objects.equals(label, o.label) &&
                Objects.equals(description, o.description) &&
                Objects.equals(license, o.license) &&
                Objects.equals(image, o.image) &&
                Objects.equals(location, o.location) &&
                Objects.equals(pricing, o.pricing) &&
                Objects.equals(minimumPricing, o.minimumPricing) &&
                Objects.equals(fuelType, o.fuelType) &&
                Objects.equals(fuel, o.fuel) &&
                Objects.equals(cruisingRange, o.cruisingRange) &&
                Objects.equals(evCharging, o.evCharging) &&
                Objects.equals(available, o.available) &&
                Objects.equals(availableFrom, o.availableFrom) &&
                Objects.equals(insurances, o.insurances) &&
                Objects.equals(minimumAgeInsuranceRequirement, o.minimumAgeInsuranceRequirement) &&
                Objects.equals(returnRequirements, o.returnRequirements) &&
                Objects.equals(bookableExtras, o.bookableExtras) &&
                Objects.equals(carFeatures, o.carFeatures) &&
                Objects.equals(legalDocuments, o.legalDocuments) &&
                Objects.equals(currentParkingHint, o.currentParkingHint) &&
                Objects.equals(featureNumberOfBags, o.featureNumberOfBags) &&
                Objects.equals(featureNumberOfDoors, o.featureNumberOfDoors) &&
                Objects.equals(featureNumberOfSeats, o.featureNumberOfSeats) &&
                Objects.equals(featurePayload, o.featurePayload) &&
                Objects.equals(featureLoadingVolume, o.featureLoadingVolume) &&
                Objects.equals(vehicleUsageInstructionsUrl, o.vehicleUsageInstructionsUrl) &&
                Objects.equals(hasFuelChargeCard, o.hasFuelChargeCard) &&
                Objects.equals(privateBookingsAllowed, o.privateBookingsAllowed) &&
                Objects.equals(commercialBookingsAllowed, o.commercialBookingsAllowed) &&
                Objects.equals(requiresTermsAcceptance, o.requiresTermsAcceptance) &&
                Objects.equals(carModel, o.carModel) &&
                Objects.equals(bookableType, o.bookableType) &&
                Objects.equals(vehicleType, o.vehicleType) &&
                Objects.equals(exchangeType, o.exchangeType) &&
                Objects.equals(rfidSlot1, o.rfidSlot1) &&
                Objects.equals(rfidSlot2, o.rfidSlot2);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Car fromJSON(String json) {
        if (json == null) return null;
        try {
            // A failure in any nested value or list element fails the whole parse, so callers get
            // null rather than a partly filled car.
            return getObjectMapper().readValue(json, Car.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Car> CREATOR = new Parcelable.Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel in) {
            // Expects the parcel to hold the car's full JSON as one string at the read position.
            return fromJSON(in.readString());
        }

        @Override
        public Car[] newArray(int size) {
            // The Parcelable contract needs a typed array; its slots start as null.
            return new Car[size];
        }
    };
}
