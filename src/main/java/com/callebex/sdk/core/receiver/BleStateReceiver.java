/*
 * Watches Bluetooth adapter state broadcasts and calls onBluetoothOff on the listener given at
 * construction.
 */
package com.callebex.sdk.core.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.callebex.sdk.core.listener.BleEventListener;

/** Tells the listener when Bluetooth is being switched off. */
public class BleStateReceiver extends BroadcastReceiver {
    private final BleEventListener listener;

    public BleStateReceiver(BleEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state extra reads as ERROR, which matches neither off state, so nothing is
        // reported.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        // Both TURNING_OFF and OFF fire, so one switch-off can reach the listener twice.
        if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) listener.onBluetoothOff();
    }
}
