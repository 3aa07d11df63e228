/*
 * Gives every SDK model JSON output through one static Jackson mapper and uses that same JSON as
 * its parcel form. toJSON serializes the model with the mapper, and writeToParcel writes the
 * string it returns as the parcel's only content.
 */
package de.torralix.fleetbutler_sdk.special_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Base of all SDK models: one shared Jackson mapper (ISO 8601 dates, enums by their wire value,
 * unknown keys skipped) and parceling as one JSON string, which each model's CREATOR reads back.
 */
public abstract class BaseModel implements Parcelable {

    /**
     * Getters and is-getters are switched off, so only fields Jackson can see, or annotated
     * members, are written. With FAIL_ON_EMPTY_BEANS off, a model with none of them writes as {}
     * instead of failing. Enum strings that match no constant read as null instead of throwing.
     */
    private static final ObjectMapper sObjectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true)
            .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
            .configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true)
            .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);

    /**
     * This is the same instance every model uses, so changing its settings changes how all of them
     * read and write.
     */
    public static ObjectMapper getObjectMapper() {
        return sObjectMapper;
    }

    /**
     * @return the model as JSON, or null if it cannot be written
     */
    public String toJSON() {
        try {
            return sObjectMapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            // On failure the parcel receives a null string, because writeToParcel passes this
            // result on unchanged.
            return null;
        }
    }

    @Override
    public int describeContents() {
        // The parcel holds only one string and no file descriptors, so there are no special
        // contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJSON());
    }
}
