/*
 * Holds one decoded status frame of the box as public mutable fields. Every field has a boxed or
 * enum type so an absent value can stay null, and readers must check boardVoltage and
 * cruisingRange before unboxing them.
 */
package de.alrilor.devices.ble.cloudboxx.states;

/**
 * One status notification of the box (STATUS_1). Values the frame does not carry stay null.
 */
public class Status {
    public OffOn ignition;
    public LockedUnlocked central_lock_last_command;
    public LockedUnlocked immobilizer;
    public ClosedOpen doors;
    public ClosedOpen windows;
    public OffOn lights;
    public LockedUnlocked handbrake;
    public LockedUnlocked central_lock_can;
    /** Volts. */
    public Float boardVoltage;
    public OffOn charge;
    public OffOn quickCharge;
    public OutIn chargeAdapter;
    /** Kilometres. */
    public Integer cruisingRange;
}
