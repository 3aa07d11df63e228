/*
 * Loads a chosen set of parking stations through the repository and exposes every load state as
 * LiveData for the screen. getStations publishes Loading first, then every result the repository
 * flow emits.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.torralix.fleetbutler.data.DataRepository
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiParking
import javax.inject.Inject
import kotlinx.coroutines.launch

class FavoritesViewModel @Inject constructor(
    private val dataRepository: DataRepository
) :
    ViewModel() {

    private val stationsPrivate =
        MutableLiveData<RemoteResource<GraphitiGenericArrayResponse<GraphitiParking>>>()

    val stationsData: LiveData<RemoteResource<GraphitiGenericArrayResponse<GraphitiParking>>> get() = stationsPrivate

    /**
     * Each call launches its own collection in viewModelScope, and that collection is cancelled
     * when the view model is cleared.
     */
    fun getStations(stationsIds: List<Int>) {
        viewModelScope.launch {
            // Set directly on the main thread so observers see loading before the request starts.
            stationsPrivate.value = RemoteResource.Loading()
            // postValue lets the flow emit from any thread. Values posted quickly in a row may be
            // merged, so an observer may see only the last of them.
            dataRepository.getSelectedStations(stationsIds).collect { result ->
                stationsPrivate.postValue(result)
            }
        }
    }
}
