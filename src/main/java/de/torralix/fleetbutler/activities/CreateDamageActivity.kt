/*
 * Builds a damage report from a kind chosen in a single-choice dialog, a description and an
 * optional photo. The photo comes from ImageCaptureActivity and is resized before use. Creating
 * the damage is a first call. When it succeeds and a photo exists, a second call uploads the photo
 * to the new damage's id. Either way the screen then finishes through onDamageCreated. The create
 * button state is recalculated by both the kind dialog and the description watcher, from the same
 * two conditions.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.ImageHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Damage
import de.torralix.fleetbutler_sdk.models.DamageLocation
import de.torralix.fleetbutler_sdk.models.EnumDamageKind
import java.io.File
import java.io.FileNotFoundException
import java.util.Calendar
import java.util.Locale

/**
 * Reports a new damage at a location of the damage protocol (ARGUMENT_DAMAGE_LOCATION) on the
 * booking ARGUMENT_BOOKING: a kind and a description, which are required, and an optional photo. Finishes with
 * RESULT_OK once the damage and its photo are sent.
 */
class CreateDamageActivity : IndividualBluetoothConnectionAwareActivity() {

    /**
     * Set in onCreate; the screen finishes before any use if the extra is missing.
     */
    private lateinit var mBooking: Booking
    /**
     * May be null; then the location label stays empty and no location id is sent.
     */
    private var mDamageLocation: DamageLocation? = null
    /**
     * The resized copy of the captured image; null means the report has no photo.
     */
    private var mPhotoFile: File? = null
    /**
     * Null until a kind is picked, which keeps the create button disabled.
     */
    private var mKind: EnumDamageKind? = null
    private lateinit var mDescription: EditText
    private lateinit var mCreateButton: CardView

    /**
     * Registered as a field because activity result launchers must be registered before the
     * activity is started.
     */
    private val imageCaptureActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val file = it.data?.getSerializableExtra(ImageCaptureActivity.ARGUMENT_TAKEN_IMAGE) as? File
        if (it.resultCode == Activity.RESULT_OK && file != null) {
            // If resizing yields null, the callback returns early, so any earlier photo and its
            // preview stay as they were.
            mPhotoFile = ImageHelper.resizeImageFile(this, file, 1000) ?: return@registerForActivityResult
            findViewById<View>(R.id.take_photo_hint).visibility = View.GONE
            val image = findViewById<ImageView>(R.id.image)
            // Display width in pixels minus both horizontal margins; for example, 1080 px and a 48
            // px margin give 1080 - 96 = 984 px.
            val width = PrintHelper.dpToPx(PrintHelper.getDisplayWidth(this, true)) -
                    resources.getDimension(R.dimen.material_horizontal_margin).toInt() * 2
            image.layoutParams.width = width
            image.requestLayout()
            PrintHelper.squarePicture(this, mPhotoFile, image, width)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_damage)
        setupToolbarWithHome()
        // A missing booking ends the screen at once, so mBooking is always set afterwards.
        mBooking = intent.getParcelableExtra(ARGUMENT_BOOKING) ?: run {
            overridePendingTransitionAndFinish()
            return
        }
        mDamageLocation = intent.getParcelableExtra(ARGUMENT_DAMAGE_LOCATION)
        val kindNames = PrintHelper.getAllDamageKindNames(this).toTypedArray<CharSequence>()
        val kind = findViewById<TextView>(R.id.kind)
        kind.setOnClickListener {
            // The dialog pre-checks the row at the current kind's ordinal, or none with -1. The
            // kind names list must therefore follow the enum order, which getDamageKindEnum also
            // relies on.
            MaterialAlertDialogBuilder(this).setSingleChoiceItems(kindNames, mKind?.ordinal ?: -1) { dialog, index ->
                mKind = PrintHelper.getDamageKindEnum(index)
                kind.text = String.format(Locale.getDefault(), "%s: %s", getString(R.string.create_damage_kind_button), kindNames[index])
                // The same rule as in the description watcher: a kind and non-blank text are both
                // required.
                setCreateEnabled(mKind != null && !mDescription.text.isNullOrBlank())
                dialog.dismiss()
            }.show()
        }
        findViewById<TextView>(R.id.location).text = mDamageLocation?.name
        findViewById<View>(R.id.image_frame).setOnClickListener {
            val intent = Intent(this, ImageCaptureActivity::class.java)
            intent.putExtra(ImageCaptureActivity.ARGUMENT_CAMERA_PERMISSION_TEXT, getString(R.string.camera_permission_damage_report_info_text))
            imageCaptureActivityResultLauncher.launch(intent)
            overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
        }
        mDescription = findViewById(R.id.description)
        mDescription.setHint(R.string.create_damage_write_description_title)
        mCreateButton = findViewById(R.id.create)
        // Starts disabled because neither a kind nor a description exists yet.
        setCreateEnabled(false)
        mDescription.doAfterTextChanged { setCreateEnabled(mKind != null && !it.isNullOrBlank()) }
        mCreateButton.setOnClickListener { createDamage() }
    }

    private fun setCreateEnabled(enabled: Boolean) {
        mCreateButton.isEnabled = enabled
        mCreateButton.setCardBackgroundColor(ContextCompat.getColor(this, if (enabled) R.color.colorWhiteLabelCriticalButton else R.color.colorLightLightGray))
    }

    private fun createDamage() {
        // The description is trimmed, and the report time is the moment of sending.
        val params = Api.ParamsForCreateDamagesForBookingBuilder()
            .setDescription(mDescription.text.toString().trim())
            .setReportedAt(Calendar.getInstance())
        mDamageLocation?.id?.let { params.setLocationId(it) }
        mKind?.let { params.setKind(it) }
        // Disabling the button blocks a second submission while the request runs; only failure
        // enables it again.
        setCreateEnabled(false)
        showGlobalProgress()
        Api.getInstance().createDamagesForBooking(this, mBooking.id.toString(), params, object : BasicCallback<Damage>(this) {
            override fun success(response: Damage) {
                super.success(response)
                val photo = mPhotoFile
                // Without a photo, or without an id to attach it to, the damage is complete as it
                // is.
                if (photo == null || response.id == null) {
                    onDamageCreated()
                    return
                }
                // Building the image params can throw FileNotFoundException when the file is gone.
                // The damage already exists, so the screen still finishes.
                val imageParams = try {
                    Api.ParamsForAddImageToDamageBuilder().setFile(photo)
                } catch (e: FileNotFoundException) {
                    onDamageCreated()
                    return
                }
                // Only finished() is overridden, so the screen finishes with RESULT_OK whether the
                // photo upload succeeds or not.
                Api.getInstance().addImageToDamage(this@CreateDamageActivity, response.id.toString(), imageParams, object : BasicCallback<Damage>(this@CreateDamageActivity) {
                        override fun finished() {
                            super.finished()
                            onDamageCreated()
                        }
                    })
            }

            // Progress is dismissed here rather than in finished(), because after a success it
            // must stay up until the photo upload ends.
            override fun failure(error: de.torralix.fleetbutler_sdk.Callback.Error, json: org.json.JSONObject?) {
                super.failure(error, json)
                dismissGlobalProgress()
                setCreateEnabled(true)
            }
        })
    }

    /**
     * The single exit after a successful report, used by every success path above.
     */
    private fun onDamageCreated() {
        dismissGlobalProgress()
        setResult(Activity.RESULT_OK)
        overridePendingTransitionAndFinish()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "create_damage")
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    companion object {
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
        const val ARGUMENT_DAMAGE_LOCATION = "ARGUMENT_DAMAGE_LOCATION"
    }
}
