/*
 * Turns a failure response whose JSON uses the Graphiti validation shape into the SDK's
 * ValidationError, then runs it through the inherited steps in a fixed order: resolve link, empty
 * check, silent tracking for UNKNOWN errors, and reason-based handling. The raw JSON is logged and
 * the authentication check runs before any parsing. If the JSON is missing or does not parse, or
 * if no step claims the error, the generic fallback is used.
 */
package de.torralix.fleetbutler.api

import android.content.Context

import de.torralix.fleetbutler.helper.ErrorTrackingHelper
import de.torralix.fleetbutler.models.GraphitiValidationError
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.ValidationError

import io.sentry.android.core.SentryLogcatAdapter

import org.json.JSONObject

open class GraphitiBasicCallback<T> (context: Context?) : BasicCallback<T>(context) {
    override fun failure(error: Callback.Error, json: JSONObject?) {
        if (json != null) {
            SentryLogcatAdapter.e(javaClass.name, json.toString())

            // Graphiti has a different validation object
            handleNotAuthenticatedError(error)
            val graphitiValidationError = GraphitiValidationError.fromJSON(json.toString())
            if (graphitiValidationError != null) {
                val validationError = ValidationError()
                validationError.errorMessage = graphitiValidationError.errorMessage
                validationError.reason = graphitiValidationError.reason
                if (graphitiValidationError.errors != null) {
                    // The Graphiti errors arrive as a map; only its values are kept, as a list in
                    // the map's iteration order.
                    graphitiValidationError.errors?.values?.let { validationError.errors = ArrayList(it) }
                }
                if (graphitiValidationError.resolveHref != null) {
                    validationError.resolveHref = graphitiValidationError.resolveHref
                }
                if (handleValidationErrorWithResolveUrl(validationError)) return
                // A parsed object with no reason, no errors and a null or empty message carries
                // nothing to show, so it goes straight to the generic error.
                if (validationError.reason == null && validationError.errors == null && (validationError.errorMessage.isNullOrEmpty())) {
                    fallbackError(error, json)
                    return
                }
                // UNKNOWN errors that have a message are only reported to error tracking; the user
                // sees nothing and the fallback is skipped.
                if (error == Callback.Error.UNKNOWN && validationError.errorMessage != null) {
                    validationError.errorMessage?.let { ErrorTrackingHelper.captureMessage(it) }
                    return
                }
                if (handleValidationError(validationError)) return
            }
        }
        fallbackError(error, json)
    }
}
