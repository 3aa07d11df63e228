/*
 * An ActiveAndroid row of a vehicle's latest values, found through Vehicle.getLastSynthesis by its
 * vehicle column and handed out by VehicleDataConverter.convertLastVehicleData. It holds plain
 * fields with getters and setters and contains no merging logic. Unit and type fields have setters
 * only and are not copied by the converter.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import java.util.Date;

/** The latest known values of a vehicle, merged from the syntheses it sent. */
public class LastVehicleSynthesis extends Model {
    /**
     * Vehicle.getLastSynthesis returns the first row whose Vehicle column matches, so if one
     * vehicle has several rows, only the first is returned.
     */
    private Vehicle vehicle;
    /**
     * -1 until set, the same unknown marker that Synthesis.getMileageCurrent gives for 0xFFFFFFFF.
     */
    private long mileage = -1;
    /**
     * Kept apart from date and passed out as OtaLastVehicleData.mileageDate, so mileage and its
     * date travel together.
     */
    private Date mileageDate;
    private int odometerUnit;
    /**
     * -1 until set, as Synthesis.getEnergyCurrent gives for an energy byte of 0xFF.
     */
    private int energy = -1;
    private int energyType;
    private int fuelUnit;
    /**
     * Passed out with energy as OtaLastVehicleData.energyDate.
     */
    private Date energyDate;
    /**
     * Boxed so that null can mean no fuel level, as Synthesis.getFuelLevel returns when there is
     * no second part or the byte is 0xFF.
     */
    private Integer fuelLevel;
    private boolean engineRunning;
    private int fuelType;
    private int odometerUnitType;
    private int tripUnit;
    /**
     * Boxed like fuelLevel; null matches what Synthesis.getOdometer gives with no second part or
     * for the -1 marker.
     */
    private Long odometer;
    /**
     * The converter copies consumption and average as they are; Synthesis gives both already
     * divided by 10.
     */
    private float consumption;
    /**
     * Range in km; Synthesis gives 0 when there is no second part.
     */
    private int range;
    private float average;
    private Date date;
    /**
     * Volts, on the same scale that Synthesis.getBatteryVoltage gives after dividing centivolts.
     */
    private float batteryVoltage;
    private int activeDtcErrorCode;
    private boolean connectedToLoader;
    private boolean malfunctionIndicatorLamp;

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public long getMileage() {
        return mileage;
    }

    public void setMileage(long mileage) {
        this.mileage = mileage;
    }

    public Date getMileageDate() {
        return mileageDate;
    }

    public void setMileageDate(Date mileageDate) {
        this.mileageDate = mileageDate;
    }

    public void setOdometerUnit(int odometerUnit) {
        this.odometerUnit = odometerUnit;
    }

    public int getEnergy() {
        return energy;
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    public int getEnergyType() {
        return energyType;
    }

    public void setEnergyType(int energyType) {
        this.energyType = energyType;
    }

    public void setFuelUnit(int fuelUnit) {
        this.fuelUnit = fuelUnit;
    }

    public Date getEnergyDate() {
        return energyDate;
    }

    public void setEnergyDate(Date energyDate) {
        this.energyDate = energyDate;
    }

    public Integer getFuelLevel() {
        return fuelLevel;
    }

    public void setFuelLevel(Integer fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public boolean isEngineRunning() {
        return engineRunning;
    }

    public void setEngineRunning(boolean engineRunning) {
        this.engineRunning = engineRunning;
    }

    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
    }

    public void setOdometerUnitType(int odometerUnitType) {
        this.odometerUnitType = odometerUnitType;
    }

    public void setTripUnit(int tripUnit) {
        this.tripUnit = tripUnit;
    }

    public Long getOdometer() {
        return odometer;
    }

    public void setOdometer(Long odometer) {
        this.odometer = odometer;
    }

    public float getConsumption() {
        return consumption;
    }

    public void setConsumption(float consumption) {
        this.consumption = consumption;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public float getAverage() {
        return average;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public float getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(float batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public int getActiveDtcErrorCode() {
        return activeDtcErrorCode;
    }

    public void setActiveDtcErrorCode(int activeDtcErrorCode) {
        this.activeDtcErrorCode = activeDtcErrorCode;
    }

    public boolean isConnectedToLoader() {
        return connectedToLoader;
    }

    public void setConnectedToLoader(boolean connectedToLoader) {
        this.connectedToLoader = connectedToLoader;
    }

    public boolean isMalfunctionIndicatorLamp() {
        return malfunctionIndicatorLamp;
    }

    public void setMalfunctionIndicatorLamp(boolean malfunctionIndicatorLamp) {
        this.malfunctionIndicatorLamp = malfunctionIndicatorLamp;
    }
}
