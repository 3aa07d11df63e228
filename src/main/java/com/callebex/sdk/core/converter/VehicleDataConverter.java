/*
 * Maps stored key and synthesis rows to the response objects the SDK returns, field by field,
 * without touching the database itself. A synthesis row is read in two layers: first the parsed
 * vehicle bytes from VehicleSynthesis.getData, then the row's own date, position and event fields.
 * Null rows give null, and null lists give empty lists.
 */
package com.callebex.sdk.core.converter;

import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaVehicleData;
import java.util.ArrayList;
import java.util.List;

/** Turns stored rows into the objects the SDK hands to the app; null in gives null out. */
public final class VehicleDataConverter {
    private VehicleDataConverter() {
    }

    /**
     * The VIN comes through the key's vehicle and is null when the key has no vehicle; the enabled
     * flag is copied as is.
     */
    public static OtaKey convertKey(Key key) {
        if (key == null) return null;
        return new OtaKey(key.getOtaId(), key.getExtId(), key.getVehicle() == null ? null : key.getVehicle().getVin(), key.isEnabled());
    }

    /**
     * A null list gives an empty list, and a null element gives a null entry, because convertKey
     * returns null for it.
     */
    public static List<OtaKey> convertKeys(List<Key> keys) {
        List<OtaKey> out = new ArrayList<>();
        if (keys != null) for (Key key : keys) out.add(convertKey(key));
        return out;
    }

    public static OtaVehicleData convertSynthesis(VehicleSynthesis synthesis) {
        if (synthesis == null) return null;
        OtaVehicleData out = new OtaVehicleData();
        Synthesis s = synthesis.getData();
        // Vehicle values are copied only when the raw synthesis parses to exactly 16 or 28 bytes;
        // otherwise they stay as the new object left them, while the row fields below are still
        // copied.
        if (s != null && s.isSynthesisValid()) {
            out.date = s.getDate().toDate();
            out.mileage = s.getMileageCurrent();
            out.energy = s.getEnergyCurrent();
            out.energyType = s.getEnergyType();
            out.fuelLevel = s.getFuelLevel();
            out.odometer = s.getOdometer();
            out.range = s.getRange();
            out.engineRunning = s.isEngineRunning();
            out.connectedToLoader = s.isConnectedToLoader();
            out.malfunctionIndicatorLamp = s.isMalfunctionIndicatorLamp();
            out.batteryVoltage = s.getBatteryVoltage();
            out.activeDtcErrorCode = s.getActiveDtcErrorCode();
        }
        // This runs after the parsed block, so a date stored on the row replaces the one read from
        // the vehicle clock.
        if (synthesis.getDate() != null) out.date = synthesis.getDate();
        out.latitude = synthesis.getLatitude();
        out.longitude = synthesis.getLongitude();
        out.accuracy = synthesis.getAccuracy();
        out.operation = synthesis.getLastOperation();
        out.state = synthesis.getLastState();
        out.doorsState = synthesis.getDoorsState();
        return out;
    }

    /**
     * A null list gives an empty list, and null rows give null entries, as in convertKeys.
     */
    public static List<OtaVehicleData> convertVehicleDataList(List<VehicleSynthesis> syntheses) {
        List<OtaVehicleData> out = new ArrayList<>();
        if (syntheses != null) for (VehicleSynthesis s : syntheses) out.add(convertSynthesis(s));
        return out;
    }

    public static OtaLastVehicleData convertLastVehicleData(LastVehicleSynthesis last) {
        if (last == null) return null;
        OtaLastVehicleData out = new OtaLastVehicleData();
        out.date = last.getDate();
        out.mileage = last.getMileage();
        out.mileageDate = last.getMileageDate();
        out.energy = last.getEnergy();
        out.energyType = last.getEnergyType();
        out.energyDate = last.getEnergyDate();
        out.fuelLevel = last.getFuelLevel();
        out.odometer = last.getOdometer();
        out.range = last.getRange();
        out.consumption = last.getConsumption();
        out.average = last.getAverage();
        out.engineRunning = last.isEngineRunning();
        out.connectedToLoader = last.isConnectedToLoader();
        out.malfunctionIndicatorLamp = last.isMalfunctionIndicatorLamp();
        out.batteryVoltage = last.getBatteryVoltage();
        out.activeDtcErrorCode = last.getActiveDtcErrorCode();
        return out;
    }
}
