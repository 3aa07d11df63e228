package de.torralix.fleetbutler.helper

import android.content.Context

/** Used when a booking names no known device: every action goes through the backend. */
class NullCarConnectionHelper(context: Context) : ForceRemoteConnectionHelper(context)
