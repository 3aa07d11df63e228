/*
 * Shows a driver's licence verification status: the current status with an icon and colored text,
 * details of the latest attempt in a list, and an action or waiting message. An info object passed
 * in the intent seeds the view model, which is refetched on every resume and on swipe-to-refresh.
 * Each result arrives through one observer, and the Loading, Success and Failure states drive the
 * refresh spinner. On success, refreshUI first hides every optional view and then shows only those
 * the new data supports, so it can run any number of times.
 */
package de.torralix.fleetbutler.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.LatestDriverLicenseVerificationAttemptInfoAdapter
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.databinding.ActivityDriverLicenseVerificationInfoBinding
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.LicenseCheckHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.StaticRedirectsHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.models.EnumGraphitiCurrentDriverLicenseVerificationStatus
import de.torralix.fleetbutler.models.EnumGraphitiLatestDriverLicenseVerificationStatus
import de.torralix.fleetbutler.models.GraphitiDriverLicenseVerificationInfo
import de.torralix.fleetbutler.viewmodels.DriverLicenseVerificationInfoViewModel
import java.util.Calendar

/**
 * Shows a licence verification status screen whose whole state comes from the view model's single
 * verification info stream.
 */
@AndroidEntryPoint
class DriverLicenseVerificationInfoActivity : Hilt_DriverLicenseVerificationInfoActivity() {

    companion object {
        /**
         * Intent extra key under which a caller may put a parcelable
         * GraphitiDriverLicenseVerificationInfo to show before the first fetch completes.
         */
        const val ARGUMENT_DRIVER_LICENSE_VERIFICATION_INFO: String =
            "ARGUMENT_DRIVER_LICENSE_VERIFICATION_INFO"
    }

    internal lateinit var binding: ActivityDriverLicenseVerificationInfoBinding
    val viewModel: DriverLicenseVerificationInfoViewModel by viewModels()

    /**
     * Row types for the latest attempt list; toString gives the wrapped text, and localize leaves
     * the user-visible label to PrintHelper.
     */
    enum class EnumLatestAttemptInfoType(private val text: String) {
        STATE("state"),
        DATE("date"),
        ATTEMPTS_LEFT("state"),
        FAILURE_REASON("failure_reason");

        override fun toString(): String {
            return text
        }

        fun localize(context: Context): String {
            return PrintHelper.latestAttemptInfoType(context, this)
        }
    }

    /**
     * One list row. value holds whatever the data field held: the latest status, the last action
     * date, the remaining attempt count or the rejection reason.
     */
    data class LatestAttemptInfo(val type: EnumLatestAttemptInfoType, val value: Any)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDriverLicenseVerificationInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbarWithHome()
        supportActionBar?.setDisplayShowTitleEnabled(false)
        /**
         * The observer is registered before the intent data is handed to the view model, so that
         * value also reaches refreshUI.
         */
        observeViewModel()
        val manager = LinearLayoutManager(this)
        binding.latestAttemptInfo.addItemDecoration(
            DividerItemDecoration(
                this,
                manager.orientation
            )
        )
        binding.latestAttemptInfo.layoutManager = manager
        val driverLicenseVerificationInfo: GraphitiDriverLicenseVerificationInfo? = intent.getParcelableExtra(
            ARGUMENT_DRIVER_LICENSE_VERIFICATION_INFO
        )
        /**
         * With no extra, or a null one, the screen waits for the fetch started in onResume.
         */
        driverLicenseVerificationInfo?.let {
            viewModel.setInitialDriverLicenseVerificationInfo(it)
        }
        /**
         * Pull-to-refresh reuses the same fetch, and its spinner is cleared again through the
         * observer.
         */
        binding.swipeRefreshLayout.setOnRefreshListener {
            viewModel.getDriverLicenseVerificationInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching on each resume means the screen updates after returning from a verification,
        // manual check or help centre opened by the action button.
        viewModel.getDriverLicenseVerificationInfo()
    }

    private fun observeViewModel() {
        observe(viewModel.driverLicenseVerificationInfoData, ::handleDriverLicenseVerificationInfoChange)
    }

