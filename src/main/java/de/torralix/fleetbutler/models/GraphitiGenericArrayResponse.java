/*
 * Wraps a JSON response whose data is a list of model records of type T together with result
 * metadata. Because Java erases T at runtime, the element class is kept in mClassType and turned
 * into a Jackson JavaType by getClassType, so parsing yields real T elements. writeToParcel writes
 * that class after the base content, and the parcel creator reads the JSON string and then the
 * class in the same order, parsing with the typed JavaType when the class is present. fromJSON can
 * take a TypeReference for typed parsing or fall back to the raw class.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiGenericArrayResponse<T extends BaseModel> extends BaseModel {

    /**
     * Set by the typed constructor and by parcel recreation; the no-argument constructor used by
     * Jackson leaves it null.
     */
    private Class<T> mClassType;

    @JsonProperty("data")
    public List<T> data;

    @JsonProperty("meta")
    public GraphitiResultsMeta meta;

    public GraphitiGenericArrayResponse() {
    }

    public GraphitiGenericArrayResponse(Class<T> callingParentClassType) {
        mClassType = callingParentClassType;
    }

    /**
     * Builds GraphitiGenericArrayResponse<mClassType> from the shared mapper's type factory, the
     * type Jackson needs to build each list element as the record class.
     */
    public JavaType getClassType() {
        return BaseModel.getObjectMapper().getTypeFactory().constructParametricType(GraphitiGenericArrayResponse.class, mClassType);
    }

    public static final Parcelable.Creator<GraphitiGenericArrayResponse> CREATOR = new Parcelable.Creator<GraphitiGenericArrayResponse>() {
        @Override
        public GraphitiGenericArrayResponse createFromParcel(Parcel source) {
            String jsonString = source.readString();
            // The record class travels beside the JSON, so the elements come back as T.
            Class recordClass = (Class) source.readSerializable();
            // With both parts present the response is rebuilt through a temporary typed instance,
            // and mClassType is set again because Jackson's no-argument construction leaves it
            // null.
            if (jsonString != null && recordClass != null) {
                try {
                    GraphitiGenericArrayResponse response = BaseModel.getObjectMapper().readValue(jsonString, new GraphitiGenericArrayResponse(recordClass).getClassType());
                    response.mClassType = recordClass;
                    return response;
                } catch (IOException e) {
                    return null;
                }
            }
            // With no record class the untyped fromJSON is used, where Jackson gets no element
            // class and mClassType stays null.
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public GraphitiGenericArrayResponse[] newArray(int size) {
            return new GraphitiGenericArrayResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The class must come after the super call, because createFromParcel reads the string
        // first and the class second.
        dest.writeSerializable(mClassType);
    }

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        GraphitiGenericArrayResponse compareObject = (GraphitiGenericArrayResponse) otherObject;
        // Only data is compared, so two responses with equal lists but different meta or record
        // classes count as equal.
        return (this.data == null && compareObject.data == null || this.data != null && this.data.equals(compareObject.data));

    }

    public static GraphitiGenericArrayResponse fromJSON(String jsonString) {
        return fromJSON(jsonString, null);
    }

    public static GraphitiGenericArrayResponse fromJSON(String jsonString, TypeReference typeReference) {
        if (jsonString == null) return null;
        GraphitiGenericArrayResponse result = null;
        try {
            if (typeReference != null) {
                // The reference must describe a GraphitiGenericArrayResponse; only IOException is
                // caught, so a reference to another type fails the cast with an exception.
                result = (GraphitiGenericArrayResponse) BaseModel.getObjectMapper().readValue(jsonString, typeReference);
            } else {
                result = BaseModel.getObjectMapper().readValue(jsonString, GraphitiGenericArrayResponse.class);
            }
            return result;
        } catch (IOException e) {
            return null;
        }
    }
}
