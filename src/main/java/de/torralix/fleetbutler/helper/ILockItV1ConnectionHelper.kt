package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler_sdk.models.MoveloData

/** Bluetooth bike lock of the movelo (I LOCK IT v1) kind. */
class ILockItV1ConnectionHelper(context: Context, moveloData: MoveloData) : BluetoothLockConnectionHelper(context)
