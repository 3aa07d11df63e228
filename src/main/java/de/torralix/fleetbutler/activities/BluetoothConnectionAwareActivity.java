/*
 * Subclasses get mVehicleConnectionHelper, which stays null while no connection helper is in use.
 * onResume fetches the helper again when it is still missing and registers this screen on every
 * resume. The screen is unregistered only in onDestroy, so it keeps listening while it is in the
 * background. Every listener method here does nothing, so a subclass overrides only those it
 * needs.
 */
package de.torralix.fleetbutler.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;

import de.torralix.fleetbutler.helper.VehicleConnectionHelper;
import de.torralix.fleetbutler_sdk.models.CarState;

/**
 * Base of the screens shown while the app keeps a Bluetooth connection to the vehicle of a
 * booking: they pick up the connection helper in use, listen to it while they live and let go of
 * it when they are destroyed.
 */
public abstract class BluetoothConnectionAwareActivity extends BaseActivity implements VehicleConnectionHelper.VehicleConnectionListener {

    @Nullable
    protected VehicleConnectionHelper mVehicleConnectionHelper;

    /** The helper in use is known from the start, so a screen can read its car state while it is created. */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVehicleConnectionHelper = VehicleConnectionHelper.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A helper that came into use after onCreate is picked up here.
        if (mVehicleConnectionHelper == null)
            mVehicleConnectionHelper = VehicleConnectionHelper.getInstance();
        if (mVehicleConnectionHelper != null)
            mVehicleConnectionHelper.register(this, this, true, false);
    }

    @Override
    protected void onDestroy() {
        if (mVehicleConnectionHelper != null)
            mVehicleConnectionHelper.unregister(this, this);
        super.onDestroy();
    }

    /**
     * The empty defaults let subclasses ignore updates they do not show.
     */
    @Override
    public void onUpdateCarState(CarState carState, CarState changedCarState) {
    }

    @Override
    public void onUpdateBikeLockState(VehicleConnectionHelper.BikeLockState bikeLockState) {
    }

    @Override
    public void onUpdateBikeLockBatteryState(int batteryState) {
    }

    @Override
    public void onCarConnectionChanged(VehicleConnectionHelper.ConnectionStatus connected) {
    }

    @Override
    public void onClientAuthenticationError() {
    }

    @Override
    public void onBleActionError(VehicleConnectionHelper.EnumBleActionError bleActionError) {
    }
}
