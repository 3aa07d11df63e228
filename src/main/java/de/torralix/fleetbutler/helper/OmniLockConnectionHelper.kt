package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler_sdk.models.OmniBikeData

/** Bluetooth bike lock of the Omni kind. */
class OmniLockConnectionHelper(context: Context, omniBikeData: OmniBikeData) : BluetoothLockConnectionHelper(context)
