/*
 * Shows the verification steps for a digital license check and lets the user start an identity
 * capture from a step. onCreate reads a consent time and an SDK payload from the intent and asks
 * the view model for the initial steps. The view model's step list and link data are observed, and
 * they drive the header, the list and the error view. Tapping a step opens the Jumio capture
 * screen when the payload has a jumioKyx value. When that screen returns, the view model runs the
 * license check with the stored consent time, and the link result either reloads the steps or
 * closes the screen.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.jumio.defaultui.JumioActivity
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.VerificationStepsAdapter
import de.torralix.fleetbutler.data.ErrorsHandler
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.databinding.ActivityVerificationStepsBinding
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.models.EnumVerificationStepStatus
import de.torralix.fleetbutler.models.VerificationStep
import de.torralix.fleetbutler.viewmodels.VerificationStepsViewModel
import de.torralix.fleetbutler_sdk.models.DigitalLicenseCheckSdkPayload
import de.torralix.fleetbutler_sdk.models.Link
import java.util.Calendar
import javax.inject.Inject

@AndroidEntryPoint
class VerificationStepsActivity : Hilt_VerificationStepsActivity(), VerificationStepsAdapter.OnVerificationStepListener {

    companion object {
        const val ARGUMENT_SDK_PAYLOAD = "ARGUMENT_SDK_PAYLOAD"

        const val ARGUMENT_CONSENT_GIVEN_AT = "ARGUMENT_CONSENT_GIVEN_AT"
    }

    val viewModel: VerificationStepsViewModel by viewModels()

    /**
     * The launcher is registered as a field initializer, before the activity starts. Its callback
     * never reads the returned result, so any return from the capture screen, including a cancel,
     * calls performDigitalLicenseCheck.
     */
    private val jumioActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.performDigitalLicenseCheck(consentGivenAt)
        }

    /**
     * Stays null when the intent has no consent extra, and is passed to the view model unchanged.
     */
    private var consentGivenAt: Calendar? = null

    private lateinit var binding: ActivityVerificationStepsBinding

    @Inject
    lateinit var errorsHandler: ErrorsHandler

    /**
     * Assigned only in onCreate, and only when the payload extra is present;
     * onVerificationStepClick reads it.
     */
    private lateinit var sdkPayload: DigitalLicenseCheckSdkPayload

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVerificationStepsBinding.inflate(layoutInflater).apply {
            setContentView(root)
            setupToolbarWithHome()
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }

        observeViewModel()
        val layoutManager = LinearLayoutManager(this)
        binding.verificationSteps.addItemDecoration(
            DividerItemDecoration(
                this,
                layoutManager.orientation
            )
        )
        binding.verificationSteps.layoutManager = layoutManager

        // The nullable cast keeps null when the extra is absent rather than throwing.
        consentGivenAt = intent.getSerializableExtra(ARGUMENT_CONSENT_GIVEN_AT) as Calendar?
        intent.getParcelableExtra<DigitalLicenseCheckSdkPayload>(ARGUMENT_SDK_PAYLOAD)?.let {
            sdkPayload = it
            viewModel.getInitialVerificationSteps(it)
        }
    }

    private fun observeViewModel() {
        observe(viewModel.verificationStepsData, ::handleVerificationStepsChange)

        observe(viewModel.linkData, ::handleLinkDataChange, errorsHandler)
    }

    /**
     * The header text and image are set before the empty check. An empty list counts as all
     * uploaded, so it briefly gets the all-uploaded text and in-progress image before the screen
     * finishes.
     */
    internal fun handleVerificationStepsChange(stepsData: List<VerificationStep>) {
        binding.subtitle.text = getDescriptionText(stepsData)
        binding.teaserImage.setImageDrawable(getTeaserImage(stepsData))

        if (stepsData.isNotEmpty()) {
            refreshRecyclerView(stepsData)
        } else {
            overridePendingTransitionAndFinish()
        }
    }

    /**
     * Loading shows the global progress. Success with a payload reloads the steps from it, while
     * Success with no data or no payload closes the screen. Failure switches to the error view.
     * Any other subclass changes nothing.
     */
    internal fun handleLinkDataChange(remoteResource: RemoteResource<Link>) {
        if (remoteResource is RemoteResource.Loading) {
            showGlobalProgress()
        } else if (remoteResource is RemoteResource.Success) {
            dismissGlobalProgress()
            remoteResource.data?.sdkPayload?.let {
                viewModel.getInitialVerificationSteps(it)
            } ?: overridePendingTransitionAndFinish()
        } else if (remoteResource is RemoteResource.Failure) {
            dismissGlobalProgress()
            showErrorView()
        }
    }

    private fun refreshRecyclerView(stepsData: List<VerificationStep>) {
        // The adapter is created once, with the first list, and then reused. Every later list goes
        // through setEntries on that same instance.
        val adapter =
            binding.verificationSteps.adapter as? VerificationStepsAdapter ?: VerificationStepsAdapter(
                stepsData,
                this@VerificationStepsActivity
            ).also {
                binding.verificationSteps.adapter = it
            }
        adapter.setEntries(stepsData)
    }

    /**
     * Hides the image and the list and replaces both texts with the common error strings. The
     * failure button only closes the screen.
     */
    private fun showErrorView() {
        binding.apply {
            teaserImage.visibility = View.INVISIBLE
            verificationSteps.visibility = View.GONE
            title.text = getString(R.string.common_error_title)
            subtitle.text = getString(R.string.common_error_failure_error)
            failureButton.visibility = View.VISIBLE
            failureButton.setOnClickListener {
                overridePendingTransitionAndFinish()
            }
        }
    }

    /**
     * all() returns true for an empty list, so no steps counts as every step uploaded.
     */
    private fun isAllStepsDone(stepsData: List<VerificationStep>): Boolean {
        return stepsData.all {
            it.status == EnumVerificationStepStatus.UPLOADED
        }
    }

    private fun getDescriptionText(stepsData: List<VerificationStep>): String {
        return getString(
            if (isAllStepsDone(stepsData)) {
                R.string.verification_steps_all_uploaded_text
            } else R.string.verification_steps_description_text
        )
    }

    /**
     * Example: if every step is UPLOADED, the in-progress drawable is shown; if even one step is
     * not, the required drawable is shown.
     */
    private fun getTeaserImage(stepsData: List<VerificationStep>): Drawable? {
        return ContextCompat.getDrawable(
            this,
            if (isAllStepsDone(stepsData)) {
                R.drawable.ic_verification_inprogress
            } else R.drawable.ic_verification_required
        )
    }

    /**
     * Calls [overridePendingTransitionAndFinish]
     *
     * @return false
     */
    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(
            this,
            "verification_steps"
        )
    }

    override fun onVerificationStepClick(verificationStep: VerificationStep) {
        // Only a payload with a jumioKyx value starts a capture; for any other payload the tap
        // does nothing.
        sdkPayload.let {
            when {
                it.jumioKyx != null -> {
                    // The tapped step's token and a fixed EU datacenter are passed as extras to
                    // the capture activity.
                    Intent(this, JumioActivity::class.java).apply {
                        putExtra(
                            "com.jumio.defaultui.JumioActivity.EXTRA_TOKEN",
                            verificationStep.token
                        )
                        putExtra(
                            "com.jumio.defaultui.JumioActivity.EXTRA_DATACENTER",
                            "EU"
                        )
                    }.also {
                        jumioActivityResultLauncher.launch(it)
                        // The slide-from-bottom animation is applied right after launching, so it
                        // covers the transition into the capture screen.
                        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
                    }
                }
            }
        }
    }
}
