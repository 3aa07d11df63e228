/*
 * Feeds a paged list with app-user notifications: the server response is merged with locally
 * generated notifications, then ordered as action-required entries followed by custom team
 * entries. Both a successful and a failed request reach enrichWithLocalNotifications, so local
 * notifications can still be listed when the request fails. Rows are grouped under two sticky
 * headers whose ids separate those groups. Each row's icon, badge and title visibility are chosen
 * from the notification's name, unread flag and url. After the base class shows its empty state,
 * the optional listener is notified.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.AppUserNotificationHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.UserNotificationsHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.AppUserNotificationResponse
import de.torralix.fleetbutler_sdk.models.EnumAppUserNotificationName
import org.json.JSONObject

class InAppNotificationsAdapter(
    private val onAfterEmptyStateListener: OnAfterEmptyStateListener? = null
) : SinglePageAdapter<AppUserNotification, InAppNotificationsAdapter.ViewHolder>(),
    StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    interface OnAfterEmptyStateListener {
        fun onAfterEmptyState()
    }

    /**
     * The page argument is not forwarded to the request.
     */
    override fun loadPage(activity: Context, page: Int) {
        Api.getInstance()
            .getAppUserNotifications(activity, object : BasicCallback<AppUserNotificationResponse>(activity) {
                override fun success(appUserNotificationResponse: AppUserNotificationResponse) {
                    super.success(appUserNotificationResponse)

                    enrichWithLocalNotifications(activity, appUserNotificationResponse)
                }

                override fun failure(error: Callback.Error, json: JSONObject?) {
                    super.failure(error, json)

                    onFailure(activity, error, json)
                    // The failure path passes an empty response, so only locally generated
                    // notifications, if any, can reach the list.
                    enrichWithLocalNotifications(activity, AppUserNotificationResponse())
                }
            })
    }

    internal fun enrichWithLocalNotifications(
        activity: Context,
        appUserNotificationResponse: AppUserNotificationResponse
    ) {
        AppUserNotificationHelper.addLocalNotificationsIfNeeded(
            activity,
            appUserNotificationResponse,
            object : AppUserNotificationHelper.OnEnrichRemoteNotificationsListener {
                override fun onEnrichingIsDone(notifications: List<AppUserNotification>) {
                    // Action-required entries are added before custom ones so each header group is
                    // contiguous. The sticky headers library expects rows with equal header ids to
                    // be adjacent, and getHeaderId assigns ids by this same split.
                    val entries: ArrayList<AppUserNotification> = arrayListOf()
                    entries.addAll(UserNotificationsHelper.getActionRequiredNotificationsOnly(notifications))
                    entries.addAll(UserNotificationsHelper.getCustomNotificationsOnly(notifications))

                    onSuccess(entries, null)
                }

                override fun onNoNotificationsInHand() {
                    // When the helper reports nothing to show, null entries are handed to the base
                    // class instead of an empty list.
                    onSuccess(null, null)
                }
            }
        )
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_vertical_app_user_notification, parent, false)

        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_loading, parent, false)

        return ViewHolder(view)
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val notification = mEntries[position]

        // Nothing is bound when the row lacks app_user_notification_layout, because the context is
        // taken from that view.
        holder.parentView?.context?.let { context ->
            if (notification.title.isNullOrEmpty()) {
                holder.title?.visibility = View.GONE
            } else {
                holder.title?.visibility = View.VISIBLE
                holder.title?.text = notification.title
            }

            holder.message?.text = notification.message
            // The bell icon is set first as a default. The name checks below overwrite it for
            // known names, while local notifications and unmatched names keep it.
            PrintHelper.localPicture(context, R.drawable.ic_notifications_filled_24, holder.icon)

            // Every non-custom notification shows the badge whatever its unread flag, and custom
            // team notifications show it only when unread is true. Example: a read
            // EMAIL_UNCONFIRMED entry keeps a visible badge, but a read CUSTOM_TEAM_NOTIFICATION
            // does not.
            holder.unreadBadge?.visibility =
                if (notification.unread == true || notification.name != EnumAppUserNotificationName.CUSTOM_TEAM_NOTIFICATION) View.VISIBLE
                else View.GONE

            if (notification !is AppUserNotificationHelper.LocalAppUserNotification) {
                if (notification.name == EnumAppUserNotificationName.DRIVERS_LICENSE_VERIFICATION_EXPIRES_SOON
                    || notification.name == EnumAppUserNotificationName.DRIVERS_LICENSE_VERIFICATION_NEEDED
                ) {
                    PrintHelper.localPicture(context, R.drawable.ic_drivers_license_24dp, holder.icon)
                } else if (notification.name == EnumAppUserNotificationName.NO_LICENSE_NUMBER) {
                    PrintHelper.localPicture(context, R.drawable.ic_drivers_license_24dp, holder.icon)
                } else if (notification.name == EnumAppUserNotificationName.EMAIL_UNCONFIRMED) {
                    PrintHelper.localPicture(context, R.drawable.ic_email_24dp, holder.icon)
                } else if (notification.name == EnumAppUserNotificationName.INCOMPLETE_DRIVERS_LOGS) {
                    PrintHelper.localPicture(context, R.drawable.ic_drivers_logs, holder.icon)
                } else if (notification.url?.startsWith("mailto") == true) {
                    PrintHelper.localPicture(context, R.drawable.ic_email_24dp, holder.icon)
                }
            }

            // The listener field is read at click time, so a listener assigned after binding is
            // still used.
            holder.parentView?.setOnClickListener { v ->
                mOnItemClickListener?.onItemClick(v, notification)
            }
        }
    }

    override fun getHeaderId(position: Int): Long {
        // With no entries the id is -1. Otherwise non-custom notifications get header 1 and custom
        // team notifications header 2, matching the two groups built in
        // enrichWithLocalNotifications.
        if (mEntries.size == 0)
            return -1

        return if (mEntries[position].name != EnumAppUserNotificationName.CUSTOM_TEAM_NOTIFICATION) 1 else 2
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.list_entry_general_header, parent, false)

        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val notification = mEntries[position]
        holder?.itemView?.let { view ->
            val text = view as TextView
            text.text = text.context.getString(
                if (notification.name != EnumAppUserNotificationName.CUSTOM_TEAM_NOTIFICATION)
                    R.string.in_app_notifications_action_required_notifications_tab_title
                else
                    R.string.in_app_notifications_custom_notifications_tab_title
            )
            // Text size and padding are applied on each bind; dpToPx turns the dp values into
            // pixels for the device.
            text.textSize = 16f
            text.setPadding(
                PrintHelper.dpToPx(24),
                PrintHelper.dpToPx(16),
                PrintHelper.dpToPx(16),
                PrintHelper.dpToPx(8)
            )
        }
    }

    override fun onAfterEmptyState(emptyState: View) {
        super.onAfterEmptyState(emptyState)
        onAfterEmptyStateListener?.onAfterEmptyState()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val parentView: View?
        internal val title: TextView?
        internal val icon: ImageView?
        internal val unreadBadge: View?
        internal val message: TextView?

        init {
            // The same ViewHolder class also wraps the loading row, where these ids may be absent
            // and findViewById returns null. That is why each view is nullable and binding reaches
            // it with ?.
            parentView = itemView.findViewById(R.id.app_user_notification_layout)
            title = itemView.findViewById(R.id.title)
            icon = itemView.findViewById(R.id.icon)
            unreadBadge = itemView.findViewById(R.id.unread_badge)
            message = itemView.findViewById(R.id.message)
        }
    }
}
