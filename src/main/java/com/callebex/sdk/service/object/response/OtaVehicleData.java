/*
 * Plain public-field record. Apart from mileage and energy, the primitive fields default to zero
 * or false, so those fields cannot tell an unknown value from a real zero or false.
 */
package com.callebex.sdk.service.object.response;

import com.callebex.sdk.service.object.DoorsState;
import java.util.Date;

/** Vehicle data handed to the app; unknown values stay null (-1 for mileage and energy). */
public class OtaVehicleData {
    public Date date;
    /**
     * -1 marks an unread mileage, because 0 would be a real reading.
     */
    public long mileage = -1;
    public int energy = -1;
    public int energyType;
    public Integer fuelLevel;
    public Long odometer;
    public int range;
    public boolean engineRunning;
    public boolean connectedToLoader;
    public boolean malfunctionIndicatorLamp;
    public float batteryVoltage;
    public int activeDtcErrorCode;
    public Float latitude;
    public Float longitude;
    public Float accuracy;
    public OtaOperation operation;
    public OtaState state;
    public DoorsState doorsState;
}
