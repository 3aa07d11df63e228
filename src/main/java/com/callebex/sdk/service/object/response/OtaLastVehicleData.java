/*
 * Mutable public-field subclass: mileageDate and energyDate stay null until set, and consumption
 * and average default to 0.
 */
package com.callebex.sdk.service.object.response;

import java.util.Date;

/** The latest known values of the vehicle, each with the date it was last updated. */
public class OtaLastVehicleData extends OtaVehicleData {
    public Date mileageDate;
    public Date energyDate;
    public float consumption;
    public float average;
}
