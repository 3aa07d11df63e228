/*
 * Shows the fragment's search options only when the organizations response holds at least one
 * organization, and hides the fragment's progress once the request finishes.
 */
package de.torralix.fleetbutler.fragments

import androidx.fragment.app.FragmentActivity

import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiOrganization

class OrganizationsCallback(
    activity: FragmentActivity,
    private val fragment: DiscoveryMapFragment,
) :
    GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiOrganization>>(activity) {
    override fun success(organizationsResponse: GraphitiGenericArrayResponse<GraphitiOrganization>) {
        super.success(organizationsResponse)
        // Null data counts as empty, so the fragment receives false.
        fragment.showSearchOptions(organizationsResponse.data?.isNotEmpty() == true)
    }

    override fun finished() {
        super.finished()
        fragment.hideProgress()
    }


}
