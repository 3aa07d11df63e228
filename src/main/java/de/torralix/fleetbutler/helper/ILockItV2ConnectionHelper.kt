package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler_sdk.models.ILockItV2Data

/** Bluetooth bike lock of the I LOCK IT v2 kind. */
class ILockItV2ConnectionHelper(context: Context, iLockItV2Data: ILockItV2Data) : BluetoothLockConnectionHelper(context)
