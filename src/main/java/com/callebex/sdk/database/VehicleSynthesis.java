/*
 * An ActiveAndroid row for one synthesis: raw hex text, its key and vehicle, the event it answers,
 * a GPS position and a sync state. The hex is parsed lazily into a Synthesis cached in data, and
 * the delegating getters go through getData so they share that one parse. NfcReceiver builds these
 * rows; VehicleDataConverter reads them.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;
import java.util.Date;

/** A synthesis read from the vehicle, with the position, the event it answers and its upload state. */
public class VehicleSynthesis extends Model {
    private Key key;
    private Vehicle vehicle;
    private String synthesis;
    private SyncState syncState;
    /**
     * An Integer so that reset can clear it to null; NfcReceiver sets it from the 16-bit action
     * id.
     */
    private Integer actionId;
    private OtaOperation lastOperation;
    private OtaState lastState;
    private DoorsState doorsState;
    private Date date;
    /**
     * Boxed so that a row without a fix keeps null; the setters take primitive floats, so once
     * set, these fields cannot be cleared back to null through them.
     */
    private Float latitude;
    private Float longitude;
    private Float accuracy;
    /**
     * Cache of the parse; setSynthesis clears it so that the next getData parses the new text.
     */
    private transient Synthesis data;

    /** The parsed synthesis; the same object until the raw synthesis changes. */
    public Synthesis getData() {
        // A null synthesis gives null and leaves the cache empty.
        if (data == null && synthesis != null) data = new Synthesis(synthesis);
        return data;
    }

    public Synthesis getSynthesis() {
        return getData();
    }

    public String getSynthesisData() {
        return synthesis;
    }

    /** The raw synthesis when it holds valid vehicle data, else null. */
    public String getVehicleData() {
        // getData runs first and fills data, so the direct data access after && never sees null.
        return getData() != null && data.isSynthesisValid() ? synthesis : null;
    }

    public void setSynthesis(String synthesis) {
        this.synthesis = synthesis;
        data = null;
    }

    public String getVin() {
        return vehicle == null ? null : vehicle.getVin();
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicleId(Long vehicleId) {
        // Model.load reads the Vehicle by id, so this step reads the database; a null id clears
        // the vehicle.
        vehicle = vehicleId == null ? null : Model.load(Vehicle.class, vehicleId);
    }

    public void setKey(Key key) {
        this.key = key;
    }

    public void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }

    public Integer getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public OtaOperation getLastOperation() {
        return lastOperation;
    }

    public void setLastOperation(OtaOperation lastOperation) {
        this.lastOperation = lastOperation;
    }

    public OtaState getLastState() {
        return lastState;
    }

    public void setLastState(OtaState lastState) {
        this.lastState = lastState;
    }

    public DoorsState getDoorsState() {
        return doorsState;
    }

    public void setDoorsState(DoorsState doorsState) {
        this.doorsState = doorsState;
    }

    /** Forgets the event this synthesis answered, so it stands as a plain reading. */
    public void reset() {
        // Keeps the synthesis, key, vehicle, date, position and sync state; only the event fields
        // are cleared.
        actionId = null;
        lastOperation = null;
        lastState = null;
        doorsState = null;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public Integer getFuelLevel() {
        // Each delegating getter calls getData first to fill data, then returns null or 0 when
        // there is no synthesis text.
        return getData() == null ? null : data.getFuelLevel();
    }

    public Long getOdometer() {
        return getData() == null ? null : data.getOdometer();
    }

    public int getRange() {
        return getData() == null ? 0 : data.getRange();
    }

    public float getConsumption() {
        return getData() == null ? 0 : data.getConsumption();
    }

    public float getAverage() {
        return getData() == null ? 0 : data.getAverage();
    }

    public int getFuelType() {
        return getData() == null ? 0 : data.getFuelType();
    }

    public int getOdometerType() {
        return getData() == null ? 0 : data.getOdometerType();
    }

    public int getTripUnit() {
        return getData() == null ? 0 : data.getTripUnit();
    }
}
