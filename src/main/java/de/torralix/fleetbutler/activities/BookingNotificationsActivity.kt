/*
 * Reads the notifications from the intent once in onCreate and shows them through an inline
 * adapter over that fixed list, with a divider between rows. Nothing reloads the list later, so it
 * shows exactly what the caller passed. The up button closes the screen with its exit transition.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.BookingNotification

/**
 * Lists every notification of a booking (ARGUMENT_BOOKING_NOTIFICATIONS) with its title and
 * message.
 */
class BookingNotificationsActivity : IndividualActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_notifications)
        setupToolbarWithHome()
        // orEmpty turns a missing extra into an empty list, so the screen opens blank instead of
        // failing.
        val notifications = intent.getParcelableArrayListExtra<BookingNotification>(ARGUMENT_BOOKING_NOTIFICATIONS).orEmpty()
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(this)
        list.layoutManager = layoutManager
        // The divider takes the layout manager's vertical orientation, which places a line between
        // rows.
        list.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // ViewHolder is abstract, hence the empty anonymous subclass; the two text views are
            // looked up again on every bind.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
            ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // A null entry sets null text on both lines, which shows an empty row.
                holder.itemView.findViewById<TextView>(android.R.id.text1).text = notifications[position]?.title
                holder.itemView.findViewById<TextView>(android.R.id.text2).text = notifications[position]?.message
            }

            override fun getItemCount() = notifications.size
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "booking_notifications")
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    companion object {
        const val ARGUMENT_BOOKING_NOTIFICATIONS = "ARGUMENT_BOOKING_NOTIFICATIONS"
    }
}
