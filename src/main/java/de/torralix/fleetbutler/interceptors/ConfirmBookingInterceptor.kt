/*
 * An OkHttp interceptor built on OfflineMockInterceptor that passes every request down the chain
 * unchanged. It holds two mock data file names and four boolean flags that are set through
 * methods.
 */
package de.torralix.fleetbutler.interceptors

import android.content.Context

import okhttp3.Interceptor
import okhttp3.Response

class ConfirmBookingInterceptor(context: Context, payInSourcesMockDataFileName: String, carPricingMockDataFileName: String) : OfflineMockInterceptor(context) {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

    private var mPayInSourcesMockDataFileName = payInSourcesMockDataFileName
    private var mCarPricingMockDataFileName = carPricingMockDataFileName
    /**
     * Only the pay-in sources name can be replaced after construction. The car pricing name keeps
     * its constructor value.
     */
    fun setPayInSourceFileName(payInSourcesMockDataFileName: String) {
        mPayInSourcesMockDataFileName = payInSourcesMockDataFileName
    }
    /**
     * Each of the four flags starts false and has only a setter to true, so once set it stays true
     * for this instance.
     */
    private var mSetPricingCouponAutoApplyToTrue = false
    fun setPricingCouponAutoApplyToTrue() {
        mSetPricingCouponAutoApplyToTrue = true
    }
    private var mSetCouponLostValueToNull = false
    fun setCouponLostValueToNull() {
        mSetCouponLostValueToNull = true
    }
    private var mSetCouponToNull = false
    fun setCouponToNull() {
        mSetCouponToNull = true
    }
    private var mSetCustomerReferenceIsNeeded = false
    fun setCustomerReferenceIsNeeded() {
        mSetCustomerReferenceIsNeeded = true
    }
}
