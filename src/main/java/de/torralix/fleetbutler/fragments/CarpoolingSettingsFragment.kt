/*
 * Shows and edits the user's carpool settings: a carpooling switch, a bonus program switch, and a
 * points value with its title. The settings arrive through the arguments bundle in onCreate.
 * updateUI pushes them into the views once onCreateView has looked those views up. Each save sends
 * both switch states to the server through updateCarpoolSettings, and the successful response is
 * fed back into updateUI. Turning carpooling off first asks for confirmation, and cancelling flips
 * the switch back on. The privacy policy and general terms links appear only when the settings
 * carry a URL for them.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.CarpoolingSettingsActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.CarpoolSettings

class CarpoolingSettingsFragment : Fragment() {

    companion object {
        const val ARGUMENT_CARPOOL_SETTINGS = "ARGUMENT_CARPOOL_SETTINGS"

        /**
         * A null argument is stored under the key as null, so onCreate leaves mCarpoolSettings
         * null and updateUI shows both switches unchecked with empty points.
         */
        fun newInstance(
            carpoolSettings: CarpoolSettings?
        ): CarpoolingSettingsFragment {
            val fragment = CarpoolingSettingsFragment()
            val args = Bundle().apply {
                putParcelable(ARGUMENT_CARPOOL_SETTINGS, carpoolSettings)
            }
            fragment.arguments = args
            return fragment
        }
    }

    private var mUseCarpoolingSwitch: SwitchCompat? = null
    private var mBonusProgramSwitch: SwitchCompat? = null
    private var mCurrentPoints: TextView? = null
    private var mCurrentPointsTitle: TextView? = null
    /**
     * updateUI overwrites this field, so after a successful save it holds the server's response
     * rather than the initial argument.
     */
    var mCarpoolSettings: CarpoolSettings? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            mCarpoolSettings =
                it.getParcelable(ARGUMENT_CARPOOL_SETTINGS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(
            R.layout.fragment_carpooling_settings,
            container,
            false
        )

        rootView.findViewById<TextView>(R.id.title).text = PrintHelper.getUserFullName()

        mUseCarpoolingSwitch = rootView.findViewById(R.id.use_carpooling_switch)
        mBonusProgramSwitch = rootView.findViewById(R.id.bonus_program_switch)
        mCurrentPointsTitle = rootView.findViewById(R.id.current_points_state_title)
        mCurrentPoints = rootView.findViewById(R.id.current_points_state)

        // This must run after the four views are looked up. Before onCreateView the view fields
        // are null, and updateUI would only store the settings.
        updateUI(mCarpoolSettings)

        mUseCarpoolingSwitch?.setOnClickListener {

            // The click listener runs after the switch has toggled, so isChecked already holds the
            // new state; a missing switch (null) counts as on. Turning carpooling on saves at
            // once, while turning it off waits for the dialog's answer.
            if (mUseCarpoolingSwitch?.isChecked != false) {
                updateCarpoolSettings()
            } else {
                context?.let {
                    MaterialAlertDialogBuilder(it, R.style.WhiteLabelAlertDialog)
                        .setTitle(
                            getString(R.string.carpool_settings_disable_carpooling_agreement_title)
                        )
                        .setMessage(
                            getString(R.string.carpool_settings_disable_carpooling_agreement_message)
                        )
                        .setPositiveButton(
                            getString(
                                R.string.carpool_settings_disable_carpooling_agreement_positive_button
                            )
                        ) { _, _ ->
                            confirmDisablingCarpool()
                        }
                        .setNegativeButton(
                            getString(
                                R.string.carpool_settings_disable_carpooling_agreement_negative_button
                            )
                        ) { dialog, _ ->
                            cancelDisablingCarpool()
                            dialog.cancel()
                        }
                        .show()
                }
            }
        }

        // The bonus switch saves on every click without confirmation, and the request also carries
        // the carpooling switch's current state.
        mBonusProgramSwitch?.setOnClickListener {
            updateCarpoolSettings()
        }

        val privacyPolicy: View = rootView.findViewById(R.id.use_carpooling_privacy_policy)
        // The link stays hidden unless the settings hold a privacy policy attachment with a URL.
        // The URL is read only here, so later updateUI calls do not change the link.
        privacyPolicy.visibility = View.GONE

        mCarpoolSettings?.let {
            it.carpoolingPrivacyPolicy?.let { attachment ->
                attachment.url?.let { url ->

                    privacyPolicy.visibility = View.VISIBLE
                    privacyPolicy.setOnClickListener {
                        WebRoutesHelper.openUrlInChromeTab(activity, url, true, false)
                    }
                }
            }
        }

        val generalTerms: View = rootView.findViewById(R.id.use_carpooling_general_terms)
        generalTerms.visibility = View.GONE

        mCarpoolSettings?.let {
            it.carpoolingGeneralBusinessTerms?.let { attachment ->
                attachment.url?.let { url ->

                    generalTerms.visibility = View.VISIBLE
                    generalTerms.setOnClickListener {
                        WebRoutesHelper.openUrlInChromeTab(activity, url, true, false)
                    }
                }
            }
        }

        return rootView
    }

    /**
     * Null settings uncheck both switches and blank the points text.
     */
    fun updateUI(carpoolSettings: CarpoolSettings?) {
        mCarpoolSettings = carpoolSettings

        mUseCarpoolingSwitch?.let {
            it.isChecked = carpoolSettings?.acceptedTerms ?: false
        }

        mBonusProgramSwitch?.let {
            it.isChecked = mCarpoolSettings?.activatedBonusProgramm ?: false
        }

        mCurrentPoints?.let {
            it.text = mCarpoolSettings?.bonusPoints?.toString() ?: ""
        }

        // calculate states
        when (mUseCarpoolingSwitch?.isChecked) {

            true -> {
                mBonusProgramSwitch?.isEnabled = true
            }

            false -> {
                mBonusProgramSwitch?.isEnabled = false
            }

            null -> {
            }
        }

        // needs to be called after mBonusProgramSwitch's state has been updated
        context?.let {
            // The points title and value turn dark only when the bonus switch is checked; an
            // unchecked or missing switch gives light gray.
            mCurrentPointsTitle?.setTextColor(
                ContextCompat.getColor(
                    it,

                    when (mBonusProgramSwitch?.isChecked) {
                        true -> {
                            R.color.colorTextDark
                        }
                        else -> {
                            R.color.colorLightGray
                        }
                    }
                )
            )

            mCurrentPoints?.setTextColor(
                ContextCompat.getColor(
                    it,
                    when (mBonusProgramSwitch?.isChecked) {
                        true -> {
                            R.color.colorTextDark
                        }
                        else -> {
                            R.color.colorLightGray
                        }
                    }
                )
            )
        }
    }

    private fun confirmDisablingCarpool() {
        updateCarpoolSettings()
    }

    /**
     * This runs from the negative button after the click has already turned the switch off, so
     * inverting it restores it to on. No request is sent.
     */
    private fun cancelDisablingCarpool() {
        val isChecked = mUseCarpoolingSwitch?.isChecked ?: false
        mUseCarpoolingSwitch?.isChecked = !isChecked
    }

    /**
     * Nothing happens while the fragment has no context. The global progress is shown and
     * dismissed only when the host is a CarpoolingSettingsActivity.
     */
    private fun updateCarpoolSettings() {

        context?.let {

            val currentActivity = activity
            val carpoolingActivity =
                if (currentActivity != null && currentActivity is CarpoolingSettingsActivity) {
                    currentActivity
                } else null
            carpoolingActivity?.showGlobalProgress()

            val params =
                Api.ParamsForUpdateCarpoolSettingsBuilder().apply {
                    // The switches' current states are sent as they are, so a missing switch sends
                    // null for its field.
                    setAcceptedTerms(mUseCarpoolingSwitch?.isChecked)
                    setActivatedBonusProgramm(mBonusProgramSwitch?.isChecked)
                }

            Api.getInstance().updateCarpoolSettings(
                it,
                params,
                object : BasicCallback<CarpoolSettings>(it) {

                    override fun success(t: CarpoolSettings) {
                        super.success(t)

                        updateUI(t)
                    }

                    // This dismisses the progress shown at the start of updateCarpoolSettings.
                    // carpoolingActivity was captured at that point, so the same activity is
                    // addressed.
                    override fun finished() {
                        super.finished()

                        carpoolingActivity?.dismissGlobalProgress()
                    }
                }
            )
        }
    }

}
