/*
 * Shows a booking's damage protocol as a square image for the selected damage category, with a
 * button over each location that has recorded damages. The protocol and booking arrive as
 * parcelable arguments. If no protocol was passed, it is fetched from the API; on failure, an
 * offline copy found by the car id is used instead. Every redraw goes through updateUI, which
 * rebuilds the category names, removes the location buttons it added before (using their stored
 * ids) and adds new ones. An OK result from AddNewDamageActivity triggers a fresh fetch, and the
 * no-new-damage button hands control to the listener.
 */
package de.torralix.fleetbutler.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.AddNewDamageActivity
import de.torralix.fleetbutler.activities.DamagesListActivity
import de.torralix.fleetbutler.activities.RoundEdgeModalActivity
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.DamageHelper
import de.torralix.fleetbutler.helper.DamageProtocolHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamageProtocol

import org.json.JSONObject

class DamageProtocolFragment : Fragment() {

    /**
     * View references are set in onCreateView. Until then they are null, and updateUI skips its
     * view changes through the safe calls.
     */
    private var mConstraintLayout: ConstraintLayout? = null
    private var mDamageCategoriesSelection: View? = null
    private var mSelectedDamageCategoryTitle: TextView? = null
    private var mDamageLocationImageView: ImageView? = null

    private var mBooking: Booking? = null
    /**
     * This is the protocol currently shown. It is replaced by a successful fetch, or by a non-null
     * offline copy after a failed one.
     */
    internal var mDamageProtocol: DamageProtocol? = null
    /**
     * Rebuilt in each updateUI call. It feeds the category choice dialog.
     */
    private var mDamageCategoriesNames: Array<CharSequence>? = null
    /**
     * Index into mDamageCategoriesNames, starting at 0 so the first category is shown. It is not
     * reset when the names are rebuilt, and it is also passed to AddNewDamageActivity.
     */
    private var mSelectedDamageCategoryIndex: Int = 0
    /**
     * Ids of the buttons updateUI added to mConstraintLayout. The next redraw uses them to remove
     * those buttons before adding new ones.
     */
    internal var mAddedDamageLocationsButtonIds: ArrayList<Int> = ArrayList()

