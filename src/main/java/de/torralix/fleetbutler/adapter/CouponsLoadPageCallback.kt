/*
 * Callback for a coupons request: after the base callback has handled the response, success hands
 * the coupons to the adapter and failure hands the error to it.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.CouponsResponse
import org.json.JSONObject

/**
 * Hands a loaded page of wallet coupons to the adapter; the answer has no pagination, so it is the
 * only page.
 */
class CouponsLoadPageCallback(
    private val context: Context,
    private val adapter: CouponsAdapter
) : BasicCallback<CouponsResponse>(context) {

    override fun success(t: CouponsResponse) {
        super.success(t)
        // The null pagination tells the adapter no further page follows.
        adapter.onSuccess(t.coupons, null)
    }

    override fun failure(error: Callback.Error, json: JSONObject?) {
        super.failure(error, json)
        adapter.onFailure(context, error, json)
    }
}
