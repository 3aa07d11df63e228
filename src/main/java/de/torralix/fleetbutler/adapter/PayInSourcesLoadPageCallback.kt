/*
 * Callback for a payment sources request: after the base callback has handled the response,
 * success hands the sources and their pagination to the adapter and failure hands the error to it.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.PayinSourceResponse
import org.json.JSONObject

/**
 * Hands a loaded page of payment sources, with its pagination, to the adapter.
 */
class PayInSourcesLoadPageCallback(
    private val context: Context,
    private val adapter: PayInSourcesAdapter
) : BasicCallback<PayinSourceResponse>(context) {

    override fun success(t: PayinSourceResponse) {
        super.success(t)
        // Handing on the response's pagination lets the adapter know whether further pages follow.
        adapter.onSuccess(t.payinSources, t.pagination)
    }

    override fun failure(error: Callback.Error, json: JSONObject?) {
        super.failure(error, json)
        adapter.onFailure(context, error, json)
    }
}
