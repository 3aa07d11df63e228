/*
 * A modal hosts PhoneNumberEntryFragment, seeded with the number passed under
 * ARGUMENT_PHONE_NUMBER. When Save is tapped, it returns the fragment's formatted number under
 * that same key.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.PhoneNumberEntryFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper

class PhoneNumberEntryActivity : RoundEdgeModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setModalTitle(getString(R.string.account_mobile_number_label))

        
        // May be null if the caller passed no number; it is handed to the fragment as is.
        val inputPhoneNumber: String? = intent.getStringExtra(ARGUMENT_PHONE_NUMBER)
        val phoneNumberEntryFragment: PhoneNumberEntryFragment = PhoneNumberEntryFragment.newInstance(inputPhoneNumber)

        supportFragmentManager.beginTransaction()
            .replace(R.id.container_frame, phoneNumberEntryFragment)
            .commit()
        
        // The number is read from the fragment at click time. Callers read the result with the
        // same key they used for the input.
        setSecondaryButton(getString(R.string.common_save)) { _: View? ->
            val result = Intent()
            result.putExtra(ARGUMENT_PHONE_NUMBER, phoneNumberEntryFragment.getFormattedNumber())
            setResult(RESULT_OK, result)
            finishActivity()
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "phone_number_entry")
    }

    companion object {
        const val ARGUMENT_PHONE_NUMBER: String = "ARGUMENT_PHONE_NUMBER"
    }
}
