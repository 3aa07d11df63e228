/*
 * Describes one device as read from JSON: one nullable nested model per hardware kind, a user
 * interaction mode, capability flags, two timeouts and a replay secret. As with the other models,
 * fromJSON builds it through the mapper from getObjectMapper, and CREATOR builds it from a single
 * JSON string in a Parcel. Both paths return null instead of throwing when the text cannot be
 * parsed. equals walks every field null-safely and delegates to the nested models' own equals, so
 * how nested equality behaves depends on those types.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Unknown keys are skipped instead of failing the parse, so JSON for a hardware kind with no field
 * here still yields an object, with only the known fields filled.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceData extends BaseModel {

    /**
     * Each hardware field is parsed into its own model type. A key missing from the JSON leaves
     * the field null, and two DeviceData objects match on it only when both are null or the nested
     * equals returns true.
     */
    @JsonProperty("demo")
    public DemoData demo;

    /**
     * The JSON key invers fills a field of type CloudBoxxData, so looking up the key will not find
     * a Java name of the same spelling.
     */
    @JsonProperty("invers")
    public CloudBoxxData invers;

    @JsonProperty("movelo")
    public MoveloData movelo;

    @JsonProperty("i_lock_it_v2")
    public ILockItV2Data iLockItV2;

    @JsonProperty("omni_bike")
    public OmniBikeData omniBike;

    @JsonProperty("axa_lock")
    public AxaLockData axaLock;

    /**
     * In the same way, the key ota_keys_csm fills calleBexCsm, and only the annotation value ties
     * the two together.
     */
    @JsonProperty("ota_keys_csm")
    public CalleBexCSMData calleBexCsm;

    @JsonProperty("landerel")
    public LanderelData landerel;

    @JsonProperty("no_hardware")
    public NoHardwareData noHardware;

    /**
     * If the mapper rejects an unrecognized value for this enum, the resulting exception is an
     * IOException, so fromJSON returns null for the whole object, not just for this field.
     */
    @JsonProperty("user_interaction_mode")
    public EnumUserInteractionMode userInteractionMode;

    /**
     * The capability flags are tri-state: true, false, or null when the key is missing. Callers
     * that treat null as false must check before unboxing, because unboxing null throws
     * NullPointerException.
     */
    @JsonProperty("supports_ble_connection")
    public Boolean supportsBleConnection;

    @JsonProperty("supports_client_lock")
    public Boolean supportsClientLock;

    @JsonProperty("supports_client_unlock")
    public Boolean supportsClientUnlock;

    @JsonProperty("supports_intermediate_lock")
    public Boolean supportsIntermediateLock;

    @JsonProperty("supports_lockable_state")
    public Boolean supportsLockableState;

    @JsonProperty("supports_remote_lock")
    public Boolean supportsRemoteLock;

    @JsonProperty("supports_remote_unlock")
    public Boolean supportsRemoteUnlock;

    @JsonProperty("supports_state_replay")
    public Boolean supportsStateReplay;

    @JsonProperty("supports_unlockable_state")
    public Boolean supportsUnlockableState;

    @JsonProperty("supports_keyfob")
    public Boolean supportsKeyfob;

    @JsonProperty("supports_change_booking_usage_type")
    public Boolean supportsChangeBookingUsageType;

    /**
     * Like the flags above, this stays null when the key is absent, and equals treats that null as
     * different from an explicit false.
     */
    @JsonProperty("allow_ignore_return_requirements")
    public Boolean allowIgnoreReturnRequirements;

    /**
     * A boxed Integer, so an absent timeout stays null and can be told apart from an explicit 0.
     */
    @JsonProperty("lockable_timeout")
    public Integer lockableTimeout;

    @JsonProperty("unlockable_timeout")
    public Integer unlockableTimeout;

    @JsonProperty("requires_client_location")
    public Boolean requiresClientLocation;

    @JsonProperty("requires_manual_process_to_lock")
    public Boolean requiresManualProcessToLock;

    @JsonProperty("requires_manual_process_to_unlock")
    public Boolean requiresManualProcessToUnlock;

    /**
     * Compared in equals like any other flag, so a masked and an unmasked copy of otherwise equal
     * data are unequal.
     */
    @JsonProperty("masked")
    public Boolean masked;

    /**
     * Part of equals like every other field, so two objects that differ only in this secret are
     * unequal.
     */
    @JsonProperty("replay_secret")
    public String replaySecret;

    /**
     * Constructs a new DeviceData with every field set to its default (null) value
     */
    public DeviceData() {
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
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // plain DeviceData, even with identical fields.
        if (otherObject == null || !getClass().equals(otherObject.getClass())) return false;

        DeviceData other = (DeviceData) otherObject;
        // The chain checks fields in a different order from their declarations, with
        // userInteractionMode last. The order only changes where the short-circuit stops, not the
        // result. A new field must be added here as well as above, or equals ignores it.
        return (
                ((demo == null && other.demo == null) || (demo != null && demo.equals(other.demo))) &&
                        ((invers == null && other.invers == null) || (invers != null && invers.equals(other.invers))) &&
                        ((movelo == null && other.movelo == null) || (movelo != null && movelo.equals(other.movelo))) &&
                        ((iLockItV2 == null && other.iLockItV2 == null) || (iLockItV2 != null && iLockItV2.equals(other.iLockItV2))) &&
                        ((omniBike == null && other.omniBike == null) || (omniBike != null && omniBike.equals(other.omniBike))) &&
                        ((axaLock == null && other.axaLock == null) || (axaLock != null && axaLock.equals(other.axaLock))) &&
                        ((calleBexCsm == null && other.calleBexCsm == null) || (calleBexCsm != null && calleBexCsm.equals(other.calleBexCsm))) &&
                        ((landerel == null && other.landerel == null) || (landerel != null && landerel.equals(other.landerel))) &&
                        ((noHardware == null && other.noHardware == null) || (noHardware != null && noHardware.equals(other.noHardware))) &&
                        ((supportsBleConnection == null && other.supportsBleConnection == null) || (supportsBleConnection != null && supportsBleConnection.equals(other.supportsBleConnection))) &&
                        ((supportsClientLock == null && other.supportsClientLock == null) || (supportsClientLock != null && supportsClientLock.equals(other.supportsClientLock))) &&
                        ((supportsClientUnlock == null && other.supportsClientUnlock == null) || (supportsClientUnlock != null && supportsClientUnlock.equals(other.supportsClientUnlock))) &&
                        ((supportsIntermediateLock == null && other.supportsIntermediateLock == null) || (supportsIntermediateLock != null && supportsIntermediateLock.equals(other.supportsIntermediateLock))) &&
                        ((supportsLockableState == null && other.supportsLockableState == null) || (supportsLockableState != null && supportsLockableState.equals(other.supportsLockableState))) &&
                        ((supportsRemoteLock == null && other.supportsRemoteLock == null) || (supportsRemoteLock != null && supportsRemoteLock.equals(other.supportsRemoteLock))) &&
                        ((supportsRemoteUnlock == null && other.supportsRemoteUnlock == null) || (supportsRemoteUnlock != null && supportsRemoteUnlock.equals(other.supportsRemoteUnlock))) &&
                        ((supportsStateReplay == null && other.supportsStateReplay == null) || (supportsStateReplay != null && supportsStateReplay.equals(other.supportsStateReplay))) &&
                        ((supportsUnlockableState == null && other.supportsUnlockableState == null) || (supportsUnlockableState != null && supportsUnlockableState.equals(other.supportsUnlockableState))) &&
                        ((supportsKeyfob == null && other.supportsKeyfob == null) || (supportsKeyfob != null && supportsKeyfob.equals(other.supportsKeyfob))) &&
                        ((supportsChangeBookingUsageType == null && other.supportsChangeBookingUsageType == null) || (supportsChangeBookingUsageType != null && supportsChangeBookingUsageType.equals(other.supportsChangeBookingUsageType))) &&
                        ((allowIgnoreReturnRequirements == null && other.allowIgnoreReturnRequirements == null) || (allowIgnoreReturnRequirements != null && allowIgnoreReturnRequirements.equals(other.allowIgnoreReturnRequirements))) &&
                        ((lockableTimeout == null && other.lockableTimeout == null) || (lockableTimeout != null && lockableTimeout.equals(other.lockableTimeout))) &&
                        ((unlockableTimeout == null && other.unlockableTimeout == null) || (unlockableTimeout != null && unlockableTimeout.equals(other.unlockableTimeout))) &&
                        ((requiresClientLocation == null && other.requiresClientLocation == null) || (requiresClientLocation != null && requiresClientLocation.equals(other.requiresClientLocation))) &&
                        ((requiresManualProcessToLock == null && other.requiresManualProcessToLock == null) || (requiresManualProcessToLock != null && requiresManualProcessToLock.equals(other.requiresManualProcessToLock))) &&
                        ((requiresManualProcessToUnlock == null && other.requiresManualProcessToUnlock == null) || (requiresManualProcessToUnlock != null && requiresManualProcessToUnlock.equals(other.requiresManualProcessToUnlock))) &&
                        ((masked == null && other.masked == null) || (masked != null && masked.equals(other.masked))) &&
                        ((replaySecret == null && other.replaySecret == null) || (replaySecret != null && replaySecret.equals(other.replaySecret))) &&
                        ((userInteractionMode == null && other.userInteractionMode == null) || (userInteractionMode != null && userInteractionMode.equals(other.userInteractionMode)))
        );
    }

    /**
     * Creates a model from a json String
     *
     * @param jsonString the jsonString that the model should be build from
     * @return the new created model (null if everything went wrong or
     * the jsonString was null)
     */
    public static DeviceData fromJSON(String jsonString) {
        if (jsonString == null) return null;
        DeviceData out = null;
        try {
            // readValue reports malformed JSON, a wrong value type or a failing nested model as an
            // IOException, which is caught below, so out stays null.
            out = getObjectMapper().readValue(jsonString, DeviceData.class);
        } catch (IOException e) {
            // Ignore
        }
        // Returns null both for null input and for any parse failure, so callers cannot tell the
        // two cases apart from the result.
        return out;
    }

    /**
     * A creator for DeviceData that is needed if you want to make a model Parcelable
     */
    public static final Parcelable.Creator<DeviceData> CREATOR =
            new Parcelable.Creator<DeviceData>() {
                public DeviceData createFromParcel(Parcel in) {
                    // Reads exactly one string, so the parcel must carry the whole model as a
                    // single JSON string.
                    String json = in.readString();
                    DeviceData ret = null;
                    // A null string gives null without parsing; a string that fails to parse also
                    // gives null, through fromJSON.
                    if (json != null) ret = DeviceData.fromJSON(json);
                    return ret;
                }

                public DeviceData[] newArray(int size) {
                    // Every slot starts as null, as the Parcelable.Creator contract expects.
                    return new DeviceData[size];
                }
            };
}
