/*
 * Observes LiveData tied to a lifecycle owner; any emission that is a failure passes its remote
 * error to an optional handler first, and then the action always receives the emitted value.
 */
package de.torralix.fleetbutler.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import de.torralix.fleetbutler.data.ErrorsHandlerSource
import de.torralix.fleetbutler.data.remote.RemoteResource

fun <T> LifecycleOwner.observe(
    liveData: LiveData<T>,
    action: (T) -> Unit,
    errorsHandler: ErrorsHandlerSource? = null
) {
    liveData.observe(this@observe, Observer {
        // The failure check reads the LiveData's current value, and the handler is skipped when it
        // or the remote error is null.
        val value = liveData.value
        if (value is RemoteResource.Failure<*>) {
            value.remoteError?.let { remoteError ->
                errorsHandler?.handleRemoteError(remoteError)
            }
        }
        action(it)
    })
}
