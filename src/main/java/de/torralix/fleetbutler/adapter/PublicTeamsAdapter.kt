/*
 * Pages public teams from the search API and shows them in a RecyclerView, with a separator row
 * marking the first team whose nearest parking lies beyond the restricted distance. loadPage sends
 * the page number and optional location, and its callback hands the formatted list to onSuccess.
 * getFormattedTeamsFromResponse may reorder a page so near teams come first, and it records
 * mFoundRestrictedPosition. getItemViewType reads that index, and can also set it, to choose the
 * separator view type. setFilters clears the index, so it must run before a new search for the
 * separator to be placed again.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.NO_POSITION
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import de.hdodenhof.circleimageview.CircleImageView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.WelcomeDashboardActivity.Companion.getMinimumCarPricingForPublicTeam
import de.torralix.fleetbutler.activities.WelcomeDashboardActivity.Companion.setPublicTeamImage
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.ui.MarginItemDecoration
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Api.ParamsForSearchTeamsBuilder
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Parking
import de.torralix.fleetbutler_sdk.models.PublicCar
import de.torralix.fleetbutler_sdk.models.PublicTeam
import de.torralix.fleetbutler_sdk.models.SearchTeamsResponse

import java.util.Locale

import org.json.JSONObject

class PublicTeamsAdapter(
    private var mLocation: LatLng?,
    private val mSwipeRefreshLayout: SwipeRefreshLayout?,
    private var mIsCurrentLocation: Boolean,
    private val mIsLoggedInMode: Boolean
) :
    PaginatedAdapter<PublicTeam, ViewHolder>() {

    // Index of the first entry which is farther away than 20km.
    private var mFoundRestrictedPosition = NO_POSITION
    /**
     * Compared with the distance of each team's first parking. The separator text shows it as "20
     * km".
     */
    private val mRestrictedDistance = 20

    /**
     * Only stores the values and clears the separator index. Nothing is fetched here, so the new
     * filters take effect on the next loadPage.
     */
    fun setFilters(currentLocation: LatLng?, isCurrentLocation: Boolean) {
        mFoundRestrictedPosition = NO_POSITION
        mLocation = currentLocation
        mIsCurrentLocation = isCurrentLocation
    }

    /**
     * Latitude and longitude are sent only when a location is set, narrowed from Double to Float.
     * Without a location the search gets only the page number.
     */
    override fun loadPage(context: Context, page: Int) {
        val paramsBuilder = ParamsForSearchTeamsBuilder()
        paramsBuilder.setPage(page)
        if (mLocation != null) {
            paramsBuilder.setLat(mLocation!!.latitude.toFloat())
            paramsBuilder.setLng(mLocation!!.longitude.toFloat())
        }
        Api.getInstance().searchTeams(
            context,
            paramsBuilder,
            object : BasicCallback<SearchTeamsResponse>(context) {
                override fun success(searchTeamsResponse: SearchTeamsResponse) {
                    super.success(searchTeamsResponse)
                    onSuccess(
                        getFormattedTeamsFromResponse(searchTeamsResponse, page),
                        searchTeamsResponse.pagination
                    )
                }

                override fun failure(error: Callback.Error, json: JSONObject?) {
                    super.failure(error, json)
                    onFailure(context, error, json)
                }

                // Stops the swipe-refresh spinner. If no layout was passed in, nothing happens.
                override fun finished() {
                    super.finished()
                    mSwipeRefreshLayout?.isRefreshing = false
                }
            })
    }

    /**
     * Splits the page into near teams (distance <= 20) and far teams (distance > 20), keeping the
     * server order within each group. A team with no parkings or no distance counts as 0, so it is
     * near. For example, page 1 with distances [5, 30, 12, 40] becomes [5, 12, 30, 40], and the
     * separator index is set to 0 + 2 = 2.
     */
    private fun getFormattedTeamsFromResponse(
        teamsResponse: SearchTeamsResponse,
        page: Int
    ): List<PublicTeam> {
        val result: MutableList<PublicTeam> = ArrayList()
        // A response without a team list yields an empty page.
        val foundTeams: List<PublicTeam> = teamsResponse.teams ?: return result
        val teamsThatPassTheRestrictedDistance: MutableList<PublicTeam> = ArrayList()
        for (team in foundTeams) {
            val distance = team.parkings?.firstOrNull()?.distance ?: 0f
            if (distance <= mRestrictedDistance) {
                teamsThatPassTheRestrictedDistance.add(team)
            }
        }
        val teamsThatDontPassTheRestrictedDistance: MutableList<PublicTeam> = ArrayList()
        for (team in foundTeams) {
            val distance = team.parkings?.firstOrNull()?.distance ?: 0f
            if (distance > mRestrictedDistance) {
                teamsThatDontPassTheRestrictedDistance.add(team)
            }
        }
        // Reorders only on page 1, or while no separator index exists, and only if the page has at
        // least one far team. For example, on page 3 with 10 entries held and distances [25, 3],
        // the result is [3, 25] and the index becomes 10 + 1 = 11. Once the index is set, later
        // pages are returned in server order.
        return if ((page == 1 || isRestrictedPositionNotFound())
            && teamsThatDontPassTheRestrictedDistance.isNotEmpty()
        ) {
            // Wanted position found
            mFoundRestrictedPosition =
                (if (page == 1) 0 else mEntries.size) + teamsThatPassTheRestrictedDistance.size
            result.addAll(teamsThatPassTheRestrictedDistance)
            result.addAll(teamsThatDontPassTheRestrictedDistance)
            result
        } else {
            // Returned unchanged: either no far team is on this page, or the separator was already
            // placed on an earlier page.
            foundTeams
        }
    }

    private fun isRestrictedPositionNotFound(): Boolean {
        return mFoundRestrictedPosition == NO_POSITION
    }

    /**
     * Chooses the separator type for an entry with a distance above 20 when no index is stored
     * yet, or when the index equals this position. It then stores the position, so the first such
     * entry queried becomes the separator row. Unlike the formatting step, a null distance here
     * never makes a separator.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val itemViewType = super.getItemViewType(position)) {
            ITEM_VIEW_TYPE_LOADING -> ITEM_VIEW_TYPE_LOADING
            ITEM_VIEW_TYPE_ENTRY -> {
                val element = mEntries[position]
                val distance = element?.parkings?.firstOrNull()?.distance
                if ((isRestrictedPositionNotFound() || mFoundRestrictedPosition == position) && distance != null
                    && distance > mRestrictedDistance
                ) {
                    mFoundRestrictedPosition = position
                    ITEM_VIEW_TYPE_SEPARATOR_ENTRY
                } else {
                    ITEM_VIEW_TYPE_ENTRY
                }
            }
            else -> itemViewType
        }
    }

    /**
     * A creator returning null, or an unknown view type, ends in IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            ITEM_VIEW_TYPE_LOADING -> onCreateLoadingViewHolder(parent)
            ITEM_VIEW_TYPE_ENTRY -> onCreatePublicTeamEntryViewHolder(parent)
            ITEM_VIEW_TYPE_SEPARATOR_ENTRY -> onCreateSeparatorEntryViewHolder(parent)
            else -> null
        } ?: throw IllegalArgumentException("Unknown view type $viewType")
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // A loading row at position 0 does not fetch. At any other position, binding the
            // loading row triggers loadMore for the next page.
            ITEM_VIEW_TYPE_LOADING -> if (position != 0) loadMore(holder.itemView.context)
            ITEM_VIEW_TYPE_ENTRY -> onBindPublicTeamEntryViewHolder(
                holder as PublicTeamEntryViewHolder,
                position
            )
            ITEM_VIEW_TYPE_SEPARATOR_ENTRY -> onBindSeparatorEntryViewHolder(
                holder as SeparatorEntryViewHolder,
                position
            )
        }
    }

    /**
     * The loading layout is wrapped in PublicTeamEntryViewHolder. All of its view fields are
     * nullable, so views absent from this layout stay null.
     */
    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder? {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_loading, parent, false)
        return PublicTeamEntryViewHolder(view)
    }

    private fun onCreatePublicTeamEntryViewHolder(parent: ViewGroup): ViewHolder? {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_public_team, parent, false)
        return PublicTeamEntryViewHolder(view)
    }

    /**
     * Fills one team row. Every optional view is set both when shown and when hidden, because
     * holders are recycled between teams.
     */
    private fun onBindPublicTeamEntryViewHolder(holder: PublicTeamEntryViewHolder, position: Int) {
        val entry = mEntries[position]
        val name = holder.name ?: return
        val context = name.context ?: return
        // Hidden first, so a recycled row shows no stale values. showTeamParkingsInfo shows these
        // views again when the parkings allow.
        holder.distance?.let { it.visibility = View.GONE }
        holder.parkings?.let { it.visibility = View.GONE }
        showPublicCarsList(holder, entry?.cars)
        val teamCars = entry?.cars
        // The nested car list is shown only when the team has at least one car.
        if (teamCars != null && teamCars.isNotEmpty()) {
            holder.teamCarsRecyclerView?.let { it.visibility = View.VISIBLE }
        } else {
            holder.teamCarsRecyclerView?.let { it.visibility = View.GONE }
        }
        holder.emptyView?.let { it.visibility = View.GONE }
        setPublicTeamImage(context, holder.teamImage, entry)
        name.text = entry?.name
        showTeamParkingsInfo(holder, entry?.parkings)
        val minimumPricing = getMinimumCarPricingForPublicTeam(entry)
        val priceAsCents = minimumPricing?.cents
        // A price is shown only when the minimum pricing exists and its cents are neither null nor
        // 0. The text reads as the "from" label followed by the formatted price.
        if (minimumPricing != null && priceAsCents != null && priceAsCents != 0) {
            holder.minimumPricing?.let { it.visibility = View.VISIBLE }
            holder.minimumPricing?.text = String
                .format(
                    Locale.getDefault(),
                    "%s %s",
                    context.getString(R.string.common_from),
                    minimumPricing.formatted
                )
        } else {
            holder.minimumPricing?.let { it.visibility = View.GONE }
        }
        // Hidden for a team without an id.
        holder.registerButton?.visibility = if (entry?.id != null) View.VISIBLE else View.GONE
        holder.fee?.text = PrintHelper.getSignupFeesString(
            context,
            entry?.signupFee,
            entry?.subscriptionCosts,
            entry?.subscriptionRecurrence
        )

        // Minimum age
        val minimumAgeInsuranceRequirement = entry?.minimumAgeInsuranceRequirement
        // A null or 0 age requirement uses INVISIBLE, not GONE, so the view keeps its space in the
        // layout.
        if (minimumAgeInsuranceRequirement != null && minimumAgeInsuranceRequirement != 0) {
            holder.minimumAge?.visibility = View.VISIBLE
            holder.minimumAge?.text = context.getString(
                R.string.search_teams_minimum_age_label,
                minimumAgeInsuranceRequirement
            )
        } else {
            holder.minimumAge?.visibility = View.INVISIBLE
        }

        // Register button
        holder.registerButton?.text = context.getString(
            if (mIsLoggedInMode) R.string.public_teams_add_team_button_title else R.string.login_register_button
        )
        // The listener captures the entry of this bind. Rebinding the holder replaces it.
        holder.registerButton?.setOnClickListener { view ->
            mOnItemClickListener?.onItemClick(view, entry)
        }
    }

    /**
     * Shows at most 6 cars, using diff = size - 5. With 9 cars, diff is 4: the first 6 are shown
     * and numberOfMoreVehicles is 4. With 6 cars, diff is 1: all 6 are shown and the count stays
     * 0. Five or fewer cars are shown in full, and a null list clears the adapter.
     */
    private fun showPublicCarsList(holder: PublicTeamEntryViewHolder, publicCars: List<PublicCar>?) {
        val name = holder.name ?: return
        val context = name.context ?: return
        // Reset on every bind, because the holder's adapter is reused across teams.
        holder.publicCarsAdapter?.let { it.numberOfMoreVehicles = 0 }
        if (publicCars != null) {
            val diff = publicCars.size - 5
            if (diff > 1) {
                holder.publicCarsAdapter?.let {
                    it.numberOfMoreVehicles = diff
                    it.setEntries(publicCars.subList(0, 6))
                }
            } else if (diff == 1) {
                holder.publicCarsAdapter?.setEntries(publicCars.subList(0, 6))
            } else {
                holder.publicCarsAdapter?.setEntries(publicCars)
            }
        } else {
            holder.publicCarsAdapter?.setEntries(null)
        }
        holder.publicCarsAdapter?.reload(context, false)
    }

    /**
     * The parkings button appears only for more than one parking, and it opens a dialog listing
     * them all. The distance view uses only the first parking.
     */
    private fun showTeamParkingsInfo(holder: PublicTeamEntryViewHolder, parkings: List<Parking>?) {
        val name = holder.name ?: return
        val context = name.context ?: return

        // Number of parkings
        if (!parkings.isNullOrEmpty()) {
            val firstParking = parkings[0]
            if (parkings.size > 1) {
                holder.parkings?.let { it.visibility = View.VISIBLE }
                holder.parkings?.text = context.getString(
                    R.string.search_teams_parkings_show_all_button,
                    parkings.size
                )
                holder.parkings?.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_parking_sign_black_24dp
                    ),
                    null,
                    null,
                    null
                )
                holder.parkings?.setOnClickListener { showParkingSlotsDialog(context, parkings) }
            } else {
                holder.parkings?.let { it.visibility = View.GONE }
                // Clears the listener, so a recycled row does not open a dialog for a previous
                // team.
                holder.parkings?.setOnClickListener(null)
            }

            // Distance to parking
            val distance = firstParking.distance
            if (distance != null) {
                // Printed with %s, so a distance of 3.5 shows as "3.5 km".
                holder.distance?.text =
                    String.format("%s km", firstParking.distance)
                holder.distance?.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_location_search_black_24dp
                    ), null, null, null
                )
                holder.distance?.let { it.visibility = View.VISIBLE }
            } else {
                holder.distance?.let { it.visibility = View.GONE }
            }
        } else {
            // Distance to parking
            holder.distance?.let { it.visibility = View.GONE }
            holder.parkings?.let { it.visibility = View.GONE }
        }
    }

    /**
     * Each parking is listed as street and number, then a line with zip code and town, then an
     * optional distance line. An empty string stands in for a missing street number.
     */
    private fun showParkingSlotsDialog(context: Context?, parkings: List<Parking>) {
        context ?: return
        val dialog = MaterialAlertDialogBuilder(context, R.style.WhiteLabelAlertDialog)
        dialog.setTitle(context.getString(R.string.search_teams_parkings_list_dialog_title))
        val builder = StringBuilder()
        for (i in parkings.indices) {
            val parking = parkings[i]
            builder.append(
                String.format(
                    Locale.getDefault(),
                    "%s %s\n%s %s",
                    parking.street,
                    parking.streetNumber ?: "",
                    parking.zipcode,
                    parking.town
                )
            )
            if (parking.distance != null) {
                builder.append(String.format("\n%s km", parking.distance))
            }
            // Blank lines go only between parkings, so the message does not end with one.
            if (i < parkings.size - 1) {
                builder.append("\n\n")
            }
        }
        dialog.setMessage(builder.toString())
        dialog.setPositiveButton(android.R.string.ok, null)
        dialog.show()
    }

    private fun onCreateSeparatorEntryViewHolder(parent: ViewGroup): ViewHolder? {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_public_team_restriction_separator, parent, false)
        return SeparatorEntryViewHolder(view)
    }

    /**
     * Binds the normal team content first, then the separator text. The text differs depending on
     * whether the search used the current location or a chosen one.
     */
    private fun onBindSeparatorEntryViewHolder(holder: SeparatorEntryViewHolder, position: Int) {
        onBindPublicTeamEntryViewHolder(holder, position)
        val name = holder.name ?: return
        val context = name.context ?: return
        // %d under the default locale turns 20 into the digits passed to both string resources.
        val distance = String.format(Locale.getDefault(), "%d", mRestrictedDistance)
        if (mIsCurrentLocation) {
            holder.separatorDistance?.text = context.getString(
                R.string.search_results_public_teams_current_location_restriction_text,
                distance
            )
        } else {
            holder.separatorDistance?.text = context.getString(
                R.string.search_results_public_teams_restriction_text,
                distance
            )
        }
        // Bolds the substring "20 km" inside the text just set. This matches only if the resolved
        // string contains exactly that substring.
        PrintHelper.setStyleOnPartOfTextView(
            holder.separatorDistance, holder.separatorDistance?.let { it.text.toString() },
            "$distance km", Typeface.BOLD
        )
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {}
    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder? {
        return null
    }

    /**
     * Open so that SeparatorEntryViewHolder can extend it. Every view is looked up once per holder
     * and is nullable, because each layout may lack any of them.
     */
    open class PublicTeamEntryViewHolder(itemView: View) : ViewHolder(itemView) {
        val teamImage: CircleImageView? = itemView.findViewById(R.id.public_team_image)
        val name: TextView? = itemView.findViewById(R.id.public_team_name)
        val distance: TextView? = itemView.findViewById(R.id.distance)
        val parkings: TextView? = itemView.findViewById(R.id.parkings_number)
        val registerButton: Button? = itemView.findViewById(R.id.register_button)
        val minimumPricing: TextView? = itemView.findViewById(R.id.minimum_pricing)
        val fee: TextView? = itemView.findViewById(R.id.fee)
        val minimumAge: TextView? = itemView.findViewById(R.id.minimum_age)
        val emptyView: View? = itemView.findViewById(R.id.empty)
        val teamCarsRecyclerView: RecyclerView? = itemView.findViewById(R.id.team_cars)
        /**
         * Each holder owns one car adapter, which keeps its entries across binds until
         * showPublicCarsList replaces them.
         */
        var publicCarsAdapter: PublicCarsAdapter? = PublicCarsAdapter()

        /**
         * Sets up the nested car list once per holder: margin decoration, an adapter whose empty
         * state uses emptyView, an item animator, and a horizontal LinearLayoutManager passed
         * through applyScrollListener.
         */
        init {
            if (teamCarsRecyclerView != null) {
                val itemDecoration = MarginItemDecoration(
                    teamCarsRecyclerView.context.resources
                        .getDimensionPixelSize(R.dimen.material_horizontal_margin),
                    1, 0
                )
                teamCarsRecyclerView.addItemDecoration(itemDecoration)
                // With nested scrolling off, the inner list does not take part in its parent's
                // nested scrolling.
                teamCarsRecyclerView.isNestedScrollingEnabled = false
                teamCarsRecyclerView.adapter = publicCarsAdapter
                publicCarsAdapter?.applyEmptyState(teamCarsRecyclerView, emptyView)
                teamCarsRecyclerView.itemAnimator = DefaultItemAnimator()
                publicCarsAdapter?.applyScrollListener(
                    teamCarsRecyclerView,
                    LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
                )
            }
        }
    }

    /**
     * Used for the first far team. It adds only the separator text view to the normal team row.
     */
    class SeparatorEntryViewHolder(itemView: View) : PublicTeamEntryViewHolder(itemView) {
        val separatorDistance: TextView? = itemView.findViewById(R.id.separator_distance)
    }

    /**
     * Loading and entry types are what the base class reports. The separator type is introduced
     * only by this adapter's getItemViewType.
     */
    companion object {
        private const val ITEM_VIEW_TYPE_ENTRY = 0
        private const val ITEM_VIEW_TYPE_LOADING = 1
        private const val ITEM_VIEW_TYPE_SEPARATOR_ENTRY = 2
    }
}
