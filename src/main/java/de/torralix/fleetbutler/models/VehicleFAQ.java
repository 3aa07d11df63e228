/*
 * Models the FAQ of one vehicle model as a model name and its list of questions. It crosses
 * parcels as a JSON string read back by createFromParcel and parsed by fromJSON with BaseModel's
 * shared mapper; equals compares the name and the item list null-safely.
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
 * The FAQ of one vehicle model, read from the faq.json asset.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VehicleFAQ extends BaseModel {

    @JsonProperty("model")
    public String model;

    /**
     * Items keep the JSON array's order, and equals compares them through List.equals, element by
     * element.
     */
    @JsonProperty("faq_items")
    public List<FAQItem> faqItems;

    public static final Parcelable.Creator<VehicleFAQ> CREATOR = new Parcelable.Creator<VehicleFAQ>() {
        @Override
        public VehicleFAQ createFromParcel(Parcel source) {
            // The parcel holds the object as JSON; a null string yields a null element.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public VehicleFAQ[] newArray(int size) {
            return new VehicleFAQ[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        VehicleFAQ compareObject = (VehicleFAQ) otherObject;
        // Two FAQs with the same model and the same items in another order are unequal; a missing
        // faq_items list matches only another missing one.
        return (this.model == null && compareObject.model == null || this.model != null && this.model.equals(compareObject.model)) &&
                (this.faqItems == null && compareObject.faqItems == null || this.faqItems != null && this.faqItems.equals(compareObject.faqItems));
    }

    /**
     * Null input and any IOException both produce null.
     */
    public static VehicleFAQ fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            // Extra keys in the asset are skipped; a body that fails to parse returns null rather
            // than throwing.
            return BaseModel.getObjectMapper().readValue(jsonString, VehicleFAQ.class);
        } catch (IOException e) {
            return null;
        }
    }
}
