/*
 * Wraps a remote call's outcome: Success and Loading may carry data, while Failure also requires a
 * RemoteErrorWrapper, exposed as remoteError.
 */
package de.torralix.fleetbutler.data.remote

import de.torralix.fleetbutler.models.RemoteErrorWrapper

sealed class RemoteResource<out T>(val data: T? = null, val remoteError: RemoteErrorWrapper? = null) {
    class Success<T>(data: T?) : RemoteResource<T>(data)
    class Loading<T>(data: T? = null) : RemoteResource<T>(data)
    class Failure<T>(data: T? = null, val errorWrapper: RemoteErrorWrapper) :
        RemoteResource<T>(data, errorWrapper)
}
