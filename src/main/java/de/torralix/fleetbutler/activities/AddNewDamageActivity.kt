/*
 * Lets the user pick a damage location on a picture of one damage category and passes that choice
 * on to damage creation. onCreate reads the protocol, booking and starting category index from the
 * intent, and updateUI then draws the category: it removes the location buttons it placed before,
 * sizes the picture, places one button per location, and sets the subtitle and continue button to
 * match the selection. Tapping a location stores it in mSelectedDamageLocation and redraws, while
 * picking another category clears the selection first. Continue opens CreateDamageActivity, and an
 * OK result from it is passed back to this screen's caller before this screen finishes.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.DamageProtocolHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamageLocation
import de.torralix.fleetbutler_sdk.models.DamageProtocol

/**
 * Shows the damage locations of the selected damage category and lets the user pick one.
 */
class AddNewDamageActivity : IndividualBluetoothConnectionAwareActivity() {

    private var mDamageLocationImageView: ImageView? = null
    private var mDamageProtocol: DamageProtocol? = null
    private var mConstraintLayout: ConstraintLayout? = null
    /**
     * Index into mDamageCategoriesNames, not into the protocol's category list; updateUI maps it
     * back to a category by its name.
     */
    private var mSelectedDamageCategoryIndex = -1
    private var mDamageCategoriesNames: Array<CharSequence>? = null
    private var mSelectedDamageCategoryTitle: TextView? = null
    private var mSelectedDamageLocation: DamageLocation? = null
    /**
     * Ids of the location buttons placed by the last updateUI run, kept so the next run can remove
     * them from mConstraintLayout before placing new ones.
     */
    private var mAddedDamageLocationsButtonIds = ArrayList<Int>()
    private var mContinueButton: MaterialButton? = null
    private var mBooking: Booking? = null
    
    companion object {
        const val ARGUMENT_DAMAGE_PROTOCOL = "ARGUMENT_DAMAGE_PROTOCOL"
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
        const val ARGUMENT_SELECTED_DAMAGE_CATEGORY = "ARGUMENT_SELECTED_DAMAGE_CATEGORY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_damage)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mDamageProtocol = intent.getParcelableExtra(ARGUMENT_DAMAGE_PROTOCOL)
        mBooking = intent.getParcelableExtra(ARGUMENT_BOOKING)
        // Without this extra the first category, index 0, is shown.
        mSelectedDamageCategoryIndex = intent.getIntExtra(ARGUMENT_SELECTED_DAMAGE_CATEGORY, 0)
        mConstraintLayout = findViewById(R.id.scrollable_content)
        val changeDamageCategoryButton: View = findViewById(R.id.change_damage_category)
        mSelectedDamageCategoryTitle = findViewById(R.id.damage_category_title)
        mDamageLocationImageView = findViewById(R.id.damage_location_image)
        mContinueButton = findViewById(R.id.continue_button)
        mDamageCategoriesNames = DamageProtocolHelper.getAllDamageCategoriesNames(mDamageProtocol)?.toTypedArray()

        // A chooser only makes sense with two or more categories, so a null or single-entry name
        // list hides the button.
        if ((mDamageCategoriesNames?.size ?: 0) > 1) {
            changeDamageCategoryButton.visibility = View.VISIBLE
            changeDamageCategoryButton.setOnClickListener {
                onSelectDamageCategory()
            }
        } else {
            changeDamageCategoryButton.visibility = View.GONE
        }

        // updateUI enables this button only while a location is selected.
        mContinueButton?.setOnClickListener {
            val createDamageIntent = Intent(this, CreateDamageActivity::class.java)
            createDamageIntent.putExtra("ARGUMENT_BOOKING", mBooking)
            createDamageIntent.putExtra("ARGUMENT_DAMAGE_LOCATION", mSelectedDamageLocation)
            createDamageActivityResultLauncher.launch(createDamageIntent)
            overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }

        updateUI(mSelectedDamageCategoryIndex)
    }

