/*
 * Forwards each request unchanged through the OkHttp chain. Its two nullable constructor flags
 * default to false.
 */
package de.torralix.fleetbutler.interceptors

import android.content.Context

import okhttp3.Interceptor
import okhttp3.Response

class OrganizationsInterceptor(context: Context, private val shouldReturnEmpty: Boolean? = false,
                               private val shouldFail: Boolean? = false) : OfflineMockInterceptor(context) {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

    private var allTeamsAreJoined = false

    /**
     * Unlike the constructor flags, allTeamsAreJoined can be switched on or back off at any time
     * after construction.
     */
    fun setAllTeamsAreJoined(allTeamsAreJoined: Boolean) {
        this.allTeamsAreJoined = allTeamsAreJoined
    }
}
