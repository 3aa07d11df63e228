/*
 * Bridges the SDK's callback API to a suspending caller: whichever of success, failure or finished
 * comes first decides the RemoteResource the coroutine resumes with.
 */
package de.torralix.fleetbutler.data

import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.models.RemoteErrorWrapper
import de.torralix.fleetbutler_sdk.Callback

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import org.json.JSONObject

/**
 * Resumes a suspended remote call with its answer, once. A failure carries fallbackData (e.g. the
 * booking already known locally) beside the error; an answer without a model resumes with a
 * Success holding null when finished is called.
 */
class ContinuationAdapter<T>(
    private val continuation: Continuation<RemoteResource<T>>,
    private val fallbackData: T? = null
) : Callback<T>() {
    private var mResumed = false

    override fun success(t: T) {
        resumeOnce(RemoteResource.Success(t))
    }

    override fun failure(error: Callback.Error, json: JSONObject?) {
        resumeOnce(RemoteResource.Failure(fallbackData, RemoteErrorWrapper(error, json)))
    }

    override fun finished() {
        resumeOnce(RemoteResource.Success(null))
    }

    private fun resumeOnce(result: RemoteResource<T>) {
        // A continuation may be resumed only once, so later callbacks are dropped. A success
        // followed by finished delivers only the Success holding the model.
        if (mResumed) return
        mResumed = true
        continuation.resume(result)
    }
}
