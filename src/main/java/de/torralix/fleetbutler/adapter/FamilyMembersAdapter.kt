/*
 * Shows family members as rows with a name, a role line and an optional more-options button.
 * Entries and the item click listener come from the SinglePageAdapter base. The loading layout
 * reuses the same ViewHolder class, which is why its view lookups are nullable. The more-options
 * button appears only when the shown member is not the organizer and the logged-in user's id
 * equals familyOrganizerId passed in.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.EnumFamilyMemberRelationKind
import de.torralix.fleetbutler_sdk.models.FamilyMember

class FamilyMembersAdapter(
    private val familyOrganizerId: Int?
) : SinglePageAdapter<FamilyMember, FamilyMembersAdapter.ViewHolder>() {

    /**
     * Lookups return null when the inflated layout lacks an id, as with the loading layout.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val rootView: View? = itemView.findViewById(R.id.layout_family_member_item)
        internal val memberName: TextView? = itemView.findViewById(R.id.family_member_name)
        internal val memberInfo: TextView? = itemView.findViewById(R.id.family_member_info)
        internal val memberMoreOptions: ImageButton? = itemView.findViewById(R.id.member_more_options)
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_family_member, parent, false)
        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(view)
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        // Rows without the family member root view are skipped before any text is set.
        val context = holder.rootView?.context ?: return

        val entry = mEntries[position]
        // The double-bang cannot fail here, since the early return above already ruled out a null
        // root view.
        val rootView = holder.rootView!!
        rootView.isClickable = false
        holder.memberName?.text = entry.fullName

        // set the role and benefits text
        val builderRole = StringBuilder()
        // Relation kinds other than organizer or member add no role title.
        if (entry.relationKind == EnumFamilyMemberRelationKind.ORGANIZER) {
            builderRole.append(context.getString(R.string.family_sharing_organizer_role_title))
        } else if (entry.relationKind == EnumFamilyMemberRelationKind.MEMBER) {
            builderRole.append(context.getString(R.string.family_sharing_member_role_title))
        }
        // Builds the role line. For example, a member with benefits "Pro" gives "<member title>
        // (Pro)", and benefits without a title give "(Pro)" with no leading space.
        if (!entry.teamMembershipBenefits.isNullOrBlank()) {
            builderRole.let {
                if (it.isNotEmpty()) builderRole.append(" ")
                builderRole.append(String.format("(%s)", (entry.teamMembershipBenefits)))
            }
        }

        holder.memberInfo?.text = builderRole.toString()
        holder.memberInfo?.visibility = View.VISIBLE

        // Starts hidden so a recycled holder does not keep an earlier row's visible button.
        holder.memberMoreOptions?.visibility = View.GONE // default
        // show more options only for non-organizer entries and only if the logged in user is the family organizer
        if (entry.relationKind == EnumFamilyMemberRelationKind.ORGANIZER) {
            holder.memberMoreOptions?.visibility = View.GONE
        } else Api.getInstance().getCurrentUser()?.id?.let { currentUserId ->
            holder.memberMoreOptions?.visibility =
                if (familyOrganizerId != null && familyOrganizerId == currentUserId) View.VISIBLE else View.GONE
        }
        // The label is looked up by id on each bind and always copies the button's visibility,
        // falling back to hidden when there is no button.
        holder.itemView.findViewById<View>(R.id.member_more_options_label)?.visibility = holder.memberMoreOptions?.visibility ?: View.GONE
        // Passes the clicked button view and this row's entry to the base class listener, if one
        // is set.
        holder.memberMoreOptions?.setOnClickListener { mOnItemClickListener?.onItemClick(it, entry) }
    }

}
