/*
 * Keeps a list of organizations as observable LiveData, filled only from a list the caller passes
 * in. No fetch happens here.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.torralix.fleetbutler.data.DataRepository
import de.torralix.fleetbutler.models.GraphitiOrganization
import javax.inject.Inject

class MyOrganizationsViewModel @Inject constructor(
    private val dataRepository: DataRepository
) :
    ViewModel() {

    private val organizationsListPrivate =
        MutableLiveData<List<GraphitiOrganization>>()

    val organizationsListData: LiveData<List<GraphitiOrganization>> get() = organizationsListPrivate

    fun getInitialOrganizations(organizationsList: List<GraphitiOrganization>) {
        organizationsListPrivate.value = buildInitialOrganizationsList(organizationsList)
    }

    /**
     * Copies the elements into a new list, so later changes to the caller's list do not reach
     * observers. An empty input gives an empty list.
     */
    private fun buildInitialOrganizationsList(organizationsList: List<GraphitiOrganization>): List<GraphitiOrganization> {
        return mutableListOf<GraphitiOrganization>().apply {
            addAll(organizationsList)
        }
    }
}
