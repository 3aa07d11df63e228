/*
 * Models the provider behind a discovery point, a name and an image, mapped from JSON by Jackson.
 * fromJSON builds instances and the parcel creator reads one string and passes it to fromJSON,
 * while equals compares both fields null-safely and requires the exact same class.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.Image;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiDiscoveryPoiProvider extends BaseModel {

    @JsonProperty("name")
    public String name;

    /**
     * Image equality is left to Image.equals, so two providers with the same name can still differ
     * by image.
     */
    @JsonProperty("image")
    public Image image;

    public static final Parcelable.Creator<GraphitiDiscoveryPoiProvider> CREATOR = new Parcelable.Creator<GraphitiDiscoveryPoiProvider>() {
        @Override
        public GraphitiDiscoveryPoiProvider createFromParcel(Parcel source) {
            // Reading only a string here means the parcel must hold the provider as JSON text;
            // null text gives a null provider.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public GraphitiDiscoveryPoiProvider[] newArray(int size) {
            return new GraphitiDiscoveryPoiProvider[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        GraphitiDiscoveryPoiProvider compareObject = (GraphitiDiscoveryPoiProvider) otherObject;
        // Null only matches null in each clause, so a provider with no image is unequal to one
        // that has an image even when names match.
        return (this.image == null && compareObject.image == null || this.image != null && this.image.equals(compareObject.image)) &&
                (this.name == null && compareObject.name == null || this.name != null && this.name.equals(compareObject.name));
    }

    public static GraphitiDiscoveryPoiProvider fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            // Parse or mapping errors surface as null rather than as an exception.
            return BaseModel.getObjectMapper().readValue(jsonString, GraphitiDiscoveryPoiProvider.class);
        } catch (IOException e) {
            return null;
        }
    }
}