    /**
     * A failure only stops the spinner and leaves whatever the last success drew on screen.
     */
    private fun handleDriverLicenseVerificationInfoChange(remoteResource: RemoteResource<GraphitiDriverLicenseVerificationInfo>) {
        when (remoteResource) {
            is RemoteResource.Loading -> showLoadingView()
            is RemoteResource.Success -> refreshUI(remoteResource.data)
            is RemoteResource.Failure -> dismissLoadingView()
        }
    }

    private fun showLoadingView() {
        binding.swipeRefreshLayout.isRefreshing = true
    }

    private fun dismissLoadingView() {
        binding.swipeRefreshLayout.isRefreshing = false
    }

    private fun refreshUI(driverLicenseVerificationInfo: GraphitiDriverLicenseVerificationInfo?) {
        dismissLoadingView()
        // A success with null data also ends here, after the spinner has been stopped.
        driverLicenseVerificationInfo ?: return
        // Every optional view is reset to its default or hidden state, because refreshUI runs
        // again on each fetch and views shown for an older status must not linger.
        binding.currentStatusImage.setImageResource(R.drawable.ic_driving_license)
        binding.currentStatusSubtitle.visibility = View.GONE
        binding.currentStatusValidUntil.visibility = View.GONE
        binding.actionButton.visibility = View.GONE
        binding.noActionLayout.visibility = View.GONE

        // Display the current verification status
        val drawable =
            LicenseCheckHelper.getCurrentVerificationStatusDrawable(driverLicenseVerificationInfo.currentDriverLicenseVerificationStatus)
        // With no drawable for the status, the generic licence icon set above stays.
        drawable?.let { binding.currentStatusImage.setImageResource(it) }
        PrintHelper.currentDriverLicenseVerificationStatus(
            this,
            driverLicenseVerificationInfo.currentDriverLicenseVerificationStatus
        )?.let {
            binding.currentStatusSubtitle.visibility = View.VISIBLE
            binding.currentStatusSubtitle.text = it
            PrintHelper.currentDriverLicenseVerificationStatusColor(
                this,
                driverLicenseVerificationInfo.currentDriverLicenseVerificationStatus
            )?.let { textColor ->
                binding.currentStatusSubtitle.setTextColor(textColor)
            }

        }
        // Display the date when next verification is due
        if (driverLicenseVerificationInfo.currentDriverLicenseVerificationStatus == EnumGraphitiCurrentDriverLicenseVerificationStatus.VALID || driverLicenseVerificationInfo.currentDriverLicenseVerificationStatus == EnumGraphitiCurrentDriverLicenseVerificationStatus.ABOUT_TO_EXPIRE) {
            // The valid-until line needs a VALID or ABOUT_TO_EXPIRE status and a non-null due
            // date; if either is missing, it stays hidden.
            driverLicenseVerificationInfo.nextVerificationDueAt?.let {
                binding.currentStatusValidUntil.visibility = View.VISIBLE
                binding.currentStatusValidUntil.text = getString(
                    R.string.driver_license_verification_info_valid_until_label, PrintHelper.getDateTimeString(it)
                )
            }
        }
        // The latest attempt info is hidden in case the latest status is "approved"
        if (driverLicenseVerificationInfo.latestDriverLicenseVerificationStatus == EnumGraphitiLatestDriverLicenseVerificationStatus.APPROVED) {
            binding.statusLayout.visibility = View.GONE
        } else {
            // Display the information from the latest verification attempt
            val latestAttemptInfoArray: ArrayList<LatestAttemptInfo> = ArrayList()
            // Rows are added in a fixed order and only for non-null fields. Example: DECLINED with
            // a last action date, 2 attempts left and a reason gives STATE, DATE, ATTEMPTS_LEFT,
            // FAILURE_REASON.
            driverLicenseVerificationInfo.latestDriverLicenseVerificationStatus?.let {
                latestAttemptInfoArray.add(LatestAttemptInfo(EnumLatestAttemptInfoType.STATE, it))
            }
            driverLicenseVerificationInfo.lastActionAt?.let {
                latestAttemptInfoArray.add(LatestAttemptInfo(EnumLatestAttemptInfoType.DATE, it))
            }
            // The remaining attempts are not shown while the latest state is "waiting external"
            if (driverLicenseVerificationInfo.latestDriverLicenseVerificationStatus != EnumGraphitiLatestDriverLicenseVerificationStatus.WAITING_EXTERNAL) {
                driverLicenseVerificationInfo.remainingNumberOfAttempts?.let {
                    latestAttemptInfoArray.add(LatestAttemptInfo(EnumLatestAttemptInfoType.ATTEMPTS_LEFT, it))
                }
            }
            // The rejection reason is listed only for a DECLINED status, even when the field is
            // set.
            if (driverLicenseVerificationInfo.latestDriverLicenseVerificationStatus == EnumGraphitiLatestDriverLicenseVerificationStatus.DECLINED) {
                driverLicenseVerificationInfo.lastRejectionReason?.let {
                    latestAttemptInfoArray.add(LatestAttemptInfo(EnumLatestAttemptInfoType.FAILURE_REASON, it))
                }
            }
            // Setup the recycler view
            var adapter = binding.latestAttemptInfo.adapter as? LatestDriverLicenseVerificationAttemptInfoAdapter
            // The adapter is created on the first refresh and reused afterwards, so later
            // refreshes only swap its entries.
            if (adapter == null) {
                adapter = LatestDriverLicenseVerificationAttemptInfoAdapter(latestAttemptInfoArray)
                binding.latestAttemptInfo.adapter = adapter
            }
            adapter.setEntries(latestAttemptInfoArray)
            binding.statusLayout.visibility = View.VISIBLE
        }

        // Display the "no action layout" or the button based on the "next verification allowed"
        // property in case the latest status is "declined" or "approved"
        if (driverLicenseVerificationInfo.latestDriverLicenseVerificationStatus == EnumGraphitiLatestDriverLicenseVerificationStatus.DECLINED || driverLicenseVerificationInfo.latestDriverLicenseVerificationStatus == EnumGraphitiLatestDriverLicenseVerificationStatus.APPROVED) {
            // For any other latest status, neither the button nor the no-action layout is shown,
            // because both stay hidden from the reset above.
            val now = Calendar.getInstance()
            // The "nextVerificationAllowedFrom" property can be null at this point
            if (driverLicenseVerificationInfo.nextVerificationAllowedFrom == null || now >= driverLicenseVerificationInfo.nextVerificationAllowedFrom) {
                binding.actionButton.visibility = View.VISIBLE
                val remainingNumberOfAttempts = driverLicenseVerificationInfo.remainingNumberOfAttempts
                // A null remaining count counts as attempts still available and leads to the plain
                // verify button; only a known count of zero or less switches to manual validation
                // or help.
                if (remainingNumberOfAttempts != null && remainingNumberOfAttempts <= 0) {
                    // Manual validation is offered only when the team has manual validation info;
                    // otherwise the help centre is the fallback.
                    if (TeamHelper.getManualLicenseValidationInfo() != null) {
                        binding.actionButton.text =
                            getString(R.string.manual_license_validation_title)
                        binding.actionButton.setOnClickListener {
                            LicenseCheckHelper.openManualCheck(this, false, false)
                        }
                    } else {
                        binding.actionButton.text =
                            getString(R.string.help_center_goto_button)
                        binding.actionButton.setOnClickListener {
                            StaticRedirectsHelper.openHelpCenter(this)
                        }
                    }
                } else {
                    binding.actionButton.text =
                        getString(R.string.driver_license_verification_info_verify_button_title)
                    binding.actionButton.setOnClickListener {
                        LicenseCheckHelper.startVerificationDirectly(this)
                    }
                }
            } else {
                binding.noActionLayout.visibility = View.VISIBLE
                // Here nextVerificationAllowedFrom is non-null, because the null case took the
                // branch above.
                binding.noActionTitle.text = getString(
                    R.string.driver_license_verification_info_verification_possible_from_text,
                    PrintHelper.getDateTimeString(driverLicenseVerificationInfo.nextVerificationAllowedFrom)
                )
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation closes the screen through overridePendingTransitionAndFinish and returns
        // false.
        overridePendingTransitionAndFinish()
        return false
    }

    override fun setScreenName() {
        // Reports this screen to analytics under the label "license_validation_status".
        AnalyticsHelper.trackCustomScreen(this, "license_validation_status")
    }

}
