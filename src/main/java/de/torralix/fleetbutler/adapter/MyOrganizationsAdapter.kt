/*
 * Lists the organizations as clickable rows, one per GraphitiOrganization, each showing the name
 * and a picture. The adapter holds the list and one listener that it passes to every row.
 * setEntries swaps the list and redraws all rows. Each holder's bind sets the title, loads the
 * medium image or a business placeholder, and sends taps on the row frame to the listener along
 * with that organization.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ListEntryOrganizationItemBinding
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.GraphitiOrganization

class MyOrganizationsAdapter(private var organizationsList: List<GraphitiOrganization>,
                             private var listener: OnOrganizationItemListener)
    : RecyclerView.Adapter<MyOrganizationsAdapter.OrganizationViewHolder>() {

    /**
     * Replaces the list reference without diffing, so every visible row binds again.
     */
    fun setEntries(organizationsList: List<GraphitiOrganization>) {
        this.organizationsList = organizationsList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrganizationViewHolder =
            OrganizationViewHolder(
                    ListEntryOrganizationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: OrganizationViewHolder, position: Int) =
            holder.bind(organizationsList[position], listener)

    override fun getItemCount(): Int = organizationsList.size

    interface OnOrganizationItemListener {
        fun onOrganizationItemClick(organization: GraphitiOrganization)
    }

    class OrganizationViewHolder(
            private val itemBinding: ListEntryOrganizationItemBinding)
        : RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(organization: GraphitiOrganization, listener: OnOrganizationItemListener) {
            val context = itemBinding.frame.context
            itemBinding.title.text = organization.name

            // With no image or no medium URL, the placeholder is set directly so that a recycled
            // row does not keep an earlier organization's picture. When there is a URL, the same
            // drawable is passed to PrintHelper.picture.
            organization.image?.mediumUrl?.let {
                PrintHelper.picture(context, it, itemBinding.image, R.drawable.round_business_24, false)
            } ?: run {
                itemBinding.image.setImageResource(R.drawable.round_business_24)
            }

            // The listener is set again on each bind, replacing the lambda from the row's earlier
            // use, so a click always carries the organization currently bound.
            itemBinding.frame.setOnClickListener { listener.onOrganizationItemClick(organization) }
        }
    }
}
