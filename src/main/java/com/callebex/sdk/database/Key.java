/*
 * An ActiveAndroid row that the finders look up by OtaId or ExtId. ApiKeyService writes its ids,
 * vehicle and enabled flag, while used has only a setter here and is read through KeyFinder
 * queries.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;

/** A key of the SDK: its server ids, its vehicle, whether it is enabled and whether it is the one in use. */
public class Key extends Model {
    private Long otaId;
    private String extId;
    private Vehicle vehicle;
    private boolean enabled;
    private boolean used;

    public Long getOtaId() {
        return otaId;
    }

    public void setOtaId(Long otaId) {
        this.otaId = otaId;
    }

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public Long getVehicleId() {
        // Null when there is no vehicle, and also when the vehicle was never saved and has no id
        // yet.
        return vehicle == null ? null : vehicle.getId();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
