package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler_sdk.models.AxaLockData

/** Bluetooth bike lock of the AXA kind. */
class AxaLockConnectionHelper(context: Context, axaLockData: AxaLockData) : BluetoothLockConnectionHelper(context)
