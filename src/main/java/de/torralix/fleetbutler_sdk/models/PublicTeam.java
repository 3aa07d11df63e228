/*
 * Describes a team as it is shown publicly, including nested parkings, cars, money amounts and an
 * image. fromJSON maps the backend's snake_case keys onto these fields and recurses into Parking,
 * PublicCar, Currency and Image. A failure anywhere in that tree makes the whole result null,
 * never a partly filled team. A Parcel restores a team by reading one JSON string and passing it
 * to the same parse.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

/**
 * A PublicTeam as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PublicTeam extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("color")
    public String color;

    @JsonProperty("image")
    public Image image;

    /**
     * List equality depends on order: the same parkings in a different order make equals return
     * false.
     */
    @JsonProperty("parkings")
    public List<Parking> parkings;

    @JsonProperty("cars")
    public List<PublicCar> cars;

    @JsonProperty("signup_fee")
    public Currency signupFee;

    @JsonProperty("subscription_costs")
    public Currency subscriptionCosts;

    /**
     * If the JSON string matches no constant, Jackson by default fails the read, and fromJSON then
     * returns null for the whole team.
     */
    @JsonProperty("subscription_recurrence")
    public EnumRecurrenceValues subscriptionRecurrence;

    /**
     * Boxed, so an absent value stays null, and equals treats null and 0 as different.
     */
    @JsonProperty("minimum_age_insurance_requirement")
    public Integer minimumAgeInsuranceRequirement;

    @JsonProperty("signup_url")
    public String signupUrl;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        PublicTeam o = (PublicTeam) other;
        // Every field takes part in the comparison, so a re-fetched team with one changed cost or
        // a reordered car list is unequal.
        return Objects.equals(id, o.id) &&
                Objects.equals(name, o.name) &&
                Objects.equals(color, o.color) &&
                Objects.equals(image, o.image) &&
                Objects.equals(parkings, o.parkings) &&
                Objects.equals(cars, o.cars) &&
                Objects.equals(signupFee, o.signupFee) &&
                Objects.equals(subscriptionCosts, o.subscriptionCosts) &&
                Objects.equals(subscriptionRecurrence, o.subscriptionRecurrence) &&
                Objects.equals(minimumAgeInsuranceRequirement, o.minimumAgeInsuranceRequirement) &&
                Objects.equals(signupUrl, o.signupUrl);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static PublicTeam fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, PublicTeam.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Android finds the creator through this exact public static field name, so renaming it breaks
     * reading the model back from a Parcel.
     */
    public static final Parcelable.Creator<PublicTeam> CREATOR = new Parcelable.Creator<PublicTeam>() {
        @Override
        public PublicTeam createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public PublicTeam[] newArray(int size) {
            return new PublicTeam[size];
        }
    };
}
