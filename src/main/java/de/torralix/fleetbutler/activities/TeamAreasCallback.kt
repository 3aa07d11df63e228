/*
 * Stores the first team in the response as the dashboard's current map team. If that team has
 * areas, it shows the team areas image when isSilent is set, or draws the areas on the map
 * otherwise. The global progress indicator is hidden in finished().
 */
package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiTeam

class TeamAreasCallback(
    private val activity: FreeFloatingDashboardActivity,
    private val isSilent: Boolean
) : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiTeam>>(activity) {

    override fun success(mapTeamsResponse: GraphitiGenericArrayResponse<GraphitiTeam>) {
        super.success(mapTeamsResponse)
        mapTeamsResponse.data?.run {
            if (isNotEmpty()) {
                // A null or empty list leaves the previous mCurrentMapTeam unchanged and shows
                // nothing.
                activity.mCurrentMapTeam = first()
                activity.mCurrentMapTeam?.areas?.let {
                    if (isSilent) {
                        activity.showTeamAreasImage()
                    } else {
                        activity.showMapAreas(it)
                    }
                }
            }
        }
    }

    override fun finished() {
        super.finished()
        activity.dismissGlobalProgress()
    }
}
