/*
 * Shows carpool users in a RecyclerView list built on SinglePageAdapter, inflating either a user
 * entry layout or a loading layout. Binding fills in the name and an optional role label. It then
 * sets the visibility of the options button, the info label and the answer button from two inputs:
 * the viewing user's role, passed in at construction, and the listed user's role. Each bind first
 * resets these views to defaults, because a recycled holder still shows the previous user's state.
 * Taps on the row or the options button pass the bound user to listeners held by the base adapter.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.CarpoolUser
import de.torralix.fleetbutler_sdk.models.EnumCarpoolUserRole

/**
 * Role of the user viewing the list. Only DRIVER unlocks the request-handling views; null or any
 * other role takes the non-driver branch.
 */
class CarpoolUsersAdapter(
    private val mCurrentCarpoolUserRole: EnumCarpoolUserRole?,
) : SinglePageAdapter<CarpoolUser, CarpoolUsersAdapter.ViewHolder>() {

    // STANDARD ADAPTER METHODS
    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_carpool_user, parent, false)
        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        // The loading row reuses the entry ViewHolder, so every view lookup in it returns null,
        // which is why all holder fields are nullable.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(view)
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val user = mEntries[position]

        // Binding depends on the name view being present. If it is missing, nothing is set, not
        // even the click listeners.
        holder.carpoolUserName?.context?.let { context ->
            holder.carpoolUserName?.text = user.name

            // Set carpool role (only if specified)
            holder.carpoolUserRole?.visibility = View.GONE
            PrintHelper.carpoolUserRole(context, user.userRole)?.let { userRoleString ->
                // Role is specified, show TextView
                holder.carpoolUserRole?.visibility = View.VISIBLE
                holder.carpoolUserRole?.text = userRoleString
            }

            // These defaults are restored on every bind before the role-specific branches change
            // them.
            holder.carpoolUserMoreOptions?.visibility = View.VISIBLE
            holder.carpoolUserInfo?.visibility = View.GONE
            holder.carpoolRequestAnswer?.visibility = View.GONE

            // CURRENT USER CONTEXT (IF DRIVER)
            if (mCurrentCarpoolUserRole == EnumCarpoolUserRole.DRIVER) {
                when (user.userRole) {
                    EnumCarpoolUserRole.DRIVER -> {
                        // Hide options button for every driver in the list
                        holder.carpoolUserMoreOptions?.visibility = View.INVISIBLE
                    }
                    EnumCarpoolUserRole.PENDING -> {
                        // Pending passengers get an info label and an answer button instead of the options button
                        holder.carpoolUserMoreOptions?.visibility = View.INVISIBLE

                        holder.carpoolUserInfo?.visibility = View.VISIBLE
                        holder.carpoolUserInfo?.text =
                            context.getString(R.string.carpool_details_pending_passenger_info_label)

                        holder.carpoolRequestAnswer?.visibility = View.VISIBLE
                        holder.carpoolRequestAnswer?.text =
                            context.getString(R.string.carpool_details_answer_request_button)
                    }
                    EnumCarpoolUserRole.PENDING_SINGLE_TRIP -> {
                        holder.carpoolUserMoreOptions?.visibility = View.INVISIBLE
                        holder.carpoolRequestAnswer?.visibility = View.VISIBLE
                        holder.carpoolRequestAnswer?.text =
                            context.getString(R.string.carpool_details_answer_request_button)
                    }
                    else -> {}
                }

                // This runs after the role branch and overwrites its info text. For example, a
                // PENDING user with isOneTimeTrip true shows the one-trip title instead of the
                // pending info label. A null value counts as false.
                if (user.isOneTimeTrip == true) {
                    holder.carpoolUserInfo?.visibility = View.VISIBLE
                    holder.carpoolUserInfo?.text = context.getString(R.string.carpool_join_one_trip_title)
                }
            }
            // CURRENT USER IS NOT DRIVER: HIDE OPTIONS FOR THE CURRENT USER ITSELF AND FOR USERS WITHOUT PHONE NUMBER
            else {
                // A non-driver viewer gets no options for their own row, matched by id, or for
                // users whose phone is null, empty or whitespace.
                if (Api.getInstance().currentUser?.id == user.id
                    || user.phone.isNullOrBlank()) {
                    holder.carpoolUserMoreOptions?.visibility = View.INVISIBLE
                }
                holder.carpoolUserInfo?.visibility = View.GONE
                holder.carpoolRequestAnswer?.visibility = View.GONE
            }
            // The options caption follows the button's final visibility. If the button is absent,
            // the caption falls back to GONE.
            holder.itemView.findViewById<View>(R.id.carpool_user_more_options_label)?.visibility = holder.carpoolUserMoreOptions?.visibility ?: View.GONE

            // MORE OPTIONS
            holder.carpoolUserMoreOptions?.setOnClickListener { v ->
                mOnItemOptionsClickListener?.onItemOptionsClick(v, user)
            }

            // CLICK LISTENER
            holder.rootView?.setOnClickListener { v ->
                mOnItemClickListener?.onItemClick(v, user)
            }
        }
    }

    // ViewHolder class which holds all the views of the item
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Any lookup returns null when the inflated layout lacks that id.
         */
        internal val rootView: View? = itemView.findViewById(R.id.layout_carpool_user_item)
        internal val carpoolUserName: TextView? = itemView.findViewById(R.id.carpool_user_name)
        internal val carpoolUserRole: TextView? = itemView.findViewById(R.id.carpool_user_role)
        internal val carpoolUserMoreOptions: ImageButton? = itemView.findViewById(R.id.carpool_user_more_options)
        internal val carpoolUserInfo: TextView? = itemView.findViewById(R.id.carpool_user_info)
        internal val carpoolRequestAnswer: TextView? = itemView.findViewById(R.id.answer_button)
    }
}
