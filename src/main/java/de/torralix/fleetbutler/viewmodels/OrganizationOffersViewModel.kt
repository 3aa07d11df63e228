/*
 * Fetches the teams of one organization from the repository and exposes every result, unchanged,
 * as observable LiveData.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.torralix.fleetbutler.data.DataRepository
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiOrganizationTeam
import javax.inject.Inject
import kotlinx.coroutines.launch

class OrganizationOffersViewModel @Inject constructor(
    private val dataRepository: DataRepository
) :
    ViewModel() {

    private val organizationTeamsPrivate =
        MutableLiveData<RemoteResource<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>>>()

    val organizationTeamsData: LiveData<RemoteResource<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>>> get() = organizationTeamsPrivate

    /**
     * The organizationId goes straight to the repository with no check here.
     */
    fun getOrganizationTeams(organizationId: String) {
        viewModelScope.launch {
            // Loading is set directly inside the coroutine before collecting, so observers see it
            // first. Each later emission goes out through postValue. A new call starts another
            // collection and does not cancel an earlier one.
            organizationTeamsPrivate.value = RemoteResource.Loading()
            dataRepository.getOrganizationTeams(organizationId)
                .collect { result: RemoteResource<GraphitiGenericArrayResponse<GraphitiOrganizationTeam>> ->
                    organizationTeamsPrivate.postValue(result)
                }
        }
    }
}