    // Once a damage was created, this screen finishes as well.
    private val createDamageActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // A cancelled result leaves this screen open with its current selection.
        if (it.resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            overridePendingTransitionAndFinish()
        }
    }

    private fun onSelectDamageCategory() {
        val singleItems = mDamageCategoriesNames
        // The dialog preselects the current index, and a tap on any entry, even the same one,
        // triggers a redraw.
        MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
                .setSingleChoiceItems(singleItems, mSelectedDamageCategoryIndex) { dialog, which ->
                    mSelectedDamageLocation = null
                    // mSelectedDamageLocation was cleared just before this, because locations of
                    // the old category do not belong to the new one, so the redraw shows no
                    // selection and a disabled continue button.
                    updateUI(which)
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * Stores the index and redraws the screen for that category. If the index has no name, no
     * protocol category has that name, or there is no image view, it returns before touching any
     * view, and the old buttons stay in place.
     */
    private fun updateUI(newSelectedDamageCategoryIndex: Int) {
        mSelectedDamageCategoryIndex = newSelectedDamageCategoryIndex
        val damageCategoryName = mDamageCategoriesNames?.getOrNull(newSelectedDamageCategoryIndex)
        val damageCategory = mDamageProtocol?.categories?.firstOrNull {it.name == damageCategoryName} ?: return
        val imageView = mDamageLocationImageView ?: return
        mSelectedDamageCategoryTitle?.text = damageCategoryName

        // Every redraw, including one after a location tap, rebuilds all buttons, so the old ones
        // must go first or they would pile up.
        for (addedDamageLocationsButtonId in mAddedDamageLocationsButtonIds) {
            mConstraintLayout?.removeView(mConstraintLayout?.findViewById(addedDamageLocationsButtonId))
        }

        mAddedDamageLocationsButtonIds.clear()
        val params = imageView.layoutParams
        val width = resources.getDimension(R.dimen.material_horizontal_margin).toInt()
        // The picture is a square as wide as the display minus the horizontal margin on both
        // sides: a 1080 px display with a 48 px margin gives 984 x 984. The same width is passed
        // on to place the location buttons.
        val screenWidth = PrintHelper.getDisplayWidth(this, false) - width * 2
        params.width = screenWidth
        params.height = screenWidth
        imageView.layoutParams = params
        // Without an image URL the view keeps whatever it showed before.
        if (damageCategory.image?.url != null) {
            PrintHelper.picture(this, damageCategory.image.url, imageView, 0, false)
        }

        damageCategory.locations?.forEach { damageLocation ->
            val addedDamageLocationButton = DamageProtocolHelper.addDamageButtonForLocation(this, mConstraintLayout, screenWidth, imageView.id, damageLocation, true)
            // A null result means there is no button for that location, so nothing is recorded or
            // wired up.
            if (addedDamageLocationButton != null) {
                mAddedDamageLocationsButtonIds.add(addedDamageLocationButton.id)
                // Only the selected location's button gets the dark accent tint. Because all
                // buttons are rebuilt, the tint of an earlier selection disappears.
                if (mSelectedDamageLocation?.id == damageLocation.id) {
                    ViewCompat.setBackgroundTintList(addedDamageLocationButton, ContextCompat.getColorStateList(this, R.color.colorAccentDark))
                }
                addedDamageLocationButton.setOnClickListener {
                    mSelectedDamageLocation = damageLocation
                    // Redraws with the same category so that the tint, subtitle and continue
                    // button follow the new selection.
                    updateUI(mSelectedDamageCategoryIndex)
                }
            }
        }

        val damageLocationSubtitle: TextView = findViewById(R.id.damage_location_subtitle)
        if (mSelectedDamageLocation != null) {
            damageLocationSubtitle.text = mSelectedDamageLocation?.name
            damageLocationSubtitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextDark))
            setContinueButtonEnabled(true)

        } else {
            damageLocationSubtitle.text = getString(R.string.common_please_select)
            damageLocationSubtitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextDisabled))
            setContinueButtonEnabled(false)
        }
    }

    /**
     * Colours and clickability change together, so a disabled button looks grey and also ignores
     * taps.
     */
    private fun setContinueButtonEnabled(isEnabled: Boolean) {
        mContinueButton?.let { button ->
            button.setTextColor(ContextCompat.getColor(this, if (isEnabled) R.color.colorPrimary else R.color.colorTextDisabled))
            ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(this, if (isEnabled) R.color.colorAccent else R.color.fiftyAlphaLightGray))
            button.isEnabled = isEnabled
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "add_new_damage")
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up closes this screen with its transition and sets no result.
        overridePendingTransitionAndFinish()
        return false
    }
}
