/*
 * Models one fee of a discovery offer, a currency value with a label and a fee type, read from
 * JSON by Jackson. It is built through fromJSON, which the parcel creator also uses after reading
 * one string, and it is compared field by field in equals, which the offer's list equality relies
 * on.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.Currency;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiDiscoveryPoiOfferFee extends BaseModel {

    /**
     * The amount is compared through Currency's own equals, so what counts as the same amount is
     * decided there.
     */
    @JsonProperty("value")
    public Currency value;

    @JsonProperty("label")
    public String label;

    @JsonProperty("type")
    public EnumGraphitiDiscoveryPoiOfferFeeType type;

    public static final Parcelable.Creator<GraphitiDiscoveryPoiOfferFee> CREATOR = new Parcelable.Creator<GraphitiDiscoveryPoiOfferFee>() {
        @Override
        public GraphitiDiscoveryPoiOfferFee createFromParcel(Parcel source) {
            // The parcel must carry this fee as a single JSON string; a null string yields a null
            // element.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public GraphitiDiscoveryPoiOfferFee[] newArray(int size) {
            return new GraphitiDiscoveryPoiOfferFee[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        GraphitiDiscoveryPoiOfferFee compareObject = (GraphitiDiscoveryPoiOfferFee) otherObject;
        // Field order here differs from declaration order but does not change the result, since
        // every clause must hold; both labels null and equal types and values still make two fees
        // equal.
        return (this.label == null && compareObject.label == null || this.label != null && this.label.equals(compareObject.label)) &&
                (this.type == null && compareObject.type == null || this.type != null && this.type.equals(compareObject.type)) &&
                (this.value == null && compareObject.value == null || this.value != null && this.value.equals(compareObject.value));
    }

    public static GraphitiDiscoveryPoiOfferFee fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            // Failed parsing returns null instead of throwing, so a caller reading a list of fees
            // gets a null entry only when the whole string fails.
            return BaseModel.getObjectMapper().readValue(jsonString, GraphitiDiscoveryPoiOfferFee.class);
        } catch (IOException e) {
            return null;
        }
    }
}
