/*
 * A Jackson model for one FAQ entry with its nested, ordered steps. Both classes skip unknown keys
 * and compare every field with null-safe equality. Restoring from a parcel goes through fromJSON,
 * so the steps come back as a freshly parsed list of FAQStep objects. FAQStep is a plain nested
 * class, not a BaseModel, and is reached only through faqSteps.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * One FAQ entry of a vehicle model: a text, an image and the steps to follow.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FAQItem extends BaseModel {

    /**
     * label is a field separate from title, and equals weighs all six fields alike.
     */
    @JsonProperty("label")
    public String label;

    @JsonProperty("category")
    public String category;

    @JsonProperty("title")
    public String title;

    @JsonProperty("description")
    public String description;

    /**
     * Kept as the text the backend sends. Nothing in this model loads or checks the address.
     */
    @JsonProperty("image_url")
    public String imageUrl;

    /**
     * Steps keep the order of the JSON array. A missing faq_steps key leaves null rather than an
     * empty list, so callers have to handle both.
     */
    @JsonProperty("faq_steps")
    public List<FAQStep> faqSteps;

    public static final Parcelable.Creator<FAQItem> CREATOR = new Parcelable.Creator<FAQItem>() {
        @Override
        public FAQItem createFromParcel(Parcel source) {
            // The parcel holds the object as JSON; a null string yields a null element.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public FAQItem[] newArray(int size) {
            return new FAQItem[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        // Comparing getClass rejects subclasses as well as unrelated types.
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        FAQItem compareObject = (FAQItem) otherObject;
        // Each clause treats two nulls as equal. faqSteps uses List.equals, which goes in order
        // and relies on FAQStep.equals, so the same steps in another order are not equal.
        return (this.label == null && compareObject.label == null || this.label != null && this.label.equals(compareObject.label)) &&
                (this.category == null && compareObject.category == null || this.category != null && this.category.equals(compareObject.category)) &&
                (this.title == null && compareObject.title == null || this.title != null && this.title.equals(compareObject.title)) &&
                (this.description == null && compareObject.description == null || this.description != null && this.description.equals(compareObject.description)) &&
                (this.imageUrl == null && compareObject.imageUrl == null || this.imageUrl != null && this.imageUrl.equals(compareObject.imageUrl)) &&
                (this.faqSteps == null && compareObject.faqSteps == null || this.faqSteps != null && this.faqSteps.equals(compareObject.faqSteps));
    }

    /**
     * Null input and any IOException both produce null.
     */
    public static FAQItem fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            // Nested FAQStep entries are bound by this same call, through the element type of
            // faqSteps.
            return BaseModel.getObjectMapper().readValue(jsonString, FAQItem.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * One step of an FAQ entry; title and info are replaced by localized strings when present.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FAQStep {
        @JsonProperty("label")
        public String label;

        @JsonProperty("title")
        public String title;

        @JsonProperty("info")
        public String info;

        @Override
        public boolean equals(Object otherObject) {
            if (otherObject == null || !getClass().equals(otherObject.getClass())) {
                return false;
            }
            FAQStep compareObject = (FAQStep) otherObject;
            // The same null-safe rule in ternary form: a null field equals only null, otherwise
            // String.equals decides.
            return (label == null ? compareObject.label == null : label.equals(compareObject.label))
                    && (title == null ? compareObject.title == null : title.equals(compareObject.title))
                    && (info == null ? compareObject.info == null : info.equals(compareObject.info));
        }
    }
}
