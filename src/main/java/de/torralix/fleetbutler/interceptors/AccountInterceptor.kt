/*
 * An OkHttp interceptor built on OfflineMockInterceptor that forwards each request unchanged and
 * returns the downstream response, while holding a mock data file name and two mutable settings.
 */
package de.torralix.fleetbutler.interceptors

import android.content.Context

import okhttp3.Interceptor
import okhttp3.Response

class AccountInterceptor(context: Context, accountMockDataFileName: String) : OfflineMockInterceptor(context) {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

    private var mAccountMockDataFileName = accountMockDataFileName
    var newPhoneNumber: String? = null
    var isTaxIdNeeded: Boolean = false
}
