/*
 * Carries carpool settings from backend JSON: terms acceptance, bonus programme state and points,
 * and two nested Attachment documents. One fromJSON call builds the whole tree, nested Attachments
 * included, so a failure anywhere inside it returns null for the entire model. CREATOR rebuilds an
 * instance by reading one string from a Parcel and handing it to fromJSON. equals compares the
 * five fields and defers to Attachment's own equals for the documents.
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
 * A CarpoolSettings as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarpoolSettings extends BaseModel {

    /**
     * Null when "accepted_terms" is missing, which equals treats as different from false.
     */
    @JsonProperty("accepted_terms")
    public Boolean acceptedTerms;

    /**
     * The Java field matches the JSON key's spelling; renaming the field is harmless, but changing
     * the annotation value would make the key unknown, so it would be skipped and the field left
     * null.
     */
    @JsonProperty("activated_bonus_programm")
    public Boolean activatedBonusProgramm;

    /**
     * Integer, so a JSON number outside the int range is a parse error and fromJSON returns null
     * for the whole settings object.
     */
    @JsonProperty("bonus_points")
    public Integer bonusPoints;

    /**
     * Parsed into Attachment within the same readValue call as this object.
     */
    @JsonProperty("carpooling_privacy_policy")
    public Attachment carpoolingPrivacyPolicy;

    @JsonProperty("carpooling_general_business_terms")
    public Attachment carpoolingGeneralBusinessTerms;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        CarpoolSettings o = (CarpoolSettings) other;
        // Objects.equals calls Attachment.equals on non-null documents, so that class's equality
        // rule decides the last two comparisons.
        return Objects.equals(acceptedTerms, o.acceptedTerms) &&
                Objects.equals(activatedBonusProgramm, o.activatedBonusProgramm) &&
                Objects.equals(bonusPoints, o.bonusPoints) &&
                Objects.equals(carpoolingPrivacyPolicy, o.carpoolingPrivacyPolicy) &&
                Objects.equals(carpoolingGeneralBusinessTerms, o.carpoolingGeneralBusinessTerms);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static CarpoolSettings fromJSON(String json) {
        if (json == null) return null;
        try {
            // Only IOException is caught; runtime exceptions from reading pass through to the
            // caller.
            return getObjectMapper().readValue(json, CarpoolSettings.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CarpoolSettings> CREATOR = new Parcelable.Creator<CarpoolSettings>() {
        @Override
        public CarpoolSettings createFromParcel(Parcel in) {
            // The parcel must hold the model as one JSON string; a null string gives a null model.
            return fromJSON(in.readString());
        }

        @Override
        public CarpoolSettings[] newArray(int size) {
            return new CarpoolSettings[size];
        }
    };
}
