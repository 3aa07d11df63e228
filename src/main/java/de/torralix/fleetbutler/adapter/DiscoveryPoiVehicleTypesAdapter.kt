/*
 * Fetches the list of vehicle type names from the "discovery/pois/filters" endpoint and shows each
 * one as a selectable row, with exactly one row highlighted. The fetch starts in init, so loading
 * begins as soon as the adapter is created, and the result is handed to the base class through
 * setEntries. Two fields track the selection: selectedVehicleType holds a name and selectedItem
 * holds a position. Loading maps the name to its position, a reset sets both back to ALL at
 * position 0, and a row tap changes only the position before rebinding every row.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.DiscoveryDashboardSearchOptionsActivity.EnumPoiVehicleType
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.CustomTextProvider
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.GraphitiVehicleTypesResponse
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback

import org.json.JSONObject

class DiscoveryPoiVehicleTypesAdapter(
    context: Context,
    var selectedVehicleType: String?
) : SinglePageAdapter<String, DiscoveryPoiVehicleTypesAdapter.ViewHolder>() {

    /**
     * Position of the highlighted row. Once data has loaded, position 0 is always the ALL entry,
     * because success inserts it at the front.
     */
    var selectedItem: Int = 0

    init {
        loadData(context)
    }

    /**
     * Only the local selection and the display are reset here; no new request is made. Position 0
     * matches the ALL name because loading puts ALL first.
     */
    fun resetSelectedVehicleType(context: Context) {
        selectedVehicleType = EnumPoiVehicleType.ALL.typeName
        selectedItem = 0
        reload(context, false)
    }

    private fun loadData(context: Context) {
        // load data from Api
        val builder = ParamsForGraphitiCallBuilder()

        // A freshly built builder with no filters or fields set is exported, so the request
        // carries only the path segments.
        Api.GraphitiApi<GraphitiGenericResponse<GraphitiVehicleTypesResponse>>().getGraphitiCallResults(
            context,
            GraphitiGenericResponse(GraphitiVehicleTypesResponse::class.java).classType,
            listOf("discovery", "pois", "filters"),
            builder.export(),
            object :
                GraphitiBasicCallback<GraphitiGenericResponse<GraphitiVehicleTypesResponse>>(
                    context
                ) {
                override fun success(graphitiVehicleTypesResponse: GraphitiGenericResponse<GraphitiVehicleTypesResponse>) {
                    super.success(graphitiVehicleTypesResponse)

                    // "other" is removed before ALL is inserted at index 0, which shifts every
                    // remaining type up by one position. For example, ["car", "other", "bike"]
                    // becomes ["ALL", "car", "bike"].
                    graphitiVehicleTypesResponse.data?.vehicleTypes?.remove("other")
                    graphitiVehicleTypesResponse.data?.vehicleTypes?.add(
                        0,
                        EnumPoiVehicleType.ALL.typeName
                    )

                    // Converts the stored name into a row position. A null list falls back to 0
                    // through the elvis operator, and a name that is missing from the list gives
                    // -1, which the next line clamps to 0. For example, "bike" in ["ALL", "car",
                    // "bike"] gives 2, while a null selectedVehicleType is not found and ends up
                    // at 0.
                    selectedItem = graphitiVehicleTypesResponse.data?.vehicleTypes?.indexOf(
                        selectedVehicleType
                    ) ?: 0
                    if (selectedItem == -1) selectedItem = 0

                    setEntries(graphitiVehicleTypesResponse.data?.vehicleTypes)
                    reload(context, false)
                }

                override fun failure(error: Callback.Error, json: JSONObject?) {
                    super.failure(error, json)
                    onFailure(context, error, json)
                }
            })
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_vehicle_type, parent, false)
        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(view)
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val item = mEntries[position]

        // set fields
        holder.rootView?.context.let {
            // When the row has no frame view, no context is available, so the row is left entirely
            // unbound.
            if (it != null) {
                holder.title?.text = CustomTextProvider.vehicleType(it, item)
                holder.image?.setImageDrawable(CustomGraphicsProvider.vehicleImage(it, item))

                // Only the row whose position equals selectedItem gets the bold title, the black
                // border and the checked radio button. Every other row is explicitly reset,
                // because recycled holders would otherwise keep the selected styling.
                if (position == selectedItem) {
                    holder.title?.setTypeface(null, Typeface.BOLD)
                    holder.imageBorder?.setBackgroundResource(R.drawable.bg_rectangle_rounded_corners_border_black)
                    holder.selectionState?.isChecked = true
                } else {
                    holder.title?.setTypeface(null, Typeface.NORMAL)
                    holder.imageBorder?.setBackgroundResource(R.drawable.bg_rectangle_rounded_corners_border)
                    holder.selectionState?.isChecked = false
                }

                // forward click to listener
                holder.rootView?.setOnClickListener { view ->
                    selectedItem = position
                    // The lambda captures the position from bind time. notifyDataSetChanged
                    // rebinds every row so that the previously selected row is redrawn unselected.
                    // The listener then receives the type name rather than the position.
                    notifyDataSetChanged()
                    mOnItemClickListener?.onItemClick(view, item)
                }
            }
        }
    }

    /**
     * Every view reference is nullable because findViewById returns null when the inflated layout
     * lacks that id. The loading row also uses this holder with a different layout, so its fields
     * may be null.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val rootView: View? = itemView.findViewById(R.id.frame)
        internal val imageBorder: View? = itemView.findViewById(R.id.image_border)
        internal val image: ImageView? = itemView.findViewById(R.id.image)
        internal val title: TextView? = itemView.findViewById(R.id.title)
        internal val selectionState: RadioButton? = itemView.findViewById(R.id.selection_state)
    }
}