    /**
     * Set by newInstance or onAttach. If neither set it, clicking the no-new-damage button throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: DamageProtocolListener

    interface DamageProtocolListener {
        fun onNoNewDamageClicked()
    }

    companion object {

        internal const val ARGUMENT_DAMAGE_PROTOCOL: String = "ARGUMENT_DAMAGE_PROTOCOL"
        const val ARGUMENT_BOOKING: String = "ARGUMENT_BOOKING"
        fun newInstance(damageProtocol: DamageProtocol?, booking: Booking?, listener: DamageProtocolListener): DamageProtocolFragment {
            val fragment = DamageProtocolFragment()
            val args = Bundle()
            args.putParcelable(ARGUMENT_DAMAGE_PROTOCOL, damageProtocol)
            args.putParcelable(ARGUMENT_BOOKING, booking)
            fragment.arguments = args
            // The listener is set on the instance and not stored in the arguments. A fragment
            // recreated by the system without newInstance takes its host activity in onAttach.
            fragment.listener = listener
            return fragment
        }
    }

    /**
     * Registered as a property initializer, so registration happens while the fragment is being
     * constructed, as the AndroidX result API requires. Any result other than RESULT_OK, such as a
     * cancel, keeps the current protocol.
     */
    private val addNewDamageActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode != Activity.RESULT_OK) {
            return@registerForActivityResult
        }

        refreshDamageProtocol()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener already given through newInstance takes precedence over the host context.
        if (!::listener.isInitialized) (context as? DamageProtocolListener)?.let { listener = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, both the booking and the protocol stay null. onCreateView then calls
        // refreshDamageProtocol, which returns early because there is no booking id.
        if (arguments == null) {
            return
        }

        mDamageProtocol = arguments!!.getParcelable(ARGUMENT_DAMAGE_PROTOCOL)
        mBooking = arguments!!.getParcelable(ARGUMENT_BOOKING)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_damage_protocol, container, false)

        mConstraintLayout = v.findViewById(R.id.scrollable_content)
        mDamageCategoriesSelection = v.findViewById(R.id.change_damage_category)
        mSelectedDamageCategoryTitle = v.findViewById(R.id.damage_category_title)
        mDamageLocationImageView = v.findViewById(R.id.damage_location_image)

        val addNewDamage = v.findViewById<View>(R.id.add_new_damage_button)
        addNewDamage.setOnClickListener { addNewDamageClicked() }
        val noNewDamage = v.findViewById<View>(R.id.no_new_damage_button)
        noNewDamage.setOnClickListener { listener.onNoNewDamageClicked() }

        // A protocol passed in is drawn at once. Otherwise the first draw happens when the fetch
        // finishes.
        if (mDamageProtocol != null) {
            updateUI()
        } else {
            refreshDamageProtocol()
        }

        return v
    }

    private fun addNewDamageClicked() {
        // activity is null while the fragment is detached, so the click does nothing then.
        val act = activity ?: return

        val intent = Intent(act, AddNewDamageActivity::class.java)
        intent.putExtra(ARGUMENT_DAMAGE_PROTOCOL, mDamageProtocol)
        intent.putExtra(ARGUMENT_BOOKING, mBooking)
        // Passes the category's position in the list, not its name.
        intent.putExtra("ARGUMENT_SELECTED_DAMAGE_CATEGORY", mSelectedDamageCategoryIndex)
        addNewDamageActivityResultLauncher.launch(intent)
        act.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun refreshDamageProtocol() {
        val context = context ?: return

        (activity as? RoundEdgeModalActivity)?.showGlobalProgress()

        if (mBooking?.id == null) {
            return
        }
        // The booking id is converted with toInt for the request.
        Api.getInstance().getDamageProtocol(
                context,
                mBooking!!.id!!.toInt(),
                object : BasicCallback<DamageProtocol>(context) {
                    override fun success(apiResponse: DamageProtocol) {
                        super.success(apiResponse)
                        mDamageProtocol = apiResponse
                    }

                    override fun failure(error: Callback.Error, responseJson: JSONObject?) {
                        // NO_CONNECTION skips the base failure handling, while every other error
                        // goes through it. In both cases the offline copy is then tried, and if
                        // none is found, the existing protocol is kept.
                        if (error != Callback.Error.NO_CONNECTION) {
                            super.failure(error, responseJson)
                        }

                        val damageProt = DamageHelper.getOfflineRemoteDamageProtocol(
                                context,
                                mBooking?.car?.id)
                        if (damageProt != null) {
                            mDamageProtocol = damageProt
                        }
                    }

                    // The screen is redrawn here rather than in success or failure, after the
                    // progress indicator has been dismissed.
                    override fun finished() {
                        super.finished()
                        (activity as? RoundEdgeModalActivity)?.dismissGlobalProgress()

                        updateUI()
                    }
                }
        )
    }

    private fun onSelectDamageCategory() {
        val context = context ?: return

        val builder = MaterialAlertDialogBuilder(context, R.style.WhiteLabelAlertDialog)
        // The choice takes effect at once: the index is stored, the screen is redrawn, and then
        // the dialog closes.
        builder.setSingleChoiceItems(mDamageCategoriesNames, mSelectedDamageCategoryIndex) { d, n ->
            mSelectedDamageCategoryIndex = n
            updateUI()
            d.dismiss()
        }
        builder.show()
    }

    @SuppressLint("SetTextI18n")
    private fun updateUI() {
        val context = context ?: return

        mDamageCategoriesNames = DamageProtocolHelper.getAllDamageCategoriesNames(mDamageProtocol)?.toTypedArray()
        // The category selector appears only when there are at least two names. With one name or
        // none, it is hidden and the stored index is not changed.
        if ((mDamageCategoriesNames?.count() ?: 0) > 1) {
            mDamageCategoriesSelection?.visibility = View.VISIBLE
            mDamageCategoriesSelection?.setOnClickListener {
                onSelectDamageCategory()
            }
        } else {
            mDamageCategoriesSelection?.visibility = View.GONE
        }

        // getOrNull returns null instead of throwing when the index is past the end of the names,
        // for example index 2 when there are only two names.
        val selectedDamageCategoryTitle = mDamageCategoriesNames?.getOrNull(mSelectedDamageCategoryIndex)
        // Both early returns happen before the old buttons are removed, so any earlier location
        // buttons stay on screen in those cases.
        val selectedDamageCategory = mDamageProtocol?.categories?.find { it.name == selectedDamageCategoryTitle } ?: return
        val imageView: ImageView = mDamageLocationImageView ?: return
        mSelectedDamageCategoryTitle?.text = selectedDamageCategoryTitle

        // Remove all existing buttons
        for (addedDamageLocationsButtonId in mAddedDamageLocationsButtonIds) {
            // The id list is cleared right after, so it always matches the buttons currently in
            // the layout.
            mConstraintLayout?.removeView(mConstraintLayout?.findViewById(addedDamageLocationsButtonId))
        }
        mAddedDamageLocationsButtonIds.clear()

        val params = imageView.layoutParams
        val imagePadding = this.resources.getDimension(R.dimen.material_horizontal_margin).toInt()
        // The image is made square, using the display width minus the margin on both sides. For
        // example, a width of 1080 px and a margin of 48 px give 1080 − 96 = 984 px per side.
        // getDimension returns pixels.
        val imageSize = PrintHelper.getDisplayWidth(context, false) - 2 * imagePadding
        params.width = imageSize
        params.height = imageSize
        imageView.layoutParams = params

        val imageUrl = selectedDamageCategory.image?.url
        if (imageUrl != null) {
            PrintHelper.picture(context, imageUrl, imageView, 0, false)
        }
        // A category without locations shows only its image.
        if (selectedDamageCategory.locations == null) {
            return
        }

        for (location in selectedDamageCategory.locations!!) {
            val damagesForLocation =
                DamageProtocolHelper.getDamagesForLocation(mDamageProtocol, location.id)
            // Only locations that have damages get a button
            if ((damagesForLocation?.count() ?: 0) == 0) {
                continue
            }

            val imageViewId = imageView.id
            // The button is placed relative to the image view's id and the computed image size. It
            // can be null, in which case the location is skipped without recording an id.
            val locationButton = DamageProtocolHelper.addDamageButtonForLocation(
                context,
                mConstraintLayout,
                imageSize,
                imageViewId,
                location)
            if (locationButton != null) {
                mAddedDamageLocationsButtonIds.add(locationButton.id)
                locationButton.text = damagesForLocation?.count()?.toString()

                locationButton.setOnClickListener {
                    val act = activity ?: return@setOnClickListener
                    // The damage list is captured when the button is created, so the click shows
                    // the protocol as it was at the last redraw.
                    if (damagesForLocation == null) {
                        return@setOnClickListener
                    }
                    val intent = Intent(act, DamagesListActivity::class.java)
                    // The list is copied into an ArrayList because putParcelableArrayListExtra
                    // accepts only that type.
                    intent.putParcelableArrayListExtra(
                        "ARGUMENT_DAMAGES",
                        ArrayList(damagesForLocation)
                    )
                    intent.putExtra("ARGUMENT_DAMAGE_LOCATION", location)
                    startActivity(intent)
                    act.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
                }
            }
        }
    }
}
