/*
 * Lists organization offers as clickable rows, one per GraphitiOrganizationTeam, each showing its
 * nested team's name and picture. The adapter holds the list and a single listener that it hands
 * to every row on bind. setEntries replaces the list and redraws all rows. Taps on a row's frame
 * report that row's GraphitiOrganizationTeam to the listener.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ListEntryOrganizationOfferItemBinding
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.GraphitiOrganizationTeam

class OrganizationOffersAdapter(private var organizationTeamList: List<GraphitiOrganizationTeam>,
                             private var listener: OnOrganizationOfferItemListener)
    : RecyclerView.Adapter<OrganizationOffersAdapter.OrganizationOfferViewHolder>() {

    /**
     * Swaps in the new list and redraws every row, because notifyDataSetChanged does no diffing.
     */
    fun setEntries(organizationTeamList: List<GraphitiOrganizationTeam>) {
        this.organizationTeamList = organizationTeamList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrganizationOfferViewHolder =
            OrganizationOfferViewHolder(
                    ListEntryOrganizationOfferItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: OrganizationOfferViewHolder, position: Int) =
            holder.bind(organizationTeamList[position], listener)

    override fun getItemCount(): Int = organizationTeamList.size

    interface OnOrganizationOfferItemListener {
        fun onOrganizationOfferItemClick(organization: GraphitiOrganizationTeam)
    }

    class OrganizationOfferViewHolder(
            private val itemBinding: ListEntryOrganizationOfferItemBinding)
        : RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(organizationTeam: GraphitiOrganizationTeam, listener: OnOrganizationOfferItemListener) {
            val context = itemBinding.frame.context
            // A null team gives null text, which a TextView shows as an empty title.
            itemBinding.title.text = organizationTeam.team?.name

            // Falls back to the group icon when the team, its image or the medium URL is missing,
            // so a recycled row never keeps an old picture.
            organizationTeam.team?.image?.mediumUrl?.let {
                PrintHelper.picture(context, it, itemBinding.image, R.drawable.ic_group_black_24dp, false)
            } ?: run {
                itemBinding.image.setImageResource(R.drawable.ic_group_black_24dp)
            }

            // The listener gets the whole GraphitiOrganizationTeam rather than the nested team. It
            // is set again on each bind, so a click reports the entry currently bound.
            itemBinding.frame.setOnClickListener { listener.onOrganizationOfferItemClick(organizationTeam) }
        }
    }
}
