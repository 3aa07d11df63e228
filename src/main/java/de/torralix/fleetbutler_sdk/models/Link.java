/*
 * Holds a link read from JSON: a target href, a nested payload object, and consent fields. Jackson
 * maps the keys by @JsonProperty and ignores any it does not know. fromJSON and CREATOR both end
 * in the same Jackson parse, so a Parcel carries this model as one JSON string.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Link extends BaseModel {

 /**
  * Link to the website of the digitial licence professional
 **/
    @JsonProperty("href")
    public String href;
    
    @JsonProperty("sdk_payload")
    public DigitalLicenseCheckSdkPayload sdkPayload;
    
    @JsonProperty("consent_text")
    public String consentText;
    
    /**
     * A Boolean that can be null, so a missing key is kept apart from an explicit false, and
     * equals treats null and false as different.
     */
    @JsonProperty("consent_required")
    public Boolean consentRequired;
    
    /**
     * Parsed into a Calendar by the shared ObjectMapper. Calendar.equals also compares settings
     * such as the time zone, so the same instant held in two zones is not equal.
     */
    @JsonProperty("consent_given_at")
    public Calendar consentGivenAt;
    

    @Override
    public boolean equals(Object other) {
        if (other == null || !this.getClass().equals(other.getClass())) {
            return false;
        }
        
        Link otherModel = (Link) other;
        
        // Field-by-field null-safe comparison: both null match, one null fails, and otherwise each
        // field type's own equals decides.
        return (
            ((this.href == null && otherModel.href == null) || (this.href != null && this.href.equals(otherModel.href))) &&
            ((this.sdkPayload == null && otherModel.sdkPayload == null) || (this.sdkPayload != null && this.sdkPayload.equals(otherModel.sdkPayload))) &&
            ((this.consentText == null && otherModel.consentText == null) || (this.consentText != null && this.consentText.equals(otherModel.consentText))) &&
            ((this.consentRequired == null && otherModel.consentRequired == null) || (this.consentRequired != null && this.consentRequired.equals(otherModel.consentRequired))) &&
            ((this.consentGivenAt == null && otherModel.consentGivenAt == null) || (this.consentGivenAt != null && this.consentGivenAt.equals(otherModel.consentGivenAt)))
        );
    }

    
    public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel in) {
            // Reads one string and parses it as JSON. A null string gives a null Link.
            String jsonData = in.readString();
            if (jsonData != null) {
                return Link.fromJSON(jsonData);
            }
            return null;
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };

    public static Link fromJSON(String json) {
        if (json == null) {
            return null;
        }

        try {
            // Unknown keys are ignored because of the class annotation. Malformed or mistyped JSON
            // throws an IOException, which is caught below.
            return BaseModel.getObjectMapper().readValue(json, Link.class);
        } catch (IOException e) {
            return null;
        }
    }
}
