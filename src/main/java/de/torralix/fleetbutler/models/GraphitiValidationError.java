/*
 * Parses the error body a Graphiti call returns, with attribute errors keyed by attribute name.
 * The class doesn't extend BaseModel; it only borrows BaseModel's shared object mapper in
 * fromJSON.
 */
package de.torralix.fleetbutler.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.AttributeError;
import de.torralix.fleetbutler_sdk.models.EnumErrorReason;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Map;

/**
 * Error body of a Graphiti call. Unlike the SDK ValidationError, the attribute errors come as a
 * map keyed by the attribute name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiValidationError {

    @JsonProperty("error_message")
    public String errorMessage;

    @JsonProperty("reason")
    public EnumErrorReason reason;

    /**
     * Each entry pairs an attribute name with its AttributeError; a body without this key leaves
     * the map null, not empty, so check before iterating.
     */
    @JsonProperty("errors")
    public Map<String, AttributeError> errors;

    @JsonProperty("resolve_href")
    public String resolveHref;

    /**
     * Null input and any IOException, including a body of another shape, produce null.
     */
    public static GraphitiValidationError fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            return BaseModel.getObjectMapper().readValue(jsonString, GraphitiValidationError.class);
        } catch (IOException e) {
            return null;
        }
    }
}
