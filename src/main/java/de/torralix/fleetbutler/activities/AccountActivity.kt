/*
 * Hosts the account screen and places an AccountFragment in the frame container, telling it
 * whether to open license-number entry straight away. Other code can ask this activity to start
 * license verification. The static companion helper fetches a payment-configuration URL from the
 * API and opens it in a browser tab. Up navigation closes the activity with its own exit
 * transition.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.os.Bundle

import dagger.hilt.android.AndroidEntryPoint

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.fragments.AccountFragment
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.LicenseCheckHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.PaymentConfiguration

@AndroidEntryPoint
class AccountActivity : Hilt_AccountActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        setupToolbarWithHome()
        // Defaults to false when the caller set no extra, so the fragment opens normally.
        val shouldOpenLicenseNumberEntry = intent.getBooleanExtra(ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY, false)
        supportFragmentManager.beginTransaction().replace(R.id.frame, AccountFragment.newInstance(shouldOpenLicenseNumberEntry)).commit()
    }

    fun showLicenseVerificationInfo() {
        LicenseCheckHelper.checkLatestStateAndStartVerification(this)
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "account")
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishing and the transition are handled here instead of by the default up navigation.
        overridePendingTransitionAndFinish()
        return false
    }

    companion object {
        const val ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY = "ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY"

        @JvmStatic
        fun openPaymentConfiguration(activity: Activity?) {
            // A null activity returns at once with no request, so Java callers holding a possibly
            // missing activity can call this directly.
            if (activity == null) {
                return
            }
            Api.getInstance().getPaymentConfigurationUrl(activity, object : BasicCallback<PaymentConfiguration>(activity) {
                override fun success(paymentConfiguration: PaymentConfiguration) {
                    // Runs the base callback's success handling first; the page opens and the
                    // screen is tracked only after a successful response.
                    super.success(paymentConfiguration)
                    WebRoutesHelper.openUrlInChromeTab(activity, paymentConfiguration.href, true, true)
                    AnalyticsHelper.trackCustomScreen(activity, "payment_configuration")
                }
            })
        }
    }
}
