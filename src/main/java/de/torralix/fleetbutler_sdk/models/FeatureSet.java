/*
 * Holds the settings that say which features are turned on, as the backend sends them: two enum
 * settings, a run of Boolean flags and several strings. Jackson fills it via fromJSON, and CREATOR
 * rebuilds it from the single JSON string it reads from a Parcel. Adding a field therefore needs
 * the field and its @JsonProperty for both paths, plus a line in equals. equals compares every
 * field, so any changed flag makes two sets differ.
 */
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

    /**
     * Read through EnumSharingSchema; an absent key leaves it null.
     */
    @JsonProperty("sharing_schema")
    public EnumSharingSchema sharingSchema;

    /**
     * Flags are boxed Booleans with three states: true, false, and null when the key is absent or
     * JSON null. Unboxing a null flag, for example in a plain if, throws a NullPointerException.
     */
    @JsonProperty("requires_client_proximity_for_remote_unlock")
    public Boolean requiresClientProximityForRemoteUnlock;

    @JsonProperty("private_bookings")
    public Boolean privateBookings;

    @JsonProperty("commercial_bookings")
    public Boolean commercialBookings;

    @JsonProperty("station_based_map")
    public Boolean stationBasedMap;

    @JsonProperty("station_based_map_shows_parkings")
    public Boolean stationBasedMapShowsParkings;

    @JsonProperty("station_based_map_shows_vehicles")
    public Boolean stationBasedMapShowsVehicles;

    @JsonProperty("cost_centers")
    public Boolean costCenters;

    @JsonProperty("customer_reference")
    public Boolean customerReference;

    @JsonProperty("enable_pin_security")
    public Boolean enablePinSecurity;

    @JsonProperty("advertise_damage_assessment")
    public Boolean advertiseDamageAssessment;

    /**
     * carpooling and carpoolingEnrolled come from separate keys and are stored and compared
     * independently; nothing here ties one to the other.
     */
    @JsonProperty("carpooling")
    public Boolean carpooling;

    @JsonProperty("family_sharing")
    public Boolean familySharing;

    @JsonProperty("digital_license_check")
    public Boolean digitalLicenseCheck;

    @JsonProperty("drivers_logs")
    public Boolean driversLogs;

    @JsonProperty("qr_code_vehicle_search")
    public Boolean qrCodeVehicleSearch;

    @JsonProperty("carpooling_enrolled")
    public Boolean carpoolingEnrolled;

    /**
     * The second enum setting, read through EnumDefaultBookingMode; it is null when the key is
     * absent.
     */
    @JsonProperty("default_booking_mode")
    public EnumDefaultBookingMode defaultBookingMode;

    /**
     * The string fields keep the backend's text as it is, links included; an empty string and a
     * missing key stay distinct, as "" and null.
     */
    @JsonProperty("carpooling_address")
    public String carpoolingAddress;

    @JsonProperty("manual_license_validation_info")
    public String manualLicenseValidationInfo;

    @JsonProperty("newsletter_consent_text")
    public String newsletterConsentText;

    @JsonProperty("invoices_url")
    public String invoicesUrl;

    @JsonProperty("subscriptions_management_url")
    public String subscriptionsManagementUrl;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        FeatureSet o = (FeatureSet) other;
        // Objects.equals treats null as equal only to null, so a set where private_bookings was
        // absent differs from one where it was false.
        return Objects.equals(sharingSchema, o.sharingSchema) &&
                Objects.equals(requiresClientProximityForRemoteUnlock, o.requiresClientProximityForRemoteUnlock) &&
                Objects.equals(privateBookings, o.privateBookings) &&
                Objects.equals(commercialBookings, o.commercialBookings) &&
                Objects.equals(stationBasedMap, o.stationBasedMap) &&
                Objects.equals(stationBasedMapShowsParkings, o.stationBasedMapShowsParkings) &&
                Objects.equals(stationBasedMapShowsVehicles, o.stationBasedMapShowsVehicles) &&
                Objects.equals(costCenters, o.costCenters) &&
                Objects.equals(customerReference, o.customerReference) &&
                Objects.equals(enablePinSecurity, o.enablePinSecurity) &&
                Objects.equals(advertiseDamageAssessment, o.advertiseDamageAssessment) &&
                Objects.equals(carpooling, o.carpooling) &&
                Objects.equals(familySharing, o.familySharing) &&
                Objects.equals(digitalLicenseCheck, o.digitalLicenseCheck) &&
                Objects.equals(driversLogs, o.driversLogs) &&
                Objects.equals(qrCodeVehicleSearch, o.qrCodeVehicleSearch) &&
                Objects.equals(carpoolingEnrolled, o.carpoolingEnrolled) &&
                Objects.equals(defaultBookingMode, o.defaultBookingMode) &&
                Objects.equals(carpoolingAddress, o.carpoolingAddress) &&
                Objects.equals(manualLicenseValidationInfo, o.manualLicenseValidationInfo) &&
                Objects.equals(newsletterConsentText, o.newsletterConsentText) &&
                Objects.equals(invoicesUrl, o.invoicesUrl) &&
                Objects.equals(subscriptionsManagementUrl, o.subscriptionsManagementUrl);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static FeatureSet fromJSON(String json) {
        if (json == null) return null;
        try {
            // Any IOException from readValue, including a value of the wrong JSON shape such as an
            // object where a Boolean is expected, discards the whole set and returns null rather
            // than a partial one.
            return getObjectMapper().readValue(json, FeatureSet.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<FeatureSet> CREATOR = new Parcelable.Creator<FeatureSet>() {
        @Override
        public FeatureSet createFromParcel(Parcel in) {
            // The Parcel must carry the whole set as one JSON string at the current read position;
            // if readString returns null, the result here is null.
            return fromJSON(in.readString());
        }

        @Override
        public FeatureSet[] newArray(int size) {
            return new FeatureSet[size];
        }
    };
}
