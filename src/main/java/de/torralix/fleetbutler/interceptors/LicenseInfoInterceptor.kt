/*
 * Forwards each request unchanged through the OkHttp chain. It holds an optional driver license
 * verification info object that defaults to null.
 */
package de.torralix.fleetbutler.interceptors

import android.content.Context

import de.torralix.fleetbutler.models.GraphitiDriverLicenseVerificationInfo

import okhttp3.Interceptor
import okhttp3.Response

class LicenseInfoInterceptor(context: Context, private val licenseVerificationInfo: GraphitiDriverLicenseVerificationInfo? = null) : OfflineMockInterceptor(context) {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }
}
