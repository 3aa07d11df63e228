/*
 * Bundles an SDK callback error with its JSON body; both are nullable.
 */
package de.torralix.fleetbutler.models

import de.torralix.fleetbutler_sdk.Callback
import org.json.JSONObject

data class RemoteErrorWrapper(
    val error: Callback.Error?,
    val json: JSONObject?
)
