/*
 * Holds one customer record read from JSON, with snake_case keys mapped onto public fields that
 * callers read and write directly. Instances come from fromJSON, which hands the text to the
 * mapper returned by getObjectMapper, or from CREATOR, which reads one string from a Parcel and
 * passes it to fromJSON. Both paths therefore fail the same way, by returning null instead of
 * throwing. equals compares every field null-safely, so a parsed copy can be checked against
 * another instance.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Unknown keys in the incoming JSON are skipped instead of failing the parse, so
 * {"first_name":"A","foo":1} yields firstName "A" with foo dropped and every other field null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Customer extends BaseModel {

    @JsonProperty("first_name")
    public String firstName;

    @JsonProperty("last_name")
    public String lastName;

    @JsonProperty("email")
    public String email;

    @JsonProperty("street")
    public String street;

    /**
     * Kept apart from street and house_number; equals compares all three independently, and
     * nothing here keeps them consistent with each other.
     */
    @JsonProperty("street_without_house_number")
    public String streetWithoutHouseNumber;

    @JsonProperty("house_number")
    public String houseNumber;

    @JsonProperty("address_addition")
    public String addressAddition;

    @JsonProperty("town")
    public String town;

    @JsonProperty("town_without_postal_code")
    public String townWithoutPostalCode;

    @JsonProperty("postal_code")
    public String postalCode;

    @JsonProperty("country")
    public String country;

    @JsonProperty("phone_no")
    public String phoneNo;

    @JsonProperty("vat_id")
    public String vatId;

    @JsonProperty("tax_id")
    public String taxId;

    /**
     * Compared with List.equals, which checks order element by element, so ["a","b"] and ["b","a"]
     * make two customers unequal.
     */
    @JsonProperty("additional_fields")
    public List<String> additionalFields;

    /**
     * Compared with Date.equals, which compares the millisecond instant, so two birthdays on the
     * same calendar day but at different times of day are unequal.
     */
    @JsonProperty("birthday")
    public Date birthday;

    /**
     * Boxed so that a key missing from the JSON stays null, and equals treats null as different
     * from false; unboxing a null value throws NullPointerException.
     */
    @JsonProperty("payments_configurable")
    public Boolean paymentsConfigurable;

    @JsonProperty("payment_configured")
    public Boolean paymentConfigured;

    @JsonProperty("region")
    public String region;

    @JsonProperty("disable_invoice_notification")
    public Boolean disableInvoiceNotification;

    /**
     * Constructs a new Customer with every field set to its default (null) value
     */
    public Customer() {
    }

    /**
     * Returns if another object is not null and is of the same class
     * as this model and every field has the same value
     *
     * @param otherObject the model that will be compared against this model
     * @return true if both models are the same
     */
    @Override
    public boolean equals(Object otherObject) {
        // Comparing getClass instead of using instanceof means an instance of a subclass never
        // equals a plain Customer, even with identical fields.
        if (otherObject == null || !getClass().equals(otherObject.getClass())) return false;

        Customer other = (Customer) otherObject;
        // Each clause treats two nulls as equal and a null against a value as unequal; the chain
        // stops at the first differing field, and a newly added field must be added here or equals
        // ignores it.
        return (
                ((firstName == null && other.firstName == null) || (firstName != null && firstName.equals(other.firstName))) &&
                        ((lastName == null && other.lastName == null) || (lastName != null && lastName.equals(other.lastName))) &&
                        ((email == null && other.email == null) || (email != null && email.equals(other.email))) &&
                        ((street == null && other.street == null) || (street != null && street.equals(other.street))) &&
                        ((streetWithoutHouseNumber == null && other.streetWithoutHouseNumber == null) || (streetWithoutHouseNumber != null && streetWithoutHouseNumber.equals(other.streetWithoutHouseNumber))) &&
                        ((houseNumber == null && other.houseNumber == null) || (houseNumber != null && houseNumber.equals(other.houseNumber))) &&
                        ((addressAddition == null && other.addressAddition == null) || (addressAddition != null && addressAddition.equals(other.addressAddition))) &&
                        ((town == null && other.town == null) || (town != null && town.equals(other.town))) &&
                        ((townWithoutPostalCode == null && other.townWithoutPostalCode == null) || (townWithoutPostalCode != null && townWithoutPostalCode.equals(other.townWithoutPostalCode))) &&
                        ((postalCode == null && other.postalCode == null) || (postalCode != null && postalCode.equals(other.postalCode))) &&
                        ((country == null && other.country == null) || (country != null && country.equals(other.country))) &&
                        ((phoneNo == null && other.phoneNo == null) || (phoneNo != null && phoneNo.equals(other.phoneNo))) &&
                        ((vatId == null && other.vatId == null) || (vatId != null && vatId.equals(other.vatId))) &&
                        ((taxId == null && other.taxId == null) || (taxId != null && taxId.equals(other.taxId))) &&
                        ((additionalFields == null && other.additionalFields == null) || (additionalFields != null && additionalFields.equals(other.additionalFields))) &&
                        ((birthday == null && other.birthday == null) || (birthday != null && birthday.equals(other.birthday))) &&
                        ((paymentsConfigurable == null && other.paymentsConfigurable == null) || (paymentsConfigurable != null && paymentsConfigurable.equals(other.paymentsConfigurable))) &&
                        ((paymentConfigured == null && other.paymentConfigured == null) || (paymentConfigured != null && paymentConfigured.equals(other.paymentConfigured))) &&
                        ((region == null && other.region == null) || (region != null && region.equals(other.region))) &&
                        ((disableInvoiceNotification == null && other.disableInvoiceNotification == null) || (disableInvoiceNotification != null && disableInvoiceNotification.equals(other.disableInvoiceNotification)))
        );
    }

    /**
     * Creates a model from a json String
     *
     * @param jsonString the jsonString that the model should be build from
     * @return the new created model (null if everything went wrong or
     * the jsonString was null)
     */
    public static Customer fromJSON(String jsonString) {
        if (jsonString == null) return null;
        // Starts as null so that a caught exception falls through to the return with no result.
        Customer out = null;
        try {
            // readValue reports malformed JSON or a value of the wrong type as an IOException,
            // which is caught below, so out stays null.
            out = getObjectMapper().readValue(jsonString, Customer.class);
        } catch (IOException e) {
            // Ignore
        }
        return out;
    }

    /**
     * A creator for Customer that is needed if you want to make a model Parcelable
     */
    public static final Parcelable.Creator<Customer> CREATOR =
            new Parcelable.Creator<Customer>() {
                public Customer createFromParcel(Parcel in) {
                    // Reads exactly one string, so the parcel must carry the whole model as a
                    // single JSON string for this to produce an object.
                    String json = in.readString();
                    Customer ret = null;
                    // A null string gives null without parsing; a string that fails to parse also
                    // gives null, through fromJSON.
                    if (json != null) ret = Customer.fromJSON(json);
                    return ret;
                }

                public Customer[] newArray(int size) {
                    // Every slot starts as null, as the Parcelable.Creator contract expects.
                    return new Customer[size];
                }
            };
}
