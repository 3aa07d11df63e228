package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.torralix.fleetbutler_sdk.models.EnumVehicleType;
import de.torralix.fleetbutler_sdk.models.Image;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * Discovery Poi object extended for Graphiti API.
 */
@JsonIgnoreProperties(ignoreUnknown = true)  // Ignores all unknown attributes on deserialization.
public class GraphitiDiscoveryPoi extends BaseModel
{
    /**
     * The ID of the POI.
     */
    @JsonProperty("id")
    public String id;
    /**
     * The latitude of the POI.
     */
    @JsonProperty("lat")
    public Float lat;
    /**
     * The longitude of the POI.
     */
    @JsonProperty("lng")
    public Float lng;
    /**
     * The name of the POI.
     */
    @JsonProperty("name")
    public String name;
    /**
     * The provider of the POI.
     */
    @JsonProperty("provider")
    public GraphitiDiscoveryPoiProvider provider;
    /**
     * The position type of the POI.
     */
    @JsonProperty("position_type")
    public EnumGraphitiDiscoveryPoiPositionType positionType;
    /**
     * The vehicle type supported by the POI.
     */
    @JsonProperty("vehicle_type")
    public EnumVehicleType vehicleType;
    /**
     * The ID of the latest parking of the POI.
     */
    @JsonProperty("latest_parking_id")
    public Integer latestParkingId;
    /**
     * The relation of the POI to the requesting application.
     */
    @JsonProperty("app_relation")
    public EnumGraphitiDiscoveryPoiAppRelation appRelation;
    /**
     * The distance of the POI.
     */
    @JsonProperty("distance")
    public Distance distance;
    /**
     * The image of the POI.
     */
    @JsonProperty("image")
    public Image image;
    /**
     * The list containing all the offers for this POI.
     */
    @JsonProperty("offers")
    public List<GraphitiDiscoveryPoiOffer> offers;
    
    /**
     * Explicitly implementation of default `equals` method.
     *
     * @param obj
     *         An object to compare.
     * @return `true`, if equals to the provided object, `false` otherwise.
     */
    @Override
    public boolean equals(final Object obj) {
        // The exact class must match, so instances of subclasses never compare equal to this type.
        if (obj == null || !this.getClass().equals(obj.getClass()))
            return false;
        final GraphitiDiscoveryPoi other = (GraphitiDiscoveryPoi) obj;
        // Float.equals compares bit patterns, so NaN equals NaN and 0.0f differs from -0.0f,
        // unlike ==. The offers list is compared element by element in order, so the same offers
        // in another order are unequal.
        return ((id == null && other.id == null) || (id != null && id.equals(other.id)))
                && ((lat == null && other.lat == null) || (lat != null && lat.equals(other.lat)))
                && ((lng == null && other.lng == null) || (lng != null && lng.equals(other.lng)))
                && ((name == null && other.name == null) || (name != null && name.equals(other.name)))
                && ((positionType == null && other.positionType == null) || (positionType != null && positionType.equals(other.positionType)))
                && ((vehicleType == null && other.vehicleType == null) || (vehicleType != null && vehicleType.equals(other.vehicleType)))
                && ((latestParkingId == null && other.latestParkingId == null) || (latestParkingId != null && latestParkingId.equals(other.latestParkingId)))
                && ((appRelation == null && other.appRelation == null) || (appRelation != null && appRelation.equals(other.appRelation)))
                && ((distance == null && other.distance == null) || (distance != null && distance.equals(other.distance)))
                && ((image == null && other.image == null) || (image != null && image.equals(other.image)))
                && ((provider == null && other.provider == null) || (provider != null && provider.equals(other.provider)))
                && ((offers == null && other.offers == null) || (offers != null && offers.equals(other.offers)));
    }
    
    /**
     * The Parcelable Creator to create a <code>GraphitiDiscoveryPoi</code> Object from a Parcel.
     */
    public static final Parcelable.Creator<GraphitiDiscoveryPoi> CREATOR = new Parcelable.Creator<GraphitiDiscoveryPoi>()
    {
        
        @Override
        public GraphitiDiscoveryPoi createFromParcel(Parcel in) {
            // A parcel carries the POI as one JSON string. A null string or unparseable JSON
            // yields a null POI instead of an exception.
            final String jsonString = in.readString();
            if (jsonString != null)
                return GraphitiDiscoveryPoi.fromJSON(jsonString);
            else
                return null;
        }
        
        @Override
        public GraphitiDiscoveryPoi[] newArray(int size) {
            // Elements of the returned array start as null.
            return new GraphitiDiscoveryPoi[size];
        }
    };
    
    /**
     * Deserialize from a JSON String into a <code>GraphitiDiscoveryPoi</code> Object.
     *
     * @param jsonStr
     *         The JSON String.
     * @return The new <code>GraphitiDiscoveryPoi</code> Object, or <code>null</code> if it cannot be parsed.
     */
    public static GraphitiDiscoveryPoi fromJSON(final String jsonStr) {
        // A null input short-circuits to null.
        if (jsonStr == null)
            return null;
        final ObjectMapper objectMapper = BaseModel.getObjectMapper();
        try {
            // Enum fields go through each enum's fromStringValue, so unknown enum strings become
            // null fields instead of failing the whole POI.
            return objectMapper.readValue(jsonStr, GraphitiDiscoveryPoi.class);
        } catch (final IOException e) {
            // Parse errors are swallowed and reported only as a null result.
            return null;
        }
    }
}
