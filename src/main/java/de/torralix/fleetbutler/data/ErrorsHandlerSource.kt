/*
 * Receiver for a remote error, wrapped together with its SDK error and JSON body.
 */
package de.torralix.fleetbutler.data

import de.torralix.fleetbutler.models.RemoteErrorWrapper

interface ErrorsHandlerSource {
    fun handleRemoteError(remoteErrorWrapper: RemoteErrorWrapper)
}
