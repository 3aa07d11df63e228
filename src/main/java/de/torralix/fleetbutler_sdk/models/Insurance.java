/*
 * Holds one insurance record read from JSON by Jackson, with keys mapped to fields by
 * @JsonProperty and unknown keys skipped. fromJSON parses a JSON string into an instance and
 * returns null on null or unreadable input. CREATOR rebuilds an instance from a Parcel by reading
 * a single string and passing it to fromJSON. equals compares every field in a null-safe way.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Insurance extends BaseModel {

 /**
  * Unique Insurance ID
 **/
    @JsonProperty("id")
    public Integer id;
    
 /**
  * Name of the insurance
 **/
    @JsonProperty("title")
    public String title;
    
 /**
  * The kind of insurance
 **/
    @JsonProperty("kind")
    public EnumInsuranceKind kind;
    
 /**
  * The minimum age required to be insured
 **/
    @JsonProperty("minimum_age_requirement")
    public Integer minimumAgeRequirement;
    
 /**
  * The cost for users in case of damage
 **/
    @JsonProperty("deductible_value")
    public Currency deductibleValue;
    
    /**
     * Compared in equals through Attachment's own equals.
     */
    @JsonProperty("attachment")
    public Attachment attachment;
    
    @JsonProperty("description")
    public String description;
      


    @Override
    public boolean equals(Object other) {
        // getClass is used rather than instanceof, so an instance of a subclass is never equal to
        // a plain Insurance.
        if (other == null || !this.getClass().equals(other.getClass())) {
            return false;
        }
        
        Insurance otherModel = (Insurance) other;
        
        // For each field, two nulls count as equal, and one null against one set value makes the
        // whole result false. All seven fields must match, so two records with the same id but
        // different titles are not equal.
        return (
            ((this.id == null && otherModel.id == null) || (this.id != null && this.id.equals(otherModel.id))) &&
            ((this.title == null && otherModel.title == null) || (this.title != null && this.title.equals(otherModel.title))) &&
            ((this.kind == null && otherModel.kind == null) || (this.kind != null && this.kind.equals(otherModel.kind))) &&
            ((this.minimumAgeRequirement == null && otherModel.minimumAgeRequirement == null) || (this.minimumAgeRequirement != null && this.minimumAgeRequirement.equals(otherModel.minimumAgeRequirement))) &&
            ((this.deductibleValue == null && otherModel.deductibleValue == null) || (this.deductibleValue != null && this.deductibleValue.equals(otherModel.deductibleValue))) &&
            ((this.attachment == null && otherModel.attachment == null) || (this.attachment != null && this.attachment.equals(otherModel.attachment))) &&
            ((this.description == null && otherModel.description == null) || (this.description != null && this.description.equals(otherModel.description)))
        );
    }

    
    public static final Parcelable.Creator<Insurance> CREATOR = new Parcelable.Creator<Insurance>() {
        @Override
        public Insurance createFromParcel(Parcel in) {
            // The parcel must hold one string of JSON for this model. A null string gives null
            // rather than an empty object.
            String jsonData = in.readString();
            if (jsonData != null) {
                return Insurance.fromJSON(jsonData);
            }
            return null;
        }

        @Override
        public Insurance[] newArray(int size) {
            return new Insurance[size];
        }
    };

    public static Insurance fromJSON(String json) {
        if (json == null) {
            return null;
        }

        try {
            // Jackson's parse errors are IOExceptions, so malformed JSON or a value of the wrong
            // type is caught below and turned into null instead of being thrown.
            return BaseModel.getObjectMapper().readValue(json, Insurance.class);
        } catch (IOException e) {
            // Callers cannot tell bad JSON from null input, because both return null.
            return null;
        }
    }
}
