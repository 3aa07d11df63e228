/*
 * Drives a RecyclerView of carpool settings rows, where the order of mEntries decides which rows
 * appear. getItemViewType turns each entry into its enum's typeValue, onCreateViewHolder inflates
 * a matching layout and holder for that value, and onBindViewHolder switches on it again to fill
 * the holder from the adapter's public mutable fields. Sticky section headers are derived from the
 * same row enum through getHeaderId and onBindHeaderViewHolder. Most taps are passed to the
 * optional listener, and the owner is expected to write the resulting values back into the fields.
 * Choosing the trip direction is handled here instead: the row list is replaced and the whole list
 * is redrawn.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.CarpoolOptionsActivity
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler_sdk.models.EnumCarpoolDirection

/**
 * Both mEntries and the selection fields are public vars that are read only during binding, so a
 * caller that changes them must notify the adapter itself. With a null mListener every tap except
 * the direction choice does nothing.
 */
class CarpoolOptionsAdapter(var mEntries: List<EnumCarpoolOptionsRowTypes>, private val mListener: CarpoolOptionsListener?):
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * typeValue doubles as the RecyclerView view type, so each constant needs a distinct number.
     * onCreateViewHolder and onBindViewHolder both match on it, and a value reaching neither match
     * gets the loading placeholder and is never bound.
     */
    enum class EnumCarpoolOptionsRowTypes(val typeValue: Int) {
        SEARCH_ACTIVATION_ROW(1),
        OUTWARD_JOURNEY_SELECTION_ROW(2),
        RETURN_JOURNEY_SELECTION_ROW(3),
        HOME_ADDRESS_SELECTION_ROW(4),
        WORK_ADDRESS_SELECTION_ROW(5),
        WEEKDAYS_SELECTION_ROW(6),
        TIME_SELECTION_ROW(7),
        NUMBER_OF_SEATS_ENTRY_ROW(8),
        DELETE_CARPOOL_ROW(9)
    }


    /**
     * Home row subtitle; null falls back to the generic home address subtitle string.
     */
    var mSelectedHomeAddress: String? = null
    /**
     * Shown as the weekdays subtitle; null, empty or whitespace-only text shows the please-select
     * string instead.
     */
    var mSelectedWeekdays: String? = null
    /**
     * Shown as the time value; only null falls back to please-select, so an empty string shows an
     * empty value.
     */
    var mSelectedTime: String? = null
    var mSelectedNumberOfSeats: String? = null
    /**
     * Only read when the switch is bound; the switch's click handler reports the new state to the
     * listener without writing it back here, so this field must be updated by the owner or a
     * rebind shows the old state.
     */
    var mSearchIsActivated = true
    /**
     * When true the two direction rows are drawn in the disabled colour, and their bind sets no
     * click listener.
     */
    var mIsInEditMode = false
    /**
     * Decides which direction row shows the check mark and whether the time row reads as arrival
     * (to-work trip) or departure time. It changes here when the user taps the unchecked direction
     * row.
     */
    var mCarpoolDirection = EnumCarpoolDirection.TO_WORK_TRIP

    /**
     * An empty mEntries gives an empty list with no headers.
     */
    override fun getItemCount(): Int {
        return mEntries.count()
    }

    /**
     * For example, a TIME_SELECTION_ROW entry yields view type 7.
     */
    override fun getItemViewType(position: Int): Int {
        return mEntries[position].typeValue
    }


    //  -----------------------------------------------------------------------------
    //   STICKY HEADER
    //  -----------------------------------------------------------------------------
    override fun getHeaderId(position: Int): Long {
        // Rows sharing an id fall under one header, e.g. OUTWARD_JOURNEY_SELECTION_ROW and
        // RETURN_JOURNEY_SELECTION_ROW both give 2 and sit under a single route header. The pairs
        // here must stay in step with the titles in onBindHeaderViewHolder, and same-section rows
        // should sit next to each other in mEntries to form one section.
        return when (mEntries[position]) {
            EnumCarpoolOptionsRowTypes.SEARCH_ACTIVATION_ROW -> 1
            EnumCarpoolOptionsRowTypes.OUTWARD_JOURNEY_SELECTION_ROW -> 2
            EnumCarpoolOptionsRowTypes.RETURN_JOURNEY_SELECTION_ROW -> 2
            EnumCarpoolOptionsRowTypes.HOME_ADDRESS_SELECTION_ROW -> 3
            EnumCarpoolOptionsRowTypes.WORK_ADDRESS_SELECTION_ROW -> 3
            EnumCarpoolOptionsRowTypes.WEEKDAYS_SELECTION_ROW -> 4
            EnumCarpoolOptionsRowTypes.TIME_SELECTION_ROW -> 4
            EnumCarpoolOptionsRowTypes.NUMBER_OF_SEATS_ENTRY_ROW -> 5
            EnumCarpoolOptionsRowTypes.DELETE_CARPOOL_ROW -> 5
        }
    }

    /**
     * Header holders need no fields, so an anonymous ViewHolder wraps the inflated header layout;
     * binding reaches the text through itemView.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_entry_general_header, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        holder?.itemView?.apply {
            // The header layout's root view must be a TextView, otherwise this cast throws when
            // the header is bound.
            this as TextView
            val context = this.context
            // Same grouping as getHeaderId: the two rows of each id pair map to the same title
            // string, e.g. ids 4 (weekdays, time) both give the schedule title.
            text = when (mEntries[position]) {
                EnumCarpoolOptionsRowTypes.SEARCH_ACTIVATION_ROW -> context.getString(R.string.carpool_options_status_header_title)
                EnumCarpoolOptionsRowTypes.OUTWARD_JOURNEY_SELECTION_ROW -> context.getString(R.string.carpool_options_route_header_title)
                EnumCarpoolOptionsRowTypes.RETURN_JOURNEY_SELECTION_ROW -> context.getString(R.string.carpool_options_route_header_title)
                EnumCarpoolOptionsRowTypes.HOME_ADDRESS_SELECTION_ROW -> context.getString(R.string.carpool_options_stops_header_title)
                EnumCarpoolOptionsRowTypes.WORK_ADDRESS_SELECTION_ROW -> context.getString(R.string.carpool_options_stops_header_title)
                EnumCarpoolOptionsRowTypes.WEEKDAYS_SELECTION_ROW -> context.getString(R.string.carpool_options_schedule_header_title)
                EnumCarpoolOptionsRowTypes.TIME_SELECTION_ROW -> context.getString(R.string.carpool_options_schedule_header_title)
                EnumCarpoolOptionsRowTypes.NUMBER_OF_SEATS_ENTRY_ROW -> context.getString(R.string.carpool_options_vehicle_header_title)
                EnumCarpoolOptionsRowTypes.DELETE_CARPOOL_ROW -> context.getString(R.string.carpool_options_vehicle_header_title)
            }
        }
    }

    /**
     * Maps each view type to its inflater. Outward and return rows share a layout and holder
     * class, as do home and work rows; the difference is applied only at bind time.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        if (viewType == EnumCarpoolOptionsRowTypes.SEARCH_ACTIVATION_ROW.typeValue) {
            return onCreateSearchActivationEntryViewHolder(parent)
        }

        if (viewType == EnumCarpoolOptionsRowTypes.OUTWARD_JOURNEY_SELECTION_ROW.typeValue) {
            return onCreateOutwardJourneySelectionEntryViewHolder(parent)
        }

        if (viewType == EnumCarpoolOptionsRowTypes.RETURN_JOURNEY_SELECTION_ROW.typeValue) {
            return onCreateReturnJourneySelectionEntryViewHolder(parent)
        }

        if (viewType == EnumCarpoolOptionsRowTypes.HOME_ADDRESS_SELECTION_ROW.typeValue) {
            return onCreateHomeAddressSelectionEntryViewHolder(parent)
        }

        if (viewType == EnumCarpoolOptionsRowTypes.WORK_ADDRESS_SELECTION_ROW.typeValue) {
            return onCreateWorkAddressSelectionEntryViewHolder(parent)
        }

        if (viewType == EnumCarpoolOptionsRowTypes.WEEKDAYS_SELECTION_ROW.typeValue) {
            return onCreateWeekdaysSelectionEntryViewHolder(parent)
        }

        if (viewType == EnumCarpoolOptionsRowTypes.TIME_SELECTION_ROW.typeValue) {
            return onCreateTimeSelectionEntryViewHolder(parent)
        }

        if (viewType == EnumCarpoolOptionsRowTypes.NUMBER_OF_SEATS_ENTRY_ROW.typeValue) {
            return onCreateNumberOfSeatsEntryViewHolder(parent)
        }

        if (viewType == EnumCarpoolOptionsRowTypes.DELETE_CARPOOL_ROW.typeValue) {
            return onCreateDeleteCarpoolEntryViewHolder(parent)
        }

        // Reached only for a view type none of the checks above match; the loading layout is
        // returned in an EmptyViewHolder, which onBindViewHolder leaves untouched.
        val placeholderView = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
        return EmptyViewHolder(placeholderView)
    }



    //  -----------------------------------------------------------------------------
    //   The VIEW HOLDERS
    //  -----------------------------------------------------------------------------
    inner class EmptyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)



    //  -----------------------------------------------------------------------------
    //   SEARCH ACTIVATION SWITCH
    //  -----------------------------------------------------------------------------
    inner class GenericSwitchViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder so that binding does not search the view tree again.
         */
        internal val rowSwitch: SwitchCompat = itemView.findViewById<SwitchCompat>(R.id.row_switch)
    }

    private fun onCreateSearchActivationEntryViewHolder(parent: ViewGroup): GenericSwitchViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_generic_switch, parent, false)

        return GenericSwitchViewHolder(view)
    }

    /**
     * The callback is a click listener rather than a checked-change listener, so assigning
     * isChecked during binding does not reach the listener. By the time onClick runs, the switch
     * has already toggled, so rowSwitch.isChecked is the new state.
     */
    private fun onBindGenericSwitchViewHolder(holder: GenericSwitchViewHolder) {
        val context = holder.rowSwitch.context

        holder.rowSwitch.apply {
            isChecked = mSearchIsActivated
            text = context.getString(R.string.carpool_options_passenger_search_switch_title)
            setOnClickListener {
                mListener?.onSearchActivationSwitchChanged(holder.rowSwitch.isChecked)
            }
        }
    }



    //  -----------------------------------------------------------------------------
    //   OUTWARD/RETURN JOURNEY SELECTION
    //  -----------------------------------------------------------------------------
    inner class GenericCheckMarkSelectionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * frame is the whole tappable row, while rowTitle and rowSubtitle hold the text that is
         * recoloured for edit mode.
         */
        internal val frame: View = itemView.findViewById<View>(R.id.row_frame)
        internal val checkMarkIcon: ImageView = itemView.findViewById<ImageView>(R.id.check_mark_icon)
        internal val rowTitle: TextView = itemView.findViewById<TextView>(R.id.row_title)
        internal val rowSubtitle: TextView = itemView.findViewById<TextView>(R.id.row_subtitle)
    }

    /**
     * Same layout as the return row; the direction-specific texts are applied in
     * onBindGenericCheckMarkSelectionViewHolder.
     */
    private fun onCreateOutwardJourneySelectionEntryViewHolder(parent: ViewGroup): GenericCheckMarkSelectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_generic_check_mark_selection, parent, false)
        return GenericCheckMarkSelectionViewHolder(view)
    }

    private fun onCreateReturnJourneySelectionEntryViewHolder(parent: ViewGroup): GenericCheckMarkSelectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_generic_check_mark_selection, parent, false)
        return GenericCheckMarkSelectionViewHolder(view)
    }

    /**
     * isOutwardJourney picks the strings and which direction value this row stands for. Visibility
     * of the check mark encodes the current selection, and the click handler later reads it back
     * as the row's state.
     */
    private fun onBindGenericCheckMarkSelectionViewHolder(holder: GenericCheckMarkSelectionViewHolder, isOutwardJourney: Boolean) {
        val context = holder.rowTitle.context

        holder.rowTitle.text = context.getString(if (isOutwardJourney)
            R.string.carpool_options_outward_journey_title
        else
            R.string.carpool_options_return_journey_title)

        holder.rowSubtitle.text = context.getString(if (isOutwardJourney)
            R.string.carpool_options_outward_journey_subtitle
        else
            R.string.carpool_options_return_journey_subtitle)

        // Only the row matching mCarpoolDirection shows the check mark; if the direction is
        // neither TO_WORK_TRIP nor RETURN_TRIP, both rows stay unchecked.
        if (isOutwardJourney) {
            holder.checkMarkIcon.visibility = if (mCarpoolDirection == EnumCarpoolDirection.TO_WORK_TRIP) View.VISIBLE else View.GONE
        } else {
            holder.checkMarkIcon.visibility = if (mCarpoolDirection == EnumCarpoolDirection.RETURN_TRIP) View.VISIBLE else View.GONE
        }

        // In edit mode the texts and icon tint switch to the disabled colour, and the direction
        // cannot be changed from here because no click listener is set in this branch.
        if (mIsInEditMode) {
            holder.rowTitle.setTextColor(ContextCompat.getColor(context, R.color.colorTextDisabled))
            holder.rowSubtitle.setTextColor(ContextCompat.getColor(context, R.color.colorTextDisabled))
            holder.checkMarkIcon.imageTintList = (ContextCompat.getColorStateList(context, R.color.colorTextDisabled))
        } else {
            holder.rowTitle.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark))
            holder.rowSubtitle.setTextColor(ContextCompat.getColor(context, R.color.colorTextLight))
            holder.checkMarkIcon.imageTintList = (ContextCompat.getColorStateList(context, R.color.colorAccent))
            holder.frame.setOnClickListener {
                // A tap on the row that is already checked does nothing, since its check mark is
                // visible.
                if (holder.checkMarkIcon.visibility == View.GONE) {
                    // Example: with TO_WORK_TRIP selected, a tap on the return row finds its icon
                    // GONE, sets RETURN_TRIP and loads the return-direction row list from
                    // CarpoolOptionsActivity. The listener is not told about the new direction;
                    // the owner can read mCarpoolDirection.
                    mCarpoolDirection = if (isOutwardJourney) EnumCarpoolDirection.TO_WORK_TRIP else EnumCarpoolDirection.RETURN_TRIP
                    if (mCarpoolDirection == EnumCarpoolDirection.TO_WORK_TRIP) {
                        mEntries = CarpoolOptionsActivity.getToWorkDirectionRowsList()
                    } else if (mCarpoolDirection == EnumCarpoolDirection.RETURN_TRIP) {
                        mEntries = CarpoolOptionsActivity.getReturnDirectionRowsList()
                    }
                    // A full refresh is needed because the new list may differ in length and order
                    // from the old one, and every bound row (check marks, time title, headers)
                    // depends on mCarpoolDirection.
                    this.notifyDataSetChanged()
                }
            }
        }
    }



    //  -----------------------------------------------------------------------------
    //   HOME/WORK ADDRESS SELECTION
    //  -----------------------------------------------------------------------------
    inner class GenericAddressSelectionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal val frame: View = itemView.findViewById<View>(R.id.row_frame)
        internal val showDetailsIcon: View = itemView.findViewById<View>(R.id.show_details_icon)
        internal val rowTitle: TextView = itemView.findViewById<TextView>(R.id.row_title)
        internal val rowSubtitle: TextView = itemView.findViewById<TextView>(R.id.row_subtitle)
        internal val rowIcon: ImageView = itemView.findViewById<ImageView>(R.id.row_icon)
    }

    private fun onCreateHomeAddressSelectionEntryViewHolder(parent: ViewGroup): GenericAddressSelectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_generic_address_selection, parent, false)

        return GenericAddressSelectionViewHolder(view)
    }

    private fun onCreateWorkAddressSelectionEntryViewHolder(parent: ViewGroup): GenericAddressSelectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_generic_address_selection, parent, false)

        return GenericAddressSelectionViewHolder(view)
    }

    /**
     * Home and work rows share this bind. Only the home row shows a value that can be chosen and
     * the details icon; the work row shows the address from TeamHelper and ignores taps.
     */
    private fun onBindGenericAddressSelectionViewHolder(holder: GenericAddressSelectionViewHolder, isHomeAddress: Boolean) {
        val context = holder.rowTitle.context

        holder.rowTitle.apply {
            text = context.getString(if (isHomeAddress) R.string.carpool_options_home_address_title else R.string.carpool_options_work_address_title)
        }

        holder.rowIcon.setImageDrawable(ContextCompat.getDrawable(context, if (isHomeAddress) R.drawable.ic_home else R.drawable.ic_work))

        if (!isHomeAddress) {
            holder.rowSubtitle.text = TeamHelper.getCarpoolingAddress()
        } else {
            // Until a home address is chosen, the generic home-address subtitle string is shown.
            holder.rowSubtitle.text = mSelectedHomeAddress ?: context.getString(R.string.carpool_options_home_address_subtitle)
        }

        holder.showDetailsIcon.visibility = if (isHomeAddress) View.VISIBLE else View.GONE

        // The listener is attached to both rows, but the body acts only when the row is the home
        // row.
        holder.frame.setOnClickListener {
            if (isHomeAddress) {
                mListener?.onSelectHomeAddressClicked()
            }
        }
    }



    //  -----------------------------------------------------------------------------
    //   Weekdays Selection
    //  -----------------------------------------------------------------------------
    inner class GenericWeekdaysSelectionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal val frame: View = itemView.findViewById<View>(R.id.row_frame)
        internal val rowTitle: TextView = itemView.findViewById<TextView>(R.id.row_title)
        internal val rowSubtitle: TextView = itemView.findViewById<TextView>(R.id.row_subtitle)
    }

    private fun onCreateWeekdaysSelectionEntryViewHolder(parent: ViewGroup): GenericWeekdaysSelectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_generic_weekdays_selection, parent, false)

        return GenericWeekdaysSelectionViewHolder(view)
    }

    private fun onBindGenericWeekdaysSelectionViewHolder(holder: GenericWeekdaysSelectionViewHolder) {
        val context = holder.rowTitle.context

        holder.rowTitle.apply {
            text = context.getString(R.string.carpool_options_weekdays_selection_title)
        }

        // isNullOrBlank covers null, empty and whitespace-only values alike.
        if (!mSelectedWeekdays.isNullOrBlank()) {
            holder.rowSubtitle.apply {
                text = mSelectedWeekdays
            }
        } else {
           holder.rowSubtitle.apply {
                text = context.getString(R.string.common_please_select)
            }
        }

        holder.frame.setOnClickListener {
            mListener?.onWeekdaysSelectionClicked()
        }
    }



    //  -----------------------------------------------------------------------------
    //   Time Selection
    //  -----------------------------------------------------------------------------
    inner class GenericTimeSelectionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal val frame: View = itemView.findViewById<View>(R.id.row_frame)
        internal val rowTitle: TextView = itemView.findViewById<TextView>(R.id.row_title)
        internal val rowValue: TextView = itemView.findViewById<TextView>(R.id.row_value)
    }

    private fun onCreateTimeSelectionEntryViewHolder(parent: ViewGroup): GenericTimeSelectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_generic_time_selection, parent, false)

        return GenericTimeSelectionViewHolder(view)
    }

    /**
     * The title follows the direction: arrival time for a to-work trip, departure time for any
     * other direction value.
     */
    private fun onBindGenericTimeSelectionViewHolder(holder: GenericTimeSelectionViewHolder) {
        val context = holder.rowTitle.context

        holder.rowTitle.apply {
            text = context.getString(
                if (mCarpoolDirection == EnumCarpoolDirection.TO_WORK_TRIP) R.string.carpool_options_arrival_time_selection_title
                else R.string.carpool_options_departure_time_selection_title
            )
        }

        holder.rowValue.apply {
            text = mSelectedTime ?: context.getString(R.string.common_please_select)
        }

        // A tap on the time row is reported through onScheduleSelectionCLicked.
        holder.frame.setOnClickListener {
            mListener?.onScheduleSelectionCLicked()
        }
    }



    //  -----------------------------------------------------------------------------
    //   Number of seats selection
    //  -----------------------------------------------------------------------------
    private fun onCreateNumberOfSeatsEntryViewHolder(parent: ViewGroup): GenericNumberEntryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_generic_number_entry, parent, false)

        return GenericNumberEntryViewHolder(view)
    }

    inner class GenericNumberEntryViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal val frame: View = itemView.findViewById<View>(R.id.row_frame)
        internal val rowTitle: TextView = itemView.findViewById<TextView>(R.id.row_title)
        internal val rowValue: TextView = itemView.findViewById<TextView>(R.id.row_value)
    }

    /**
     * Fills the seats row from mSelectedNumberOfSeats; like the time row, only null falls back to
     * the please-select text.
     */
    private fun onBindGenericNumberEntryViewHolder(holder: GenericNumberEntryViewHolder) {
        val context = holder.rowTitle.context
        holder.rowTitle.apply {
            text = context.getString(R.string.carpool_options_seats_number_title)
        }

        holder.rowValue.apply {
            text = mSelectedNumberOfSeats ?: context.getString(R.string.common_please_select)
        }

        holder.frame.setOnClickListener {
            mListener?.onNumberOfSeatsClicked()
        }
    }



    //  -----------------------------------------------------------------------------
    //   Delete Carpool Button
    //  -----------------------------------------------------------------------------
    private fun onCreateDeleteCarpoolEntryViewHolder(parent: ViewGroup): GenericButtonViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_generic_button, parent, false)

        return GenericButtonViewHolder(view)
    }

    inner class GenericButtonViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal val frame: View = itemView.findViewById<View>(R.id.row_frame)
        internal val rowTitle: TextView = itemView.findViewById<TextView>(R.id.row_title)
    }

    /**
     * The delete row is a text-only button whose title is coloured red. The tap is only reported;
     * any confirmation and the deletion itself belong to the listener.
     */
    private fun onBindGenericButtonViewHolder(holder: GenericButtonViewHolder) {
        val context = holder.rowTitle.context
        holder.rowTitle.apply {
            text = context.getString(R.string.carpool_options_delete_carpool_button_title)
            setTextColor(ContextCompat.getColor(context, R.color.colorRed))
        }

        holder.frame.setOnClickListener {
            mListener?.onDeleteCarpoolClicked()
        }
    }



    //  -----------------------------------------------------------------------------
    //   bind the ViewHolders
    //  -----------------------------------------------------------------------------
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast relies on onCreateViewHolder having built the matching holder class for that
        // same view type, since RecyclerView only hands back holders created for the given type. A
        // placeholder view type matches no branch and is left unbound.
        val viewType = getItemViewType(position)
        when (viewType) {
            EnumCarpoolOptionsRowTypes.SEARCH_ACTIVATION_ROW.typeValue -> onBindGenericSwitchViewHolder(holder as GenericSwitchViewHolder)
            EnumCarpoolOptionsRowTypes.OUTWARD_JOURNEY_SELECTION_ROW.typeValue -> onBindGenericCheckMarkSelectionViewHolder(holder as GenericCheckMarkSelectionViewHolder, true)
            EnumCarpoolOptionsRowTypes.RETURN_JOURNEY_SELECTION_ROW.typeValue -> onBindGenericCheckMarkSelectionViewHolder(holder as GenericCheckMarkSelectionViewHolder, false)
            EnumCarpoolOptionsRowTypes.HOME_ADDRESS_SELECTION_ROW.typeValue -> onBindGenericAddressSelectionViewHolder(holder as GenericAddressSelectionViewHolder, true)
            EnumCarpoolOptionsRowTypes.WORK_ADDRESS_SELECTION_ROW.typeValue -> onBindGenericAddressSelectionViewHolder(holder as GenericAddressSelectionViewHolder, false)
            EnumCarpoolOptionsRowTypes.WEEKDAYS_SELECTION_ROW.typeValue -> onBindGenericWeekdaysSelectionViewHolder(holder as GenericWeekdaysSelectionViewHolder)
            EnumCarpoolOptionsRowTypes.TIME_SELECTION_ROW.typeValue -> onBindGenericTimeSelectionViewHolder(holder as GenericTimeSelectionViewHolder)
            EnumCarpoolOptionsRowTypes.NUMBER_OF_SEATS_ENTRY_ROW.typeValue -> onBindGenericNumberEntryViewHolder(holder as GenericNumberEntryViewHolder)
            EnumCarpoolOptionsRowTypes.DELETE_CARPOOL_ROW.typeValue -> onBindGenericButtonViewHolder(holder as GenericButtonViewHolder)
        }
    }



    //  -----------------------------------------------------------------------------
    //   THE LISTENER
    //  -----------------------------------------------------------------------------
    interface CarpoolOptionsListener {
        /**
         * Receives the switch's state after the user's tap; the owner should store it in
         * mSearchIsActivated.
         */
        fun onSearchActivationSwitchChanged(isChecked: Boolean)
        /**
         * Fired only by the home address row; the owner is expected to set mSelectedHomeAddress
         * and refresh the list.
         */
        fun onSelectHomeAddressClicked()
        /**
         * Fired by the weekdays row; a chosen value belongs in mSelectedWeekdays.
         */
        fun onWeekdaysSelectionClicked()
        /**
         * Fired by the time row; a chosen value belongs in mSelectedTime.
         */
        fun onScheduleSelectionCLicked()
        /**
         * Fired by the seats row; a chosen value belongs in mSelectedNumberOfSeats.
         */
        fun onNumberOfSeatsClicked()
        /**
         * Fired by the red delete row.
         */
        fun onDeleteCarpoolClicked()
    }
}
