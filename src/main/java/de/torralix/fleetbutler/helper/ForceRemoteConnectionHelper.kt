/*
 * Subclass of VehicleConnectionHelper that replaces every replay method with an empty body and
 * both internet timeout values with zero. clientStartReplayState always answers false. The class
 * stays open and keeps its context protected, so subclasses can build on it.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.EnumReplayReason
import de.torralix.fleetbutler_sdk.models.Location

/**
 * This helper class delegates all methods that activate the remote connection mechanism into dummy methods.
 */
@Suppress("MemberVisibilityCanBePrivate")
open class ForceRemoteConnectionHelper(context: Context) : VehicleConnectionHelper(context) {

    /**
     * Kept separately so subclasses can use the context directly.
     */
    protected val mContext: Context = context

    protected override fun replayState(
        bookingId: Int?,
        car: Car,
        reason: EnumReplayReason,
        replaySecret: String?,
        location: Location?
    ) {
    }

    override fun endReplayState(bookingId: Int?, car: Car, replaySecret: String?, location: Location?) {
    }

    override fun startReplayState(bookingId: Int?, car: Car, replaySecret: String?, location: Location?) {
    }

    override fun genericReplayState(bookingId: Int?, car: Car, replaySecret: String?, location: Location?) {
    }

    override fun clientStartReplayState(
        bookingId: Int?,
        car: Car,
        replaySecret: String?,
        location: Location?
    ): Boolean? {
        // Answers false instead of null.
        return false
    }

    /**
     * Both timeouts return zero, whether or not an internet connection exists.
     */
    protected override fun connectedToInternetTimeoutValue(): Int {
        return 0
    }

    protected override fun notConnectedToInternetTimeoutValue(): Int {
        return 0
    }
}
