/*
 * Keeps two pieces of UI state for the licence check: the list of verification steps and the state
 * of the request for the licence check link. Screens observe the read-only LiveData views while
 * writes go through the private or internal mutable holders. The step list is built in one
 * synchronous pass from an SDK payload, while the link is fetched in a coroutine that first marks
 * loading and then relays every repository emission.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import de.torralix.fleetbutler.data.DataRepository
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.models.EnumVerificationStepStatus
import de.torralix.fleetbutler.models.EnumVerificationStepType
import de.torralix.fleetbutler.models.VerificationStep
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.DigitalLicenseCheckSdkPayload
import de.torralix.fleetbutler_sdk.models.Link

import java.util.Calendar

import javax.inject.Inject

import kotlinx.coroutines.launch

class VerificationStepsViewModel @Inject constructor(
    private val dataRepository: DataRepository
) : ViewModel() {
    /**
     * Latest state of the link request; internal visibility lets code in the same module set it
     * directly, not only through performDigitalLicenseCheck.
     */
    internal val linkPrivate: MutableLiveData<RemoteResource<Link>> = MutableLiveData()
    private val verificationStepsPrivate: MutableLiveData<MutableList<VerificationStep>> = MutableLiveData()

    /**
     * Read-only view of the link request state.
     */
    val linkData: LiveData<RemoteResource<Link>>
        get() = linkPrivate
    /**
     * Read-only view of the steps; it stays without a value until getInitialVerificationSteps is
     * first called.
     */
    val verificationStepsData: LiveData<MutableList<VerificationStep>>
        get() = verificationStepsPrivate

    /**
     * Pass DigitalLicenseCheckSdkPayload to prepare initial verificationSteps variables.
     */
    fun getInitialVerificationSteps(sdkPayload: DigitalLicenseCheckSdkPayload) {
        // Replaces the whole list at once; setting value directly requires the main thread.
        verificationStepsPrivate.value = buildInitialVerificationSteps(sdkPayload)
    }

    /**
     * The driving licence step always comes before the ID card step, and either is skipped when
     * its workflow is null. A payload without the outer structure, or with neither workflow,
     * yields an empty list rather than null.
     */
    private fun buildInitialVerificationSteps(sdkPayload: DigitalLicenseCheckSdkPayload): MutableList<VerificationStep> {
        val verificationSteps: MutableList<VerificationStep> = mutableListOf()

        sdkPayload.jumioKyx?.let { kyxStruct ->
            kyxStruct.licenseWorkflow?.let { licenseWorkflow ->
                verificationSteps.add(
                    VerificationStep(
                        EnumVerificationStepType.DRIVING_LICENSE,
                        EnumVerificationStepStatus.getEnumByValue(licenseWorkflow.status),
                        licenseWorkflow.token
                    )
                )
            }

            // Checked independently of the licence workflow, so a payload with only this workflow
            // yields a one-element list.
            kyxStruct.idWorkflow?.let { idWorkflow ->
                verificationSteps.add(
                    VerificationStep(
                        EnumVerificationStepType.ID_CARD,
                        EnumVerificationStepStatus.getEnumByValue(idWorkflow.status),
                        idWorkflow.token
                    )
                )
            }
        }

        return verificationSteps
    }

    /**
     * Requests the digital license check link; consentGivenAt is optional and sent along when given.
     */
    fun performDigitalLicenseCheck(consentGivenAt: Calendar? = null) {
        viewModelScope.launch {
            // Emits Loading before the request and carries over any link already loaded, so
            // observers can keep showing it meanwhile.
            linkPrivate.value = RemoteResource.Loading(linkPrivate.value?.data)
            // The builder always asks for the SDK payload and passes consentGivenAt even when it
            // is null; each value the returned flow emits is posted to linkPrivate in order.
            dataRepository.performDigitalLicenseCheck(
                Api.ParamsForPerformDigitalLicenseCheckBuilder()
                    .setSdkPayload(true)
                    .setConsentGivenAt(consentGivenAt)
            ).collect { linkPrivate.postValue(it) }
        }
    }
}
