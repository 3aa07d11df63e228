/*
 * Shows one parking location as a single scrolling list: a fixed top part with facts about the
 * parking, followed by one row per vehicle parked there. setData stores the parking, its vehicle
 * list and whether parking here is allowed, and every row count, row type and bind step is derived
 * from that state. getItemViewType, topPartRowsCount and the position checks in the title/value
 * binder all encode the same row order, so changing one means changing the others. The top part
 * is, in order: an optional image, an optional "not allowed" hint, the address, the favorite row,
 * the available vehicles row, and an optional free slots row. Clicks go to mListener, and the
 * sticky header library groups all vehicle rows under one header.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.addBackgroundRipple
import de.torralix.fleetbutler.helper.FavoritesHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.GraphitiBooking
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler_sdk.Api
import java.util.Locale

class VehiclesInParkingAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Variables
     */
    private var mParking: GraphitiParking? = null
    /**
     * Vehicles shown below the top part, in list order; position minus topPartRowsCount gives the
     * index into this list.
     */
    private var mEntries: List<GraphitiVehicle> = ArrayList()
    /**
     * When false, a hint row is added to the top part, so every position below it shifts down by
     * one.
     */
    private var mIsAllowedToParkHere = true

    /**
     * Receives row clicks; while it is null, clicks do nothing.
     */
    var mListener: VehiclesInParkingListener? = null

    /**
     * typeValue is the integer RecyclerView uses as the view type; the values must stay distinct
     * because onCreateViewHolder and onBindViewHolder pick the layout by comparing them.
     */
    enum class EnumParkingDetailsRowTypes(val typeValue: Int) {
        ADDRESS_ROW(0),
        TITLE_VALUE_ROW(1),
        VEHICLE_ROW(2),
        PARKING_HINTS_ROW(3),
        PARKING_IMAGE_ROW(4),
    }

    /**
     * Meta Methods
     */
    fun setData(parking: GraphitiParking, currentBooking: GraphitiBooking?) {
        // Data source
        mParking = parking
        // When currentVehicles is null, mEntries keeps whatever list it held before. No change
        // notification is sent here, so the list shows new data only after the adapter is told to
        // refresh.
        parking.currentVehicles?.let {
            mEntries = it
        }

        // Is Allowed to park here at all?
        var isAllowedToParkHere = true
        // Without a booking, or without return areas, parking stays allowed. With a non-empty area
        // list, it is allowed only if an area center matches this parking's center exactly in both
        // lat and lng. For example, areas centered at (1,2) and (3,4) allow a parking at (3,4) but
        // not one at (3,5). A center missing on both sides also compares as equal.
        if (currentBooking != null) {
            currentBooking.returnRequirements?.areas?.let { areas ->
                if (areas.isNotEmpty()) {
                    isAllowedToParkHere = false
                }
                for (area in areas) {
                    if (area.center?.lat == mParking?.center?.lat && area.center?.lng == mParking?.center?.lng) {
                        isAllowedToParkHere = true
                    }
                }
            }
        }
        // Even an allowed parking counts as not allowed when it has exactly zero free slots; a
        // null free count leaves the result unchanged.
        if (isAllowedToParkHere && mParking?.capacityCurrentlyFree == 0) {
            isAllowedToParkHere = false
        }
        mIsAllowedToParkHere = isAllowedToParkHere

    }

    /**
     * The free slots row needs both capacity values, even though only the free count is displayed.
     */
    private fun isFreeSlotsRowAvailable(): Boolean {
        return mParking?.capacityMax != null && mParking?.capacityCurrentlyFree != null
    }

    /**
     * A URL made only of whitespace counts as no image, so no image row is added.
     */
    private fun parkingHasImage(): Boolean {
        val imageUrl = mParking?.image?.url ?: return false
        return !imageUrl.isBlank()
    }

    /**
     * The 3 fixed rows are address, favorite and available vehicles; the free slots row makes it
     * 4.
     */
    private fun metaDataRowsCount(): Int {
        var count = 3
        if (isFreeSlotsRowAvailable()) {
            count++
        }
        return count
    }

    /**
     * Example: allowed, with an image and with free slots gives 4 + 1 = 5 top rows; not allowed,
     * with no image and no free slots gives 3 + 1 = 4.
     */
    private fun topPartRowsCount(): Int {
        val metaDataCount = metaDataRowsCount()
        return if (mIsAllowedToParkHere) {
            metaDataCount + if (parkingHasImage()) 1 else 0
        }
        else {
            metaDataCount + 1 + if (parkingHasImage()) 1 else 0
        }
    }

    /**
     * Recycler View
     */
    override fun getItemCount(): Int {
        // Top section plus meta data plus vehicles
        return topPartRowsCount() + mEntries.size
    }

    /**
     * Each of the four branches hard-codes the row order for one combination of allowed and image.
     * The position where the free slots row would go turns into the first vehicle row when that
     * row is absent. These positions must agree with topPartRowsCount, or vehicle rows would be
     * bound with the wrong index.
     */
    override fun getItemViewType(position: Int): Int {
        // Distinct types
        return if (mIsAllowedToParkHere) {
            if (parkingHasImage()) {
                when (position) {
                    0 -> EnumParkingDetailsRowTypes.PARKING_IMAGE_ROW.typeValue
                    1 -> EnumParkingDetailsRowTypes.ADDRESS_ROW.typeValue
                    2, 3 -> EnumParkingDetailsRowTypes.TITLE_VALUE_ROW.typeValue
                    4 -> if (isFreeSlotsRowAvailable()) EnumParkingDetailsRowTypes.TITLE_VALUE_ROW.typeValue else EnumParkingDetailsRowTypes.VEHICLE_ROW.typeValue
                    else -> EnumParkingDetailsRowTypes.VEHICLE_ROW.typeValue
                }
            }
            else {
                when (position) {
                    0 -> EnumParkingDetailsRowTypes.ADDRESS_ROW.typeValue
                    1, 2 -> EnumParkingDetailsRowTypes.TITLE_VALUE_ROW.typeValue
                    3 -> if (isFreeSlotsRowAvailable()) EnumParkingDetailsRowTypes.TITLE_VALUE_ROW.typeValue else EnumParkingDetailsRowTypes.VEHICLE_ROW.typeValue
                    else -> EnumParkingDetailsRowTypes.VEHICLE_ROW.typeValue
                }
            }
        }
        else {
            if (parkingHasImage()) {
                when (position) {
                    0 -> EnumParkingDetailsRowTypes.PARKING_IMAGE_ROW.typeValue
                    1 -> EnumParkingDetailsRowTypes.PARKING_HINTS_ROW.typeValue
                    2 -> EnumParkingDetailsRowTypes.ADDRESS_ROW.typeValue
                    3, 4 -> EnumParkingDetailsRowTypes.TITLE_VALUE_ROW.typeValue
                    5 -> if (isFreeSlotsRowAvailable()) EnumParkingDetailsRowTypes.TITLE_VALUE_ROW.typeValue else EnumParkingDetailsRowTypes.VEHICLE_ROW.typeValue
                    else -> EnumParkingDetailsRowTypes.VEHICLE_ROW.typeValue
                }
            }
            else {
                when (position) {
                    0 -> EnumParkingDetailsRowTypes.PARKING_HINTS_ROW.typeValue
                    1 -> EnumParkingDetailsRowTypes.ADDRESS_ROW.typeValue
                    2, 3 -> EnumParkingDetailsRowTypes.TITLE_VALUE_ROW.typeValue
                    4 -> if (isFreeSlotsRowAvailable()) EnumParkingDetailsRowTypes.TITLE_VALUE_ROW.typeValue else EnumParkingDetailsRowTypes.VEHICLE_ROW.typeValue
                    else -> EnumParkingDetailsRowTypes.VEHICLE_ROW.typeValue
                }
            }
        }
    }

    /**
     * The final branch inflates a loading layout for any view type outside the enum.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == EnumParkingDetailsRowTypes.ADDRESS_ROW.typeValue) {
            onCreateAddressViewHolder(parent)
        }
        else if (viewType == EnumParkingDetailsRowTypes.TITLE_VALUE_ROW.typeValue) {
            onCreateTitleValueViewHolder(parent)
        }
        else if (viewType == EnumParkingDetailsRowTypes.VEHICLE_ROW.typeValue) {
            onCreateEntryViewHolder(parent)
        }
        else if (viewType == EnumParkingDetailsRowTypes.PARKING_HINTS_ROW.typeValue) {
            onCreateTextBlockEntryViewHolder(parent)
        }
        else if (viewType == EnumParkingDetailsRowTypes.PARKING_IMAGE_ROW.typeValue) {
            onCreateImageViewHolder(parent)
        }
        else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
            EmptyViewHolder(view)
        }
    }

    /**
     * The view type is computed again from the position, and the holder is cast to match it. This
     * relies on onCreateViewHolder having built the holder class that belongs to the same type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == EnumParkingDetailsRowTypes.ADDRESS_ROW.typeValue) {
            onBindGenericAddressViewHolder(holder as GenericAddressViewHolder)
        }
        else if (viewType == EnumParkingDetailsRowTypes.TITLE_VALUE_ROW.typeValue) {
            onBindGenericTitleValueViewHolder(holder as GenericTitleValueViewHolder, position)
        }
        else if (viewType == EnumParkingDetailsRowTypes.PARKING_HINTS_ROW.typeValue) {
            onBindGenericTextBlockViewHolder(holder as GenericTextBlockViewHolder)
        }
        else if (viewType == EnumParkingDetailsRowTypes.PARKING_IMAGE_ROW.typeValue) {
            onBindGenericImageViewHolder(holder as GenericImageViewHolder)
        }
        else {
            // Only vehicle rows reach this branch, since getItemViewType returns nothing other
            // than the enum values.
            onBindEntryViewHolder(holder as ViewHolder, position)
        }
    }

    /**
     * View Holder Creator - create new views
     */
    private fun onCreateAddressViewHolder(parent: ViewGroup): GenericAddressViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_generic_address, parent, false)
        return GenericAddressViewHolder(view)
    }

    private fun onCreateTitleValueViewHolder(parent: ViewGroup): GenericTitleValueViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_generic_title_value, parent, false)
        return GenericTitleValueViewHolder(view)
    }

    private fun onCreateImageViewHolder(parent: ViewGroup): GenericImageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_generic_full_width_image, parent, false)
        return GenericImageViewHolder(view)
    }

    private fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_vehicle_details_small, parent, false)
        return ViewHolder(view)
    }

    private fun onCreateTextBlockEntryViewHolder(parent: ViewGroup): GenericTextBlockViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_generic_text_block, parent, false)
        return GenericTextBlockViewHolder(view)
    }

    /**
     * View Holder Binder - put data into views
     */
    private fun onBindGenericAddressViewHolder(holder: GenericAddressViewHolder) {
        // Street and town are merged into one TextView. With both present the text is "A\nB"; with
        // only one present, that line alone is shown.
        val context = holder.address.context

        val street = PrintHelper.getAddressLine1(mParking?.street, mParking?.streetNumber)
        if (street != null) {
            holder.address.visibility = View.VISIBLE
            holder.address.text = street
        }
        else {
            // Clearing the text here matters because holders are recycled and the town check below
            // reads the current text back.
            holder.address.text = ""
        }

        val town = PrintHelper.getAddressLine2(mParking?.zipcode, mParking?.town)
        if (town != null) {
            holder.address.visibility = View.VISIBLE
            val currentHolderText = holder.address.text
            if (currentHolderText.isNullOrEmpty()) {
                holder.address.text = town
            }
            else {
                holder.address.text = String.format(Locale.getDefault(), "%s\n%s", currentHolderText, town)
            }
        }

        val directDistance: String? = mParking?.distance?.formatted
        if (directDistance != null) {
            holder.info1.visibility = View.VISIBLE
            // The formatted distance is inserted into a localized string resource; without a
            // distance the line is hidden entirely.
            holder.info1.text = context.getString(R.string.parking_bottom_sheet_walking_distance_text, directDistance)
        }
        else {
            holder.info1.visibility = View.GONE
        }

        // Click Listener
        holder.frame.setOnClickListener {
            mListener?.onAddressClicked(mParking)
        }
    }

    /**
     * This row is added only when parking is not allowed, so its text is always the fixed
     * not-allowed message.
     */
    private fun onBindGenericTextBlockViewHolder(holder: GenericTextBlockViewHolder) {
        val context = holder.frame.context

        holder.parkingHints.text = context.getString(R.string.parking_bottom_sheet_not_allowed_parking_text)
        holder.parkingHints.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        holder.frame.setBackgroundColor(ContextCompat.getColor(context, R.color.colorDarkGray))

        // A 16 dp margin is applied on all sides. The params are assigned back to the view so that
        // the new margins take effect in layout.
        val fParams = holder.frame.layoutParams as? ViewGroup.MarginLayoutParams
        if (fParams != null) {
            fParams.setMargins(
                PrintHelper.dpToPx(16),
                PrintHelper.dpToPx(16),
                PrintHelper.dpToPx(16),
                PrintHelper.dpToPx(16),
            )
        }
        holder.frame.layoutParams = fParams
    }

    /**
     * Every visual property is reset first because recycled holders may carry the favorite or
     * counter styling from another position.
     */
    private fun onBindGenericTitleValueViewHolder(holder: GenericTitleValueViewHolder, position: Int) {
        val context = holder.icon.context

        // Row is info row
        holder.icon.imageTintList = ContextCompat.getColorStateList(context, R.color.colorTextDark)
        holder.rowTitle.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark))
        holder.rowValue.visibility = View.VISIBLE
        holder.iconText.visibility = View.GONE
        holder.icon.visibility = View.VISIBLE
        holder.frame.isClickable = false
        holder.frame.addBackgroundRipple()

        // Is favorites row
        if (position == topPartRowsCount() - (metaDataRowsCount() - 1)) {
            // Vars
            val selectedTeam = Api.getInstance().getSelectedTeam()
            val teamId = selectedTeam?.id
            val parkingId = mParking?.id
            // Favorite state is looked up per selected team and parking. Without either id, the
            // row shows the unselected state.
            val isSelectedAsFavorite = if (teamId != null && parkingId != null) {
                FavoritesHelper.isStationSelectedAsFavorite(context, teamId, parkingId)
            }
            else {
                false
            }

            // Update View
            holder.frame.isClickable = true
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, if (isSelectedAsFavorite) R.drawable.ic_star_filled else R.drawable.ic_star_outlined))
            holder.icon.imageTintList = ContextCompat.getColorStateList(context, R.color.colorAccentDark)
            holder.rowTitle.text = context.getString(if (isSelectedAsFavorite) R.string.station_details_added_to_favorite else R.string.station_details_add_to_favorite)
            holder.rowTitle.setTextColor(ContextCompat.getColor(context, R.color.colorAccentDark))
            holder.rowValue.visibility = View.GONE

            // Click Listener
            val selectedParkingId = parkingId
            val selectedTeamId = teamId
            holder.frame.setOnClickListener {
                if (selectedParkingId != null && selectedTeamId != null) {
                    mListener?.onFavoriteClicked(selectedParkingId, selectedTeamId, isSelectedAsFavorite)
                }
            }
        }
        // Is available vehicles row
        else if (position == topPartRowsCount() - (metaDataRowsCount() - 2)) {
            val numberOfAvailableVehicles = mEntries.size

            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle_big))
            // INVISIBLE keeps the icon's space in the layout, unlike GONE, while the count text is
            // shown in its place.
            holder.icon.visibility = View.INVISIBLE
            holder.iconText.text = numberOfAvailableVehicles.toString()
            holder.rowTitle.text = context.getString(R.string.station_details_available_vehicles)
            holder.rowValue.visibility = View.GONE
            holder.iconText.visibility = View.VISIBLE

            // Click Listener
            holder.frame.setOnClickListener {
                mListener?.onAvailableVehiclesClicked(numberOfAvailableVehicles)
            }
        }
        // Free slots row
        else if (position == topPartRowsCount() - (metaDataRowsCount() - 3)) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle_big))
            holder.icon.visibility = View.INVISIBLE
            // A null free count is shown as 0.
            holder.iconText.text = (mParking?.capacityCurrentlyFree ?: 0).toString()
            holder.rowTitle.text = context.getString(R.string.station_details_free_slots)
            holder.rowValue.visibility = View.GONE
            holder.iconText.visibility = View.VISIBLE
        }
    }

    /**
     * The image row is always first in the list, so it has no top margin. Its height is fixed at
     * 120 dp whatever the image's own size.
     */
    private fun onBindGenericImageViewHolder(holder: GenericImageViewHolder) {
        val context = holder.frame.context

        // Image height
        val params = holder.parkingImage.layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) {
            params.height = PrintHelper.dpToPx(120)
        }
        // The params are written back so that the new height is applied.
        holder.parkingImage.layoutParams = params

        // Image source
        mParking?.apply {
            image?.url?.let {
                val imageView = holder.parkingImage
                PrintHelper.picture(context, it, imageView, 0, false)
            }
        }

        // Row Margin
        val rowParms = holder.frame.layoutParams as? ViewGroup.MarginLayoutParams
        // Left, right and bottom margins of 16 dp are set; the top margin is 0.
        rowParms?.setMargins(
            PrintHelper.dpToPx(16),
            0,
            PrintHelper.dpToPx(16),
            PrintHelper.dpToPx(16),
        )
        holder.frame.layoutParams = rowParms
    }

    /**
     * The index skips the top rows. Example: 5 top rows and position 7 gives mEntries[2].
     */
    private fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        // ***** Get vehicle details *****
        val index = position - topPartRowsCount()
        val vehicle = mEntries[index]

        // Every holder field comes from findViewById and may be null, so each access goes through
        // a safe call.
        holder.rootView?.let { rootView ->
            val context = rootView.context ?: return

            // ***** Handle Not Visible Rows *****
            holder.includedCardImage?.visibility = View.GONE
            holder.availability?.visibility = View.GONE
            holder.distance?.visibility = View.GONE

            // ***** Load Data *****
            vehicle.image?.url?.let {
                holder.image?.let { imageView ->
                    PrintHelper.picture(context, it, imageView, 0, false)
                }
            } ?: holder.image?.setImageDrawable(null)
            holder.license?.text = vehicle.license
            val modelName = vehicle.label
            if (modelName != null) {
                holder.model?.visibility = View.VISIBLE
                holder.model?.text = modelName
            }
            else {
                holder.model?.visibility = View.GONE
            }
            val price = vehicle.pricing?.totalToPay?.formatted
            if (price != null) {
                holder.price?.visibility = View.VISIBLE
                holder.price?.text = price
            }
            else {
                holder.price?.visibility = View.GONE
                // The text is cleared as well as hidden, so stale prices cannot show if the
                // visibility changes later.
                holder.price?.text = ""
            }

            // Fuel Level
            val fuelLevel = vehicle.fuelLevel
            if (fuelLevel != null) {
                // The fuel level is converted to Int before formatting; the fuel type picks both
                // the text and the leading drawable.
                val fuelLevelInt = fuelLevel.toInt()
                holder.fuel?.visibility = View.VISIBLE
                holder.fuel?.text = PrintHelper.fuelLevel(context, fuelLevelInt, vehicle.fuelType, false)
                holder.fuel?.setCompoundDrawablesRelativeWithIntrinsicBounds(PrintHelper.getFuelTypeDrawable(context, vehicle.fuelType, true, false), null, null, null)
            }
            else {
                holder.fuel?.visibility = View.GONE
            }

            // More info
            holder.moreInfoView?.let { moreInfoView ->
                val isPriceAvailable = holder.price?.visibility == View.VISIBLE
                val isInCardVisible = holder.includedCardImage?.visibility == View.VISIBLE
                val isStatusTextAvailable = holder.availability?.visibility == View.VISIBLE
                moreInfoView.visibility = if (isPriceAvailable || isInCardVisible || isStatusTextAvailable) View.VISIBLE else View.GONE
            }

            // ***** OnClickListener *****
            rootView.setOnClickListener {
                mListener?.onVehicleClicked(vehicle)
            }
        }
    }

    /**
     * Adapter interface
     */
    interface VehiclesInParkingListener {
        /**
         * Called with the tapped vehicle entry.
         */
        fun onVehicleClicked(vehicle: GraphitiVehicle)
        /**
         * isSelectedAsFavorite is the state shown when the row was bound, so the receiver can
         * decide which way to toggle.
         */
        fun onFavoriteClicked(stationId: Int, teamId: Int, isSelectedAsFavorite: Boolean)
        /**
         * Receives the size of the vehicle list at bind time.
         */
        fun onAvailableVehiclesClicked(numberOfAvailableVehicles: Int)
        /**
         * Passes the current parking, which may be null if setData was never called.
         */
        fun onAddressClicked(parking: GraphitiParking?)
    }

    /**
     * Sticky Headers Interface
     */
    override fun getHeaderId(position: Int): Long {
        // Index of the last top row. Rows after it share header id 1, so all vehicle rows sit
        // under one sticky header, while top rows share -1.
        val topSectionHeight = topPartRowsCount() - 1
        return if (position > topSectionHeight) {
            1
        }
        else {
            -1
        }
    }

    /**
     * The inflated root is used directly as the header view; onBindHeaderViewHolder casts it to a
     * TextView.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_entry_general_header, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        (holder?.itemView as TextView?)?.let {
            val context = it.context

            val topSectionHeight = topPartRowsCount() - 1
            // Only vehicle positions get the header text and become visible; for top positions the
            // view is left as inflated.
            if (position > topSectionHeight) {
                it.visibility = View.VISIBLE
                it.text = context.getString(R.string.parking_vehicles_available_now)
            }
        }
    }

    /**
     * View Holder Class for Vehicles
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal val rootView = itemView.findViewById<View>(R.id.vehicle_details_small_layout)
        internal val moreInfoView = itemView.findViewById<View>(R.id.more_info)
        internal val image = itemView.findViewById<ImageView>(R.id.image)
        internal val model = itemView.findViewById<TextView>(R.id.model)
        internal val license = itemView.findViewById<TextView>(R.id.license)
        internal val distance = itemView.findViewById<TextView>(R.id.distance)
        internal val fuel = itemView.findViewById<TextView>(R.id.fuel)
        internal val availability = itemView.findViewById<TextView>(R.id.availability)
        internal val price = itemView.findViewById<TextView>(R.id.price)
        internal val includedCardImage = itemView.findViewById<ImageView>(R.id.included_card_image)
    }

    /**
     * Sets up the address row; info2 is looked up but never bound by this adapter.
     */
    inner class GenericAddressViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal val frame = itemView.findViewById<View>(R.id.row_frame)
        internal val address = itemView.findViewById<TextView>(R.id.address)
        internal val info1 = itemView.findViewById<TextView>(R.id.info1)
        internal val info2 = itemView.findViewById<TextView>(R.id.info2)
    }

    /**
     * The same layout serves the favorite, available vehicles and free slots rows; the binder
     * tells them apart by position.
     */
    inner class GenericTitleValueViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal val frame = itemView.findViewById<View>(R.id.row_frame)
        internal val rowTitle = itemView.findViewById<TextView>(R.id.title)
        internal val rowValue = itemView.findViewById<TextView>(R.id.value)
        internal val iconText = itemView.findViewById<TextView>(R.id.icon_text)
        internal val icon = itemView.findViewById<ImageView>(R.id.icon)
    }

    /**
     * Holds the hint row; its frame gets its colors and margins in code at bind time.
     */
    inner class GenericTextBlockViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal val frame = itemView.findViewById<View>(R.id.text_block_frame)
        internal val parkingHints = itemView.findViewById<TextView>(R.id.text_block)
    }

    /**
     * Holds the full-width image row; the image's height and the frame's margins are set at bind
     * time.
     */
    inner class GenericImageViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal val frame = itemView.findViewById<View>(R.id.generic_image_frame)
        internal val parkingImage = itemView.findViewById<ImageView>(R.id.image)
    }

    /**
     * Built for any view type outside the enum and shows the loading layout.
     */
    inner class EmptyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
