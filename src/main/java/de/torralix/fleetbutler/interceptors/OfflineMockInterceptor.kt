package de.torralix.fleetbutler.interceptors

import android.content.Context

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Base for the offline mocks; on its own it forwards each request unchanged, so real network
 * traffic still happens.
 */
open class OfflineMockInterceptor(protected val mContext: Context) : Interceptor {

    companion object {
        /**
         * Null if OkHttp cannot parse the string, which would leave the mock body without a
         * content type.
         */
        val MEDIA_JSON: MediaType? = "application/json".toMediaTypeOrNull()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

    /**
     * Builds the response in given parameters.
     *
     * @param responseString response body plain json
     * @param chain chain
     * @param responseCode response code (default 200)
     * @return build response for interceptor
     */
    fun buildResponse(responseString: String, chain: Interceptor.Chain, responseCode: Int = 200): Response {
        // The JSON body is also used as the status message, and the request is taken from the
        // chain so OkHttp can match the response to its call.
        return Response.Builder()
                .body(responseString.toByteArray().toResponseBody(MEDIA_JSON))
                .request(chain.request())
                .protocol(Protocol.HTTP_2)
                .code(responseCode)
                .message(responseString)
                .addHeader("content-type", "application/json")
                .build()
    }

}
