/*
 * Starts a digital license check from a button and routes the result to one of three follow-up
 * screens. When consent is needed, the button stays disabled until the consent switch is on. A
 * click shows the host activity's progress overlay and asks the API for a check link, with an SDK
 * payload requested. The callback then opens an in-app verification flow when the payload carries
 * SDK data, opens a web page otherwise, or opens the manual check on failure. finished hides the
 * progress unless the activity is no longer valid. A separate layout opens the manual check
 * directly.
 */
package de.torralix.fleetbutler.fragments

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.DigitalLicenseCheckActivity
import de.torralix.fleetbutler.activities.VerificationStepsActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.isNoMoreValid
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.LicenseCheckHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.DigitalLicenseCheckSdkPayload
import de.torralix.fleetbutler_sdk.models.Link
import org.json.JSONObject
import java.util.Calendar

class DigitalLicenseCheckFragment : Fragment() {
    /**
     * Nullable, but it is only compared with == true, so null behaves like false.
     */
    private var isConsentNeeded: Boolean? = false
    private var consentText: String? = null

    companion object {
        /**
         * Both values are stored in plain fields, not in the fragment arguments.
         */
        fun newInstance(isConsentNeeded: Boolean, consentText : String): DigitalLicenseCheckFragment {
            val f = DigitalLicenseCheckFragment()
            f.isConsentNeeded = isConsentNeeded
            f.consentText = consentText
            return f
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_digital_license_check, container, false)
        val button: Button = view.findViewById(R.id.digital_check)
        val switch: SwitchCompat = view.findViewById(R.id.consent_agreement_switch)

        // Without consent, the frame and button keep their inflated state and no switch listener
        // is attached.
        if(isConsentNeeded == true) {
            view.findViewById<View>(R.id.consent_frame).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.consent_text).text = consentText ?: ""
            // Syncs the button with the switch's current state before the listener takes over, so
            // the two match from the first frame.
            enableButton(button, switch.isChecked)
            switch.setOnCheckedChangeListener { _, isChecked ->
                enableButton(button, isChecked)
            }
        }
        button.setOnClickListener {
            val context = context ?: return@setOnClickListener

            showGlobalProgress()
            val params = Api.ParamsForPerformDigitalLicenseCheckBuilder()
            // The consent time is the moment of the click, and it is sent only when the switch is
            // on.
            if (switch.isChecked) {
                params.setConsentGivenAt(Calendar.getInstance())
            }
            // Asks the response to include the SDK payload that decides the branch in success.
            params.setSdkPayload(true)

            Api.getInstance().performDigitalLicenseCheck(context, params,
                object : BasicCallback<Link>(context) {
                    override fun success(digitalLicenseCheckUrl: Link) {

                        // The in-app SDK flow is chosen only when the payload exists and that
                        // field is set; otherwise the plain href is opened as a web page.
                        if (digitalLicenseCheckUrl.sdkPayload?.jumioKyx != null) {
                            openSdkLicenseCheck(digitalLicenseCheckUrl.sdkPayload, digitalLicenseCheckUrl.consentGivenAt ?: null)
                        } else {
                            openExternalLicenseCheck(digitalLicenseCheckUrl.href)
                        }
                    }

                    override fun failure(error: Callback.Error, errorJson: JSONObject?) {
                        // The response can arrive after the fragment has left its activity, so
                        // both checks stop the manual-check fallback in that case.
                        val activity = activity ?: return
                        if (!isAdded) return

                        LicenseCheckHelper.openManualCheck(activity, true, true)
                    }

                    override fun finished() {
                        val activity = activity
                        // With a live activity that isNoMoreValid reports as gone, the dismiss is
                        // skipped. With no activity at all, dismissGlobalProgress still runs, and
                        // its safe cast makes it do nothing.
                        if (activity != null && activity.isNoMoreValid()) {
                            return
                        }
                        dismissGlobalProgress()
                    }
                })
        }

        view.findViewById<View>(R.id.manual_license_check_layout).setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            if (!isAdded) return@setOnClickListener

            LicenseCheckHelper.openManualCheck(activity, false, true)
        }
        return view
    }

    /**
     * Keeps the background colour and the enabled flag in step, and changes nothing when the
     * fragment has no context.
     */
    private fun enableButton(button: Button?, isEnabled: Boolean) {
        val context = context ?: return
        button?.setBackgroundColor(
            ContextCompat.getColor(
                context,
                if (isEnabled) R.color.colorAccent else R.color.colorLightLightGray
            )
        )
        button?.isEnabled = isEnabled
    }

    /**
     * Opens the url through WebRoutesHelper together with an extra menu item labelled as the
     * manual-check button. Its PendingIntent, with request code 0 and FLAG_IMMUTABLE, launches the
     * intent from LicenseCheckHelper.getManualIntent.
     */
    fun openExternalLicenseCheck(url: String?) {
        val context = context ?: return
        if (!isAdded) return

        val intent = WebRoutesHelper.MenuItem()
        intent.label =
            context.getString(R.string.digital_license_validation_manual_check_button)
        intent.intent = PendingIntent.getActivity(
            context,
            0,
            LicenseCheckHelper.getManualIntent(context, false, false),
            PendingIntent.FLAG_IMMUTABLE
        )
        WebRoutesHelper.open(context, url, Bundle(), intent)
    }

/**
 * Does nothing without an activity or a payload; otherwise it starts the verification steps with a
 * slide-in transition.
 */
fun openSdkLicenseCheck(sdkPayload: DigitalLicenseCheckSdkPayload?, consentGivenAt: Calendar?) {
    val activity = activity?: return
    if (sdkPayload == null) return

    val intent = Intent(activity, VerificationStepsActivity::class.java)
    // The extra keys are string literals, so the reading side must use exactly the same strings.
    intent.putExtra("ARGUMENT_SDK_PAYLOAD", sdkPayload)
    intent.putExtra("ARGUMENT_CONSENT_GIVEN_AT", consentGivenAt)
    activity.startActivity(intent)
    activity.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
}

    /**
     * Works only when the host is a DigitalLicenseCheckActivity; any other host makes this and
     * dismissGlobalProgress do nothing.
     */
    private fun showGlobalProgress() {
        (this.activity as? DigitalLicenseCheckActivity)?.showGlobalProgress()
    }

    fun dismissGlobalProgress() {
        (this.activity as? DigitalLicenseCheckActivity)?.dismissGlobalProgress()
    }
}
