/*
 * Holds the server's reply for setting up a new payin source. It carries the provider name, keys,
 * a list of method types, a SEPA flag, and several setup URLs, all read from JSON by Jackson with
 * unknown keys ignored. fromJSON parses a JSON string, and CREATOR rebuilds an instance from a
 * Parcel by reading one string and sending it through fromJSON. equals compares all nine fields
 * without failing on nulls. Fields are public and can be changed after parsing, so equality
 * reflects their current values.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewPayinSourceResponse extends BaseModel {

    /**
     * Kept as a plain String, not an enum, so any provider name the server sends is stored without
     * a warning or a null.
     */
    @JsonProperty("payment_provider")
    public String paymentProvider;
    
 /**
  * Needed to initialise the client part of the stripe flow in the payment page. Only relevant to stripe.
 **/
    @JsonProperty("payment_public_key")
    public String paymentPublicKey;
    
    @JsonProperty("payment_client_secret")
    public String paymentClientSecret;
    
    /**
     * List.equals compares elements pairwise in order, so [a, b] and [b, a] make two responses
     * unequal. An empty list is not equal to null.
     */
    @JsonProperty("payment_method_types")
    public List<String> paymentMethodTypes;
    
    /**
     * Nullable Boolean: an absent key stays null, and equals treats that as different from false.
     */
    @JsonProperty("allow_sepa_payins")
    public Boolean allowSepaPayins;
    
    @JsonProperty("paypal_setup_url")
    public String paypalSetupUrl;
    
    @JsonProperty("payunity_js_widget_url")
    public String payunityJsWidgetUrl;
    
    /**
     * A single String rather than a list, so any separators inside it are kept as received.
     */
    @JsonProperty("payunity_brands")
    public String payunityBrands;
    
    @JsonProperty("new_payin_source_setup_url")
    public String newPayinSourceSetupUrl;
      


    @Override
    public boolean equals(Object other) {
        // Objects of a different class, including subclasses, are never equal because the classes
        // must match exactly.
        if (other == null || !this.getClass().equals(other.getClass())) {
            return false;
        }
        
        NewPayinSourceResponse otherModel = (NewPayinSourceResponse) other;
        
        // Each line accepts either two nulls or a non-null value whose equals matches the other
        // side. A mismatch in any one of the nine fields makes the result false.
        return (
            ((this.paymentProvider == null && otherModel.paymentProvider == null) || (this.paymentProvider != null && this.paymentProvider.equals(otherModel.paymentProvider))) &&
            ((this.paymentPublicKey == null && otherModel.paymentPublicKey == null) || (this.paymentPublicKey != null && this.paymentPublicKey.equals(otherModel.paymentPublicKey))) &&
            ((this.paymentClientSecret == null && otherModel.paymentClientSecret == null) || (this.paymentClientSecret != null && this.paymentClientSecret.equals(otherModel.paymentClientSecret))) &&
            ((this.paymentMethodTypes == null && otherModel.paymentMethodTypes == null) || (this.paymentMethodTypes != null && this.paymentMethodTypes.equals(otherModel.paymentMethodTypes))) &&
            ((this.allowSepaPayins == null && otherModel.allowSepaPayins == null) || (this.allowSepaPayins != null && this.allowSepaPayins.equals(otherModel.allowSepaPayins))) &&
            ((this.paypalSetupUrl == null && otherModel.paypalSetupUrl == null) || (this.paypalSetupUrl != null && this.paypalSetupUrl.equals(otherModel.paypalSetupUrl))) &&
            ((this.payunityJsWidgetUrl == null && otherModel.payunityJsWidgetUrl == null) || (this.payunityJsWidgetUrl != null && this.payunityJsWidgetUrl.equals(otherModel.payunityJsWidgetUrl))) &&
            ((this.payunityBrands == null && otherModel.payunityBrands == null) || (this.payunityBrands != null && this.payunityBrands.equals(otherModel.payunityBrands))) &&
            ((this.newPayinSourceSetupUrl == null && otherModel.newPayinSourceSetupUrl == null) || (this.newPayinSourceSetupUrl != null && this.newPayinSourceSetupUrl.equals(otherModel.newPayinSourceSetupUrl)))
        );
    }

    
    public static final Parcelable.Creator<NewPayinSourceResponse> CREATOR = new Parcelable.Creator<NewPayinSourceResponse>() {
        @Override
        public NewPayinSourceResponse createFromParcel(Parcel in) {
            // Reads one string from the Parcel. If it is null, null is returned without trying to
            // parse.
            String jsonData = in.readString();
            if (jsonData != null) {
                return NewPayinSourceResponse.fromJSON(jsonData);
            }
            return null;
        }

        @Override
        public NewPayinSourceResponse[] newArray(int size) {
            return new NewPayinSourceResponse[size];
        }
    };

    public static NewPayinSourceResponse fromJSON(String json) {
        if (json == null) {
            return null;
        }

        try {
            // Uses the ObjectMapper from BaseModel. A parse failure throws an IOException, which
            // is caught below.
            return BaseModel.getObjectMapper().readValue(json, NewPayinSourceResponse.class);
        } catch (IOException e) {
            // Malformed JSON and null input both come back as null, so callers must check for null
            // before using any field.
            return null;
        }
    }
}
