/*
 * Shows one booking's drivers' log entries in a pull-to-refresh list and lets the user change an
 * entry's kind and purpose. The booking comes from the arguments in onCreate. onViewCreated wires
 * up the list, the empty layout and the refresh gesture, then loadDriversLogs fills mEntries,
 * which the adapter reads directly. Tapping a row opens showEditDialog, whose Save button passes
 * an update builder to updateDriversLog; that method swaps the entry the server returns into
 * mEntries in place. Create the fragment through newInstance so the booking argument is present,
 * because without a booking id nothing is loaded.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DriversLog
import de.torralix.fleetbutler_sdk.models.DriversLogsResponse
import de.torralix.fleetbutler_sdk.models.EnumDriversLogKind

/**
 * The drivers' logs of a booking; tapping an entry edits its kind and purpose.
 */
class DriversLogsFragment : Fragment() {

    /**
     * Stays null when the argument is missing or holds null; loadDriversLogs then sends no
     * request.
     */
    private var mBooking: Booking? = null
    /**
     * Backing list that the adapter indexes. A load replaces all of it, and an update replaces a
     * single element.
     */
    private val mEntries = ArrayList<DriversLog>()
    /**
     * Both views are set in onViewCreated, and loadDriversLogs uses them, so it must not run
     * before that.
     */
    private lateinit var mSwipeRefresh: SwipeRefreshLayout
    private lateinit var mEmptyLayout: View

    /**
     * Each row uses the platform one-line layout. Its title is the entry id formatted into a
     * string resource.
     */
    private val mAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val log = mEntries[position]
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = getString(R.string.drivers_log_entry_title, log.id)
            // The listener is set again on every bind because holders are recycled, so it always
            // captures the entry that is currently at this position.
            holder.itemView.setOnClickListener { showEditDialog(log) }
        }

        override fun getItemCount() = mEntries.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Yields null when the argument is absent.
        mBooking = arguments?.getParcelable(ARGUMENT_BOOKING)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_generic_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(view.context)
        list.layoutManager = layoutManager
        // The divider follows the layout manager's orientation, so both stay in step.
        list.addItemDecoration(DividerItemDecoration(view.context, layoutManager.orientation))
        list.adapter = mAdapter
        mEmptyLayout = view.findViewById(R.id.empty_layout)
        // The shared list layout gets its empty-state title set to the drivers' log text.
        view.findViewById<TextView>(R.id.empty_title).setText(R.string.drivers_logs_empty_title)
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh_layout)
        // A pull reloads the same booking's entries.
        mSwipeRefresh.setOnRefreshListener { loadDriversLogs() }
        loadDriversLogs()
    }

    private fun loadDriversLogs() {
        // Without a booking id this returns before the spinner starts and before any request is
        // made.
        val bookingId = mBooking?.id ?: return
        mSwipeRefresh.isRefreshing = true
        Api.getInstance().getDriversLogsForBooking(requireContext(), bookingId, object : BasicCallback<DriversLogsResponse>(activity) {
            override fun success(response: DriversLogsResponse) {
                super.success(response)
                // Clears before adding, so a response whose driversLogs is null leaves an empty
                // list, which finished then shows as the empty state.
                mEntries.clear()
                response.driversLogs?.let { mEntries.addAll(it) }
                mAdapter.notifyDataSetChanged()
            }

            override fun finished() {
                super.finished()
                // Once the fragment is no longer added, its views are left untouched.
                if (!isAdded) return
                mSwipeRefresh.isRefreshing = false
                // The empty layout is visible only when mEntries has no elements after the
                // request.
                mEmptyLayout.visibility = if (mEntries.isEmpty()) View.VISIBLE else View.GONE
            }
        })
    }

    private fun showEditDialog(log: DriversLog) {
        // Inflated without a parent because the dialog provides the container.
        val dialogView = layoutInflater.inflate(R.layout.layout_drivers_log_edit, null)
        val kindGroup = dialogView.findViewById<RadioGroup>(R.id.kind_group)
        // Indexed by enum position, so its order must match EnumDriversLogKind.values(), and it
        // needs at least as many entries as the enum has values.
        val kindNames = intArrayOf(R.string.drivers_log_kind_official, R.string.drivers_log_kind_personal, R.string.drivers_log_kind_drive_home)
        // Each button gets the id ordinal + 1, which keeps every id positive and distinct from the
        // -1 that RadioGroup reports when nothing is checked.
        EnumDriversLogKind.values().forEachIndexed { index, _ ->
            kindGroup.addView(RadioButton(requireContext()).apply { id = index + 1; setText(kindNames[index]) })
        }
        log.kind?.let { kindGroup.check(it.ordinal + 1) } // the entry's kind and purpose, so saving again keeps them
        val purpose = dialogView.findViewById<EditText>(R.id.purpose)
        purpose.setText(log.purpose)
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.drivers_log_edit_title)
            .setView(dialogView)
            .setNegativeButton(R.string.common_cancel, null)
            .setPositiveButton(R.string.common_save) { _, _ ->
                val params = Api.ParamsForUpdateDriversLogBuilder().setPurpose(purpose.text.toString().trim())
                // Maps the checked id back to a kind. Id 2 gives index 1, the second kind. With
                // nothing checked, -1 - 1 = -2 gives null, and the kind is left out of the update.
                EnumDriversLogKind.values().getOrNull(kindGroup.checkedRadioButtonId - 1)?.let { params.setKind(it) }
                // The list changes only after the server answers.
                updateDriversLog(log, params)
            }
            .show()
    }

    private fun updateDriversLog(log: DriversLog, params: Api.ParamsForUpdateDriversLogBuilder) {
        Api.getInstance().updateDriversLog(requireContext(), log.id, params, object : BasicCallback<DriversLog>(activity) {
            override fun success(response: DriversLog) {
                super.success(response)
                // Looks the entry up by id instead of using the row position, because a reload may
                // have run in the meantime. If the entry is gone, the response is dropped.
                val index = mEntries.indexOfFirst { it.id == log.id }
                if (index >= 0) {
                    mEntries[index] = response
                    mAdapter.notifyItemChanged(index)
                }
            }
        })
    }

    companion object {
        private const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"

        @JvmStatic
        fun newInstance(booking: Booking?) = DriversLogsFragment().apply {
            arguments = Bundle().apply { putParcelable(ARGUMENT_BOOKING, booking) }
        }
    }
}
