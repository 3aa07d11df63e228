/*
 * Carries the driver licence verification state for a user as Jackson reads it from JSON: status
 * values, several timestamps, remaining attempts and the last rejection reason. fromJSON parses a
 * JSON string into an instance, the parcel creator reads one string and hands it to fromJSON, and
 * equals compares all nine mapped fields null-safely. Every field is boxed or an object, so keys
 * missing from the payload stay null rather than taking a default.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiDriverLicenseVerificationInfo extends BaseModel {

    @JsonProperty("id")
    public String id;

    /**
     * The latest and current statuses are separate enum types mapped from separate keys, so they
     * can hold different values at the same time.
     */
    @JsonProperty("latest_verification_status")
    public EnumGraphitiLatestDriverLicenseVerificationStatus latestDriverLicenseVerificationStatus;

    /**
     * The Calendar fields are compared with Calendar.equals, which also checks time zone and
     * calendar settings, so the same instant in two different zones makes two infos unequal.
     */
    @JsonProperty("last_action_at")
    public Calendar lastActionAt;

    @JsonProperty("last_successful_verification_at")
    public Calendar lastSuccessfulVerificationAt;

    @JsonProperty("next_verification_due_at")
    public Calendar nextVerificationDueAt;

    @JsonProperty("next_verification_allowed_from")
    public Calendar nextVerificationAllowedFrom;

    /**
     * Null means the key was absent and is distinct from 0 attempts left, and equals treats null
     * and 0 as different.
     */
    @JsonProperty("remaining_number_of_attempts")
    public Integer remainingNumberOfAttempts;

    @JsonProperty("last_rejection_reason")
    public String lastRejectionReason;

    @JsonProperty("current_verification_status")
    public EnumGraphitiCurrentDriverLicenseVerificationStatus currentDriverLicenseVerificationStatus;

    public static final Parcelable.Creator<GraphitiDriverLicenseVerificationInfo> CREATOR = new Parcelable.Creator<GraphitiDriverLicenseVerificationInfo>() {
        @Override
        public GraphitiDriverLicenseVerificationInfo createFromParcel(Parcel source) {
            // A null string from the parcel returns null; any other string goes through fromJSON
            // and can still yield null if parsing fails.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public GraphitiDriverLicenseVerificationInfo[] newArray(int size) {
            return new GraphitiDriverLicenseVerificationInfo[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        GraphitiDriverLicenseVerificationInfo compareObject = (GraphitiDriverLicenseVerificationInfo) otherObject;
        // Each clause is true only for both null or for equal non-null values, so one differing
        // timestamp, such as a due date one second apart, makes the whole result false.
        return (this.id == null && compareObject.id == null || this.id != null && this.id.equals(compareObject.id)) &&
                (this.latestDriverLicenseVerificationStatus == null && compareObject.latestDriverLicenseVerificationStatus == null || this.latestDriverLicenseVerificationStatus != null && this.latestDriverLicenseVerificationStatus.equals(compareObject.latestDriverLicenseVerificationStatus)) &&
                (this.lastActionAt == null && compareObject.lastActionAt == null || this.lastActionAt != null && this.lastActionAt.equals(compareObject.lastActionAt)) &&
                (this.lastSuccessfulVerificationAt == null && compareObject.lastSuccessfulVerificationAt == null || this.lastSuccessfulVerificationAt != null && this.lastSuccessfulVerificationAt.equals(compareObject.lastSuccessfulVerificationAt)) &&
                (this.nextVerificationDueAt == null && compareObject.nextVerificationDueAt == null || this.nextVerificationDueAt != null && this.nextVerificationDueAt.equals(compareObject.nextVerificationDueAt)) &&
                (this.nextVerificationAllowedFrom == null && compareObject.nextVerificationAllowedFrom == null || this.nextVerificationAllowedFrom != null && this.nextVerificationAllowedFrom.equals(compareObject.nextVerificationAllowedFrom)) &&
                (this.remainingNumberOfAttempts == null && compareObject.remainingNumberOfAttempts == null || this.remainingNumberOfAttempts != null && this.remainingNumberOfAttempts.equals(compareObject.remainingNumberOfAttempts)) &&
                (this.lastRejectionReason == null && compareObject.lastRejectionReason == null || this.lastRejectionReason != null && this.lastRejectionReason.equals(compareObject.lastRejectionReason)) &&
                (this.currentDriverLicenseVerificationStatus == null && compareObject.currentDriverLicenseVerificationStatus == null || this.currentDriverLicenseVerificationStatus != null && this.currentDriverLicenseVerificationStatus.equals(compareObject.currentDriverLicenseVerificationStatus));
    }

    public static GraphitiDriverLicenseVerificationInfo fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            // Timestamps are parsed by the shared object mapper, so any date format problem shows
            // up here as an IOException and the method returns null.
            return BaseModel.getObjectMapper().readValue(jsonString, GraphitiDriverLicenseVerificationInfo.class);
        } catch (IOException e) {
            return null;
        }
    }
}
