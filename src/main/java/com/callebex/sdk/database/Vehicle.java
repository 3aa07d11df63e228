/*
 * An ActiveAndroid vehicle row identified by VIN; ApiKeyService finds or creates one per VIN.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

public class Vehicle extends Model {
    private String vin;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /** The stored last data of this vehicle, or null. */
    public LastVehicleSynthesis getLastSynthesis() {
        // An unsaved vehicle with a null id returns null without a query; otherwise the first
        // matching row is returned.
        return getId() == null ? null : new Select().from(LastVehicleSynthesis.class).where("Vehicle = ?", getId()).executeSingle();
    }
}
