/*
 * Forwards each request unchanged through the OkHttp chain and exposes a public, nullable
 * penalties response that starts as null and can be assigned by callers.
 */
package de.torralix.fleetbutler.interceptors

import android.content.Context

import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiPenalty

import okhttp3.Interceptor
import okhttp3.Response

class PricingDetailsInterceptor(context: Context) : OfflineMockInterceptor(context) {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

    var mockPenaltiesResponse: GraphitiGenericArrayResponse<GraphitiPenalty>? = null
}
