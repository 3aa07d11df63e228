/*
 * Holds one offer of a discovery point of interest as Jackson reads it from JSON, with nested
 * image, fee, insurance, restriction and tariff values plus registration settings. fromJSON turns
 * a JSON string into an instance, and the parcel creator reuses it by reading one string from the
 * parcel and parsing that. equals compares every mapped field, handing nested objects and lists to
 * their own equals, so fee and restriction comparison runs through those classes.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.EnumSelfRegistrationValue;
import de.torralix.fleetbutler_sdk.models.Image;
import de.torralix.fleetbutler_sdk.models.Insurance;
import de.torralix.fleetbutler_sdk.models.Tariff;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * Unknown keys in the payload are skipped rather than failing the parse, and keys that are absent
 * leave their field null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiDiscoveryPoiOffer extends BaseModel {

    @JsonProperty("image")
    public Image image;

    /**
     * List equality depends on order, so the same two fees in swapped order make two offers
     * unequal.
     */
    @JsonProperty("fees")
    public List<GraphitiDiscoveryPoiOfferFee> fees;

    @JsonProperty("insurances")
    public List<Insurance> insurances;

    @JsonProperty("name")
    public String name;

    @JsonProperty("description")
    public String description;

    @JsonProperty("restrictions")
    public List<GraphitiDiscoveryPoiOfferRestriction> restrictions;

    @JsonProperty("tariff")
    public Tariff tariff;

    /**
     * A boxed Integer lets a missing team_id stay null instead of reading as 0.
     */
    @JsonProperty("team_id")
    public Integer teamId;

    @JsonProperty("signup_url")
    public String signupUrl;

    @JsonProperty("allow_organization_registration")
    public Boolean allowOrganizationRegistration;

    @JsonProperty("registration")
    public EnumSelfRegistrationValue registration;

    /**
     * A null string in the parcel gives a null element rather than an exception, and a string that
     * fails to parse also comes back as null through fromJSON.
     */
    public static final Parcelable.Creator<GraphitiDiscoveryPoiOffer> CREATOR = new Parcelable.Creator<GraphitiDiscoveryPoiOffer>() {
        @Override
        public GraphitiDiscoveryPoiOffer createFromParcel(Parcel source) {
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public GraphitiDiscoveryPoiOffer[] newArray(int size) {
            return new GraphitiDiscoveryPoiOffer[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        // Comparing getClass rather than using instanceof means a subclass instance never equals
        // this type, which keeps the relation symmetric.
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        GraphitiDiscoveryPoiOffer compareObject = (GraphitiDiscoveryPoiOffer) otherObject;
        // Each clause holds when both sides are null or when this side is non-null and equals the
        // other, so name "A" against null gives false and null against null gives true.
        return (this.image == null && compareObject.image == null || this.image != null && this.image.equals(compareObject.image)) &&
                (this.fees == null && compareObject.fees == null || this.fees != null && this.fees.equals(compareObject.fees)) &&
                (this.insurances == null && compareObject.insurances == null || this.insurances != null && this.insurances.equals(compareObject.insurances)) &&
                (this.name == null && compareObject.name == null || this.name != null && this.name.equals(compareObject.name)) &&
                (this.description == null && compareObject.description == null || this.description != null && this.description.equals(compareObject.description)) &&
                (this.restrictions == null && compareObject.restrictions == null || this.restrictions != null && this.restrictions.equals(compareObject.restrictions)) &&
                (this.tariff == null && compareObject.tariff == null || this.tariff != null && this.tariff.equals(compareObject.tariff)) &&
                (this.teamId == null && compareObject.teamId == null || this.teamId != null && this.teamId.equals(compareObject.teamId)) &&
                (this.signupUrl == null && compareObject.signupUrl == null || this.signupUrl != null && this.signupUrl.equals(compareObject.signupUrl)) &&
                (this.allowOrganizationRegistration == null && compareObject.allowOrganizationRegistration == null || this.allowOrganizationRegistration != null && this.allowOrganizationRegistration.equals(compareObject.allowOrganizationRegistration)) &&
                (this.registration == null && compareObject.registration == null || this.registration != null && this.registration.equals(compareObject.registration));

    }

    public static GraphitiDiscoveryPoiOffer fromJSON(String jsonString) {
        if (jsonString == null) return null;
        // Jackson's parse and mapping errors are IOExceptions, so a malformed or mismatched
        // payload returns null just like a null input does.
        try {
            return BaseModel.getObjectMapper().readValue(jsonString, GraphitiDiscoveryPoiOffer.class);
        } catch (IOException e) {
            return null;
        }
    }
}
