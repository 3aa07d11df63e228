/*
 * Screen for creating a carpool, or editing one passed in the launch intent, built as a
 * RecyclerView of option rows whose clicks come back through the adapter's listener callbacks.
 * Each callback opens a dialog or picker, then writes the chosen value twice: into mParams for the
 * server and into an adapter field for display, followed by notifyDataSetChanged. The main action
 * button sends mParams as a create request, or in edit mode copies the non-null parts of mParams
 * into an update request. Edit mode also shows a delete row that asks for confirmation before
 * deleting.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.util.SparseBooleanArray
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.CarpoolOptionsAdapter
import de.torralix.fleetbutler.adapter.CarpoolOptionsAdapter.EnumCarpoolOptionsRowTypes
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.CalendarHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Carpool
import de.torralix.fleetbutler_sdk.models.CarpoolOperationDays
import de.torralix.fleetbutler_sdk.models.EnumCarpoolDirection
import java.util.Calendar

class CarpoolOptionsActivity : IndividualActivity(), CarpoolOptionsAdapter.CarpoolOptionsListener {

    /**
     * Holds the display state of every row; the activity writes its mSelected* fields and
     * direction, then calls notifyDataSetChanged.
     */
    private var mAdapter: CarpoolOptionsAdapter? = null
    private var mCarpool: Carpool? = null
    /**
     * Kept as text so the seats dialog can show the previous entry again.
     */
    private var mSelectedNumberOfSeats: String? = null
    /**
     * Set only by onTimeSet; while null the time picker opens at the current time, even in edit
     * mode where the row already shows the carpool's time.
     */
    private var mSelectedTimeCalendar: Calendar? = null
    /**
     * Positions 0 to 6 stand for Monday to Sunday, the same mapping setOperationDaysParams and the
     * edit-mode prefill use.
     */
    private var mSelectedWeekdaysPositions: SparseBooleanArray? = null
    /**
     * Defaults to true for new carpools; edit mode overwrites it with the carpool's
     * memberSearchActive.
     */
    private var mIsSearchActivated = true
    /**
     * Collects the user's choices; createCarpool sends it as is, updateCarpool copies only its
     * non-null fields.
     */
    private var mParams: Api.ParamsForCreateCarpoolBuilder = Api.ParamsForCreateCarpoolBuilder()

    /**
     * Registered in a field initializer so it exists before the activity is started, which
     * registerForActivityResult requires.
     */
    private val locationSearchActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val intent = result.data
                if (intent != null) {
                    val place = Autocomplete.getPlaceFromIntent(intent)
                    // If the place has no latLng, lat and lng become null and updateCarpool then
                    // leaves them out.
                    mParams.lat = place.latLng?.latitude?.toFloat()
                    mParams.lng = place.latLng?.longitude?.toFloat()
                    // The same formatted string is sent to the server and shown in the home
                    // address row.
                    val address = PrintHelper.locationStringFromPlace(place)
                    mParams.address = address
                    mAdapter?.mSelectedHomeAddress = address
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carpool_options)

        setupToolbarWithHome()
        // A null extra means create mode; a carpool means edit mode.
        mCarpool = intent.getParcelableExtra(ARGUMENT_CARPOOL)

        // Starts with the to-work row order; edit mode below may swap it for the return order.
        mAdapter = getToWorkDirectionRowsList().let { CarpoolOptionsAdapter(it, this) }
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            val manager = LinearLayoutManager(this@CarpoolOptionsActivity)
            val itemDecoration = DividerItemDecoration(this@CarpoolOptionsActivity, manager.orientation)
            layoutManager = manager
            addItemDecoration(itemDecoration)
            // The adapter also supplies the sticky section headers.
            addItemDecoration(StickyRecyclerHeadersDecoration(mAdapter))
            itemAnimator = DefaultItemAnimator()
            adapter = mAdapter
        }

        // Edit mode fills the adapter from the carpool but not mParams, so an update sends only
        // values changed here, plus days and search state.
        if (mCarpool != null) {
            // EDIT MODE
            title = getString(R.string.edit_carpool_title)
            // switch into edit mode
            mAdapter?.mIsInEditMode = true
            mAdapter?.mSearchIsActivated = mCarpool?.memberSearchActive ?: false
            mIsSearchActivated = mAdapter?.mSearchIsActivated ?: false
            mAdapter?.mCarpoolDirection = mCarpool?.direction ?: EnumCarpoolDirection.TO_WORK_TRIP
            // For a to-work trip home is the origin; otherwise home is the destination.
            mAdapter?.mSelectedHomeAddress = (if (mAdapter?.mCarpoolDirection == EnumCarpoolDirection.TO_WORK_TRIP) mCarpool?.originAddress else mCarpool?.destinationAddress)?.address
            // A to-work trip shows its arrival time, a return trip its departure time.
            mAdapter?.mSelectedTime = PrintHelper.getTimeString(if (mAdapter?.mCarpoolDirection == EnumCarpoolDirection.TO_WORK_TRIP) mCarpool?.tripSample?.arrivalTime else mCarpool?.tripSample?.departureTime)
            mAdapter?.mSelectedNumberOfSeats = mCarpool?.totalSeats?.toString()
            mSelectedNumberOfSeats = mAdapter?.mSelectedNumberOfSeats
            // Return trips list the work address before the home address.
            val rowList = if (mAdapter?.mCarpoolDirection == EnumCarpoolDirection.TO_WORK_TRIP) getToWorkDirectionRowsList() else getReturnDirectionRowsList()
            // The delete row exists only in edit mode.
            rowList.add(EnumCarpoolOptionsRowTypes.DELETE_CARPOOL_ROW)
            mAdapter?.mEntries = rowList
            // set weekdays
            val days = mCarpool?.days
            // Missing day flags count as unselected.
            val selectedBooleanArray = SparseBooleanArray()
            selectedBooleanArray.put(0, days?.monday ?: false)
            selectedBooleanArray.put(1, days?.tuesday ?: false)
            selectedBooleanArray.put(2, days?.wednesday ?: false)
            selectedBooleanArray.put(3, days?.thursday ?: false)
            selectedBooleanArray.put(4, days?.friday ?: false)
            selectedBooleanArray.put(5, days?.saturday ?: false)
            selectedBooleanArray.put(6, days?.sunday ?: false)
            mSelectedWeekdaysPositions = selectedBooleanArray
            // Fills mParams.days from the carpool, so an update always sends the weekdays even if
            // unchanged.
            onWeekdaysSet()
            // notify adapter to reload data
            mAdapter?.notifyDataSetChanged()
        }

        // In edit mode a carpool without an id makes the button do nothing.
        findViewById<View>(R.id.main_action).setOnClickListener {
            if (mCarpool != null) {
                mCarpool?.id?.let { updateCarpool(it.toString()) }
            } else {
                createCarpool()
            }
        }
    }

    override fun onSearchActivationSwitchChanged(isChecked: Boolean) {
        // Kept in three places; createCarpool and updateCarpool read mIsSearchActivated.
        mIsSearchActivated = isChecked
        mParams.memberSearchActive = isChecked
        mAdapter?.mSearchIsActivated = isChecked
        mAdapter?.notifyDataSetChanged()
    }

    override fun onSelectHomeAddressClicked() {
        onSelectLocation()
    }

    override fun onWeekdaysSelectionClicked() {
        val builder = MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
        val items = CalendarHelper.getAllWeekdaysNames(this).toTypedArray()
        builder.setTitle(R.string.carpool_options_weekdays_selection_title)
        // No per-item listener; the checked states are read from the list view when Save is
        // pressed.
        builder.setMultiChoiceItems(items, getSelectedWeekdaysBooleanArray(), null)
        builder.setPositiveButton(R.string.common_save) { dialogInterface, _ ->
            dialogInterface.dismiss()
            val dialog = dialogInterface as AlertDialog
            // Only positions 0 to 6 of this array are read later.
            mSelectedWeekdaysPositions = dialog.listView.checkedItemPositions
            // do callback
            onWeekdaysSet()
        }
        // Cancel keeps the previous weekday selection.
        builder.setNegativeButton(getString(android.R.string.cancel), null)
        builder.show()
    }

    public override fun onScheduleSelectionCLicked() {
        // Skips showing a dialog on an activity that is already closing.
        if (isFinishing) {
            return
        }
        // With no earlier choice and a current time of 14:05, the picker opens at 14:05.
        val calendar = mSelectedTimeCalendar ?: Calendar.getInstance()
        // Opens in 24-hour mode.
        val dialog = TimePickerDialog(this, R.style.DatePickerDialog, { _, selectedHour, selectedMinute -> onTimeSet(selectedHour, selectedMinute) }, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], true)
        dialog.show()
    }

    public override fun onNumberOfSeatsClicked() {
        if (isFinishing) {
            return
        }
        val dialogLayout = layoutInflater.inflate(R.layout.layout_dialog_single_input, null)
        val editText = dialogLayout.findViewById<EditText>(R.id.input_field)
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        editText.textAlignment = View.TEXT_ALIGNMENT_CENTER
        // Digits only and at most two of them, so 0 to 99 can be entered and parsed.
        editText.filters = arrayOf<InputFilter>(LengthFilter(2))
        if (mSelectedNumberOfSeats != null) {
            editText.setText(mSelectedNumberOfSeats)
        }
        editText.requestFocus()
        val builder = MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
        builder.setTitle(R.string.carpool_options_seats_number_title)
        builder.setView(dialogLayout)
        builder.setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
            val text = editText.text
            onNumberOfSeatsSet(text?.toString())
            dialogInterface.dismiss()
        }
        builder.setNegativeButton(android.R.string.cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
        val dialog = builder.create()
        // Opens the soft keyboard together with the dialog.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
    }

    override fun onDeleteCarpoolClicked() {
        // Returns without a dialog when there is no carpool or id.
        val carpoolId = mCarpool?.id?.toString() ?: return
        MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
                .setTitle(getString(R.string.carpool_options_delete_carpool_agreement_title))
                .setMessage(getString(R.string.carpool_options_delete_carpool_agreement_message))
                .setPositiveButton(getString(R.string.common_yes)) { _: DialogInterface?, _: Int -> deleteCarpool(carpoolId) }
                .setNegativeButton(getString(R.string.common_no)) { dialog: DialogInterface, _: Int -> dialog.cancel() }
                .show()
    }

    private fun deleteCarpool(carpoolId: String) {
        showGlobalProgress()
        // Shows the global progress indicator until the callback returns.
        Api.getInstance().deleteCarpool(this, carpoolId, deleteCarpoolCallback(this))
    }

    /* -------------------------- Action Methods ------------------------ */
    private fun onSelectLocation() {
        LocationManagerHelper.showLocationPicker(this, locationSearchActivityResultLauncher)
    }

    private fun onTimeSet(selectedHour: Int, selectedMinute: Int) {
        // Builds today's date with the chosen hour and minute; only the formatted time is used
        // afterwards.
        mSelectedTimeCalendar = Calendar.getInstance()
        mSelectedTimeCalendar?.set(Calendar.HOUR_OF_DAY, selectedHour)
        mSelectedTimeCalendar?.set(Calendar.MINUTE, selectedMinute)
        // For 7 and 30 the calendar holds 07:30, and the string goes to both the request and the
        // time row.
        val selectedTimeString = PrintHelper.getTimeString(mSelectedTimeCalendar)
        mParams.targetTimeOfDay = selectedTimeString
        mAdapter?.mSelectedTime = selectedTimeString
        mAdapter?.notifyDataSetChanged()
    }

    private fun onNumberOfSeatsSet(selectedNumberOfSeats: String?) {
        // An empty or blank entry is ignored, keeping the previous number.
        if (selectedNumberOfSeats.isNullOrBlank()) {
            return
        }
        mSelectedNumberOfSeats = selectedNumberOfSeats
        mParams.totalSeats = Integer.parseInt(selectedNumberOfSeats)
        mAdapter?.mSelectedNumberOfSeats = selectedNumberOfSeats
        mAdapter?.notifyDataSetChanged()
    }

    private fun onWeekdaysSet() {
        // A fresh object each time, so days the user unchecked end up false and not left over.
        mParams.days = CarpoolOperationDays()
        // collect the names of all selected weekdays
        val weekdays = CalendarHelper.getAllWeekdaysNames(this)
        val builder = StringBuilder()
        if (mSelectedWeekdaysPositions != null) {
            // If nothing has ever been selected, days keeps its defaults and the label stays
            // empty.
            for (i in 0..6) {
                val isChecked = mSelectedWeekdaysPositions?.get(i, false) ?: false
                if (isChecked) {
                    setOperationDaysParams(i, true)
                    // With positions 0 and 2 checked, the label is the first and third weekday
                    // names joined by ", ".
                    if (builder.isNotEmpty()) {
                        builder.append(", ")
                    }
                    builder.append(weekdays[i])
                } else {
                    setOperationDaysParams(i, false)
                }
            }
        }
        mAdapter?.mSelectedWeekdays = builder.toString()
        mAdapter?.notifyDataSetChanged()
    }

    /* ----------------------------- Params ----------------------------- */
    private fun setOperationDaysParams(index: Int, isSelected: Boolean) {
        // Indices outside 0 to 6 are ignored.
        when (index) {
            0 -> mParams.days?.monday = isSelected
            1 -> mParams.days?.tuesday = isSelected
            2 -> mParams.days?.wednesday = isSelected
            3 -> mParams.days?.thursday = isSelected
            4 -> mParams.days?.friday = isSelected
            5 -> mParams.days?.saturday = isSelected
            6 -> mParams.days?.sunday = isSelected
        }
    }

    /* ------------------------------ API ------------------------------- */
    private fun createCarpool() {
        showGlobalProgress()
        // Search state and direction are read at send time, so the latest switch and row choices
        // win.
        mParams.memberSearchActive = mIsSearchActivated
        mParams.direction = mAdapter?.mCarpoolDirection
        Api.getInstance().createCarpool(this, mParams, createCarpoolCallback(this))
    }

    private fun updateCarpool(carpoolId: String) {
        showGlobalProgress()
        // A separate builder so unchanged fields stay unset instead of being overwritten.
        val updateParams = Api.ParamsForUpdateCarpoolBuilder()
        updateParams.memberSearchActive = mIsSearchActivated
        if (mParams.address != null) {
            updateParams.address = mParams.address
        }
        mParams.lat?.let { updateParams.lat = it }
        mParams.lng?.let { updateParams.lng = it }
        if (mParams.days != null) {
            updateParams.days = mParams.days
        }
        if (mParams.targetTimeOfDay != null) {
            updateParams.targetTimeOfDay = mParams.targetTimeOfDay
        }
        mParams.totalSeats?.let { updateParams.totalSeats = it }
        Api.getInstance().updateCarpool(this, carpoolId, updateParams, updateCarpoolCallback(this))
    }

    /* ----------------------------- Helper ----------------------------- */
    private fun getSelectedWeekdaysBooleanArray(): BooleanArray {
        // Seven entries, one per weekday; all false until a selection exists.
        val booleanArray = booleanArrayOf(false, false, false, false, false, false, false)
        if (mSelectedWeekdaysPositions != null) {
            for (i in 0..6) {
                booleanArray[i] = mSelectedWeekdaysPositions!![i, false]
            }
        }
        return booleanArray
    }

    /* ------------------------------ Base ------------------------------ */
    override fun onSupportNavigateUp(): Boolean {
        // Closes the screen with the transition and returns false.
        overridePendingTransitionAndFinish()
        return false
    }

    override fun setScreenName() {
        // Fixed screen name for analytics.
        AnalyticsHelper.trackCustomScreen(this, "carpool_options")
    }

    /**
     * Intent key and result code for callers of this screen.
     */
    companion object {
        const val ARGUMENT_CARPOOL = "ARGUMENT_CARPOOL"
        const val RESULT_CARPOOL_DELETED = 5

        /**
         * Row order for a to-work carpool: home address before work address.
         */
        @JvmStatic
        fun getToWorkDirectionRowsList(): MutableList<EnumCarpoolOptionsRowTypes> = mutableListOf(
            EnumCarpoolOptionsRowTypes.SEARCH_ACTIVATION_ROW,
            EnumCarpoolOptionsRowTypes.OUTWARD_JOURNEY_SELECTION_ROW,
            EnumCarpoolOptionsRowTypes.RETURN_JOURNEY_SELECTION_ROW,
            EnumCarpoolOptionsRowTypes.HOME_ADDRESS_SELECTION_ROW,
            EnumCarpoolOptionsRowTypes.WORK_ADDRESS_SELECTION_ROW,
            EnumCarpoolOptionsRowTypes.WEEKDAYS_SELECTION_ROW,
            EnumCarpoolOptionsRowTypes.TIME_SELECTION_ROW,
            EnumCarpoolOptionsRowTypes.NUMBER_OF_SEATS_ENTRY_ROW
        )

        /**
         * Same rows as the to-work list, with the work and home address rows swapped.
         */
        @JvmStatic
        fun getReturnDirectionRowsList(): MutableList<EnumCarpoolOptionsRowTypes> = mutableListOf(
            EnumCarpoolOptionsRowTypes.SEARCH_ACTIVATION_ROW,
            EnumCarpoolOptionsRowTypes.OUTWARD_JOURNEY_SELECTION_ROW,
            EnumCarpoolOptionsRowTypes.RETURN_JOURNEY_SELECTION_ROW,
            EnumCarpoolOptionsRowTypes.WORK_ADDRESS_SELECTION_ROW,
            EnumCarpoolOptionsRowTypes.HOME_ADDRESS_SELECTION_ROW,
            EnumCarpoolOptionsRowTypes.WEEKDAYS_SELECTION_ROW,
            EnumCarpoolOptionsRowTypes.TIME_SELECTION_ROW,
            EnumCarpoolOptionsRowTypes.NUMBER_OF_SEATS_ENTRY_ROW
        )
    }
}
