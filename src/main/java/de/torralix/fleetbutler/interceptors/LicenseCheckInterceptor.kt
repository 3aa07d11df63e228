/*
 * Forwards each request unchanged through the OkHttp chain. The optional license check Link and
 * consent flag both default to null and are kept as private constructor properties.
 */
package de.torralix.fleetbutler.interceptors

import android.content.Context

import de.torralix.fleetbutler_sdk.models.Link

import okhttp3.Interceptor
import okhttp3.Response

class LicenseCheckInterceptor(context: Context, private val licenseCheckLink: Link? = null,
                              private val isConsentRequired: Boolean? = null) : OfflineMockInterceptor(context) {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }
}
