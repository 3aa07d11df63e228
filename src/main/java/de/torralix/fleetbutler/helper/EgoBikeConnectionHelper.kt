package de.torralix.fleetbutler.helper

import android.content.Context

/** EGO Movement bikes have no device of their own the app talks to: every action goes through the backend. */
class EgoBikeConnectionHelper(context: Context) : ForceRemoteConnectionHelper(context)
