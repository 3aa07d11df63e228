/*
 * A queue step with no target that finishes as soon as it starts. start calls the handler right
 * away with a null value and returns false, so nothing waits for a GATT callback.
 */
package de.alrilor.devices.ble.sequencer;

import android.bluetooth.BluetoothGatt;

/**
 * Runs its handler once every step queued before it has finished.
 */
public class Eventually extends Step {

    public Eventually() {
        super(null, null);
    }

    @Override
    public boolean start(BluetoothGatt gatt) {
        done(gatt, null);
        return false;
    }
}
