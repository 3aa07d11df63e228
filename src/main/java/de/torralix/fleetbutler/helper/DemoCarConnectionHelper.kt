package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler_sdk.models.DemoData

/** A demo vehicle has no device: every action goes through the backend. */
class DemoCarConnectionHelper(context: Context, demoData: DemoData) : ForceRemoteConnectionHelper(context)
