/*
 * Passes each request down the OkHttp chain unchanged and stores a mock data file name plus a
 * nullable shouldFail flag that defaults to false.
 */
package de.torralix.fleetbutler.interceptors

import android.content.Context

import okhttp3.Interceptor
import okhttp3.Response

class GraphBookingsInterceptor(context: Context, graphBookingsMockDataFileName: String, private val shouldFail: Boolean? = false) : OfflineMockInterceptor(context) {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

    private var mGraphBookingsMockDataFileName = graphBookingsMockDataFileName
}
