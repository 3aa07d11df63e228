package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Wrapper for a single-record response with a data object and meta; the record type must be given
 * to Jackson, or data is not bound as T.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiGenericResponse<T extends BaseModel> extends BaseModel {

    /**
     * Set by the typed constructor and by parcel recreation; the no-argument constructor used by
     * Jackson leaves it null.
     */
    private Class<T> mClassType;

    @JsonProperty("data")
    public T data;

    @JsonProperty("meta")
    public GraphitiResultsMeta meta;

    public GraphitiGenericResponse() {
    }

    public GraphitiGenericResponse(Class<T> callingParentClassType) {
        mClassType = callingParentClassType;
    }

    /**
     * Builds the full parametric type for Jackson from the stored record class; only useful on an
     * instance made with the typed constructor.
     */
    public JavaType getClassType() {
        return BaseModel.getObjectMapper().getTypeFactory().constructParametricType(GraphitiGenericResponse.class, mClassType);
    }

    public static final Parcelable.Creator<GraphitiGenericResponse> CREATOR = new Parcelable.Creator<GraphitiGenericResponse>() {
        @Override
        public GraphitiGenericResponse createFromParcel(Parcel source) {
            String jsonString = source.readString();
            // The record class travels beside the JSON, so data comes back as T.
            Class recordClass = (Class) source.readSerializable();
            if (jsonString != null && recordClass != null) {
                try {
                    GraphitiGenericResponse response = BaseModel.getObjectMapper().readValue(jsonString, new GraphitiGenericResponse(recordClass).getClassType());
                    response.mClassType = recordClass;
                    return response;
                } catch (IOException e) {
                    return null;
                }
            }
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public GraphitiGenericResponse[] newArray(int size) {
            return new GraphitiGenericResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(mClassType);
    }

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        GraphitiGenericResponse compareObject = (GraphitiGenericResponse) otherObject;
        // Equality looks only at data, as for the array response.
        return (this.data == null && compareObject.data == null || this.data != null && this.data.equals(compareObject.data));
    }

    /**
     * Without a type reference data is not bound to any model class.
     */
    public static GraphitiGenericResponse fromJSON(String jsonString) {
        return fromJSON(jsonString, null);
    }

    public static GraphitiGenericResponse fromJSON(String jsonString, TypeReference typeReference) {
        if (jsonString == null) return null;
        try {
            if (typeReference != null) {
                return (GraphitiGenericResponse) BaseModel.getObjectMapper().readValue(jsonString, typeReference);
            }
            return BaseModel.getObjectMapper().readValue(jsonString, GraphitiGenericResponse.class);
        } catch (IOException e) {
            // Parse errors return null rather than a partial result.
            return null;
        }
    }
}
