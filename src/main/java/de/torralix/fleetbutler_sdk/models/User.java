/*
 * Holds the signed-in user's profile: contact data, license details, a confirmation flag, the next
 * license check date, the newsletter state, a Customer and a calendar URL. fromJSON fills it from
 * backend JSON, and SignInResponse nests it as current_user. equals compares all eleven fields, so
 * any profile change makes two copies unequal.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;

/**
 * A User as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("email")
    public String email;

    @JsonProperty("first_name")
    public String firstName;

    @JsonProperty("last_name")
    public String lastName;

    @JsonProperty("license_number")
    public String licenseNumber;

    @JsonProperty("mobile_number")
    public String mobileNumber;

    /**
     * Boxed: null means the JSON left it out, which is distinct from false.
     */
    @JsonProperty("confirmed")
    public Boolean confirmed;

    /**
     * How the JSON value becomes a Date depends on the mapper's settings; by default Jackson
     * accepts epoch milliseconds and ISO-8601 style strings. Date.equals compares the instant in
     * milliseconds.
     */
    @JsonProperty("next_license_check")
    public Date nextLicenseCheck;

    /**
     * A JSON value that matches no constant fails the read by default, which makes the whole User
     * null.
     */
    @JsonProperty("newsletter_subscription_state")
    public EnumNewsletterSubscriptionState newsletterSubscriptionState;

    /**
     * Parsed as a nested model; if it fails to map, the whole User read fails.
     */
    @JsonProperty("customer")
    public Customer customer;

    @JsonProperty("calendar_url")
    public String calendarUrl;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        User o = (User) other;
        return Objects.equals(id, o.id) &&
                Objects.equals(email, o.email) &&
                Objects.equals(firstName, o.firstName) &&
                Objects.equals(lastName, o.lastName) &&
                Objects.equals(licenseNumber, o.licenseNumber) &&
                Objects.equals(mobileNumber, o.mobileNumber) &&
                Objects.equals(confirmed, o.confirmed) &&
                Objects.equals(nextLicenseCheck, o.nextLicenseCheck) &&
                Objects.equals(newsletterSubscriptionState, o.newsletterSubscriptionState) &&
                Objects.equals(customer, o.customer) &&
                Objects.equals(calendarUrl, o.calendarUrl);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static User fromJSON(String json) {
        if (json == null) return null;
        try {
            // Any nested failure in Customer or the enum ends in the catch, so the result is null.
            return getObjectMapper().readValue(json, User.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
