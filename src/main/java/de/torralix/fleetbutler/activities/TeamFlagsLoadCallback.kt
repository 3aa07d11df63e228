/*
 * Reads the team's flags from a team query and then starts the dashboard's full refresh.
 */
package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiTeam

class TeamFlagsLoadCallback(private val activity: StationBasedMapDashboardActivity, private val isInitialLoad: Boolean) :
        GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiTeam>>(activity) {
    override fun success(mapTeamsResponse: GraphitiGenericArrayResponse<GraphitiTeam>) {
        super.success(mapTeamsResponse)
        mapTeamsResponse.data?.let {
            if (it.isNotEmpty())
                // Only the first team in the response supplies the flags; any others are ignored.
                activity.mTeamFlags = it[0].flags
        }
    }

    override fun finished() {
        super.finished()
        // Defaulting to an empty list makes mTeamFlags non-null before refreshAll runs, even when
        // no team was returned.
        if (activity.mTeamFlags == null) activity.mTeamFlags = listOf()
        activity.refreshAll(isInitialLoad)
    }
}
