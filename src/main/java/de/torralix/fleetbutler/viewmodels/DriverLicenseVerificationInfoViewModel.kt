/*
 * Holds the driver license verification info as observable LiveData, filled either from a value
 * the caller passes in or by a repository fetch. A fetch first sets Loading. It then maps each
 * repository emission to Success when the nested payload is present, and to Failure otherwise.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.torralix.fleetbutler.data.DataRepository
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.models.GraphitiDriverLicenseVerificationInfo
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.RemoteErrorWrapper
import javax.inject.Inject
import kotlinx.coroutines.launch

class DriverLicenseVerificationInfoViewModel @Inject constructor(
    private val dataRepository: DataRepository
) :
    ViewModel() {

    private val driverLicenseVerificationInfoPrivate =
        MutableLiveData<RemoteResource<GraphitiDriverLicenseVerificationInfo>>()

    val driverLicenseVerificationInfoData: LiveData<RemoteResource<GraphitiDriverLicenseVerificationInfo>> get() = driverLicenseVerificationInfoPrivate

    fun setInitialDriverLicenseVerificationInfo(driverLicenseVerificationInfo: GraphitiDriverLicenseVerificationInfo) {
        // Wraps the passed info as Success without contacting the repository, so observers get
        // data with no fetch.
        driverLicenseVerificationInfoPrivate.value = RemoteResource.Success(driverLicenseVerificationInfo)
    }

    fun getDriverLicenseVerificationInfo() {
        viewModelScope.launch {
            driverLicenseVerificationInfoPrivate.value = RemoteResource.Loading()
            dataRepository.getDriverLicenseVerificationInfo()
                .collect { result: RemoteResource<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>> ->
                    val newResult = result.data?.data
                    if (newResult != null) {
                        driverLicenseVerificationInfoPrivate.postValue(RemoteResource.Success(newResult))
                    } else {
                        val oldValue = driverLicenseVerificationInfoPrivate.value
                        // Failure carries over whatever data the current value holds, together
                        // with an error wrapper whose fields are both null.
                        driverLicenseVerificationInfoPrivate.postValue(
                            RemoteResource.Failure(oldValue?.data, RemoteErrorWrapper(null, null))
                        )
                    }
                }
        }
    }
}
