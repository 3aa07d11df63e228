/*
 * Hosts a navigation graph for taking a photo or, when the QR feature flag is set, scanning a QR
 * code. It returns either the image file or the code's raw value to the caller as RESULT_OK. The
 * flag and the info text are copied from the launching intent into the graph's start arguments.
 * Camera permission is requested on demand, and a grant recreates the activity. A denial with no
 * rationale allowed shows a dialog that leads to the app's system settings, and on return the
 * activity recreates or finishes depending on the permission.
 */
package de.torralix.fleetbutler.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.mlkit.vision.barcode.common.Barcode
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.AnalyticsHelper
import java.io.File

class ImageCaptureActivity : ModalBluetoothConnectionAwareActivity() {

    companion object {
        private const val REQUEST_CAMERA_PERMISSION = 11

        // feature flags
        const val ARGUMENT_FEATURE_QR_CODE_SCAN = "feature_qr_code_scan"

        // other args
        const val ARGUMENT_INFO_TEXT = "info_text"
        const val ARGUMENT_CAMERA_PERMISSION_TEXT = "ARGUMENT_CAMERA_PERMISSION_TEXT"

        // result fields
        const val ARGUMENT_TAKEN_IMAGE = "ARGUMENT_TAKEN_IMAGE"
        const val ARGUMENT_SCANNED_QR_CODE = "ARGUMENT_SCANNED_QR_CODE"

        private val PERMISSIONS_REQUIRED = arrayOf(Manifest.permission.CAMERA)

        /**
         * True only if every entry in PERMISSIONS_REQUIRED is granted. With its single entry, that
         * means the camera permission.
         */
        fun hasPermissions(context: Context) = PERMISSIONS_REQUIRED.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Holds the message for the settings dialog, read once in onCreate. It is non-null because a
     * missing extra falls back to an empty text.
     */
    private var mCameraPermissionText: String = ""

    /**
     * Lazy, because the nav host view exists only after setContentView in onCreate, and
     * findNavController fails if the view is not found.
     */
    private val mNavigationController by lazy {
        findNavController(R.id.nav_host_fragment)
    }

    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * Activity Result API requires. The result code is ignored, and only the permission state
     * after leaving settings decides between recreating and finishing.
     */
    private val settingsResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (hasPermissions(this)) {
            restartActivity()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_capture)
        mCameraPermissionText = intent.getStringExtra(ARGUMENT_CAMERA_PERMISSION_TEXT) ?: ""

        // pass the feature flag and info text on to the navigation graph
        val bundle = Bundle()
        bundle.putBoolean(ARGUMENT_FEATURE_QR_CODE_SCAN, intent.getBooleanExtra(ARGUMENT_FEATURE_QR_CODE_SCAN, false))
        bundle.putString(ARGUMENT_INFO_TEXT, intent.getStringExtra(ARGUMENT_INFO_TEXT))
        mNavigationController.setGraph(R.navigation.image_capture_navigation_graph, bundle)
    }

    fun onImageTaken(imageFile: File) {
        val resultIntent = Intent()
        resultIntent.putExtra(ARGUMENT_TAKEN_IMAGE, imageFile)
        setResult(Activity.RESULT_OK, resultIntent)
        overridePendingTransitionAndFinish()
    }

    fun onQrCodeDetected(qrCode: Barcode) {
        val resultIntent = Intent()
        resultIntent.putExtra(ARGUMENT_SCANNED_QR_CODE, qrCode.rawValue)
        setResult(Activity.RESULT_OK, resultIntent)
        overridePendingTransitionAndFinish()
    }

    /**
     * Made public. The exit transition is applied right after finish() is called.
     */
    public override fun overridePendingTransitionAndFinish() {
        finish()
        overridePendingTransitionExit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "image_capture")
    }

    /**
     * Recreates the activity, e.g. after the camera permission was granted or the user returns from the settings
     * screen where they changed their permission settings.
     */
    private fun restartActivity() {
        recreate()
    }

    fun askForCameraPermission() {
        if (!hasPermissions(this)) {
            // Does nothing when the permission is already granted. The outcome arrives in
            // onRequestPermissionsResult under REQUEST_CAMERA_PERMISSION.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CAMERA_PERMISSION -> {
                // An empty grantResults array, which occurs when the request is interrupted, is
                // ignored. Each result is handled in turn: a grant recreates the activity and a
                // denial goes to handleDeniedPermission.
                if (grantResults.isNotEmpty()) {
                    for (i in grantResults.indices) {
                        when (grantResults[i]) {
                            PackageManager.PERMISSION_DENIED -> {
                                handleDeniedPermission()
                            }
                            PackageManager.PERMISSION_GRANTED -> {
                                restartActivity()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun handleDeniedPermission() {
        // After a denial, false means the system will no longer show its prompt, so the dialog
        // offers the settings screen as the remaining route. When a rationale could still be
        // shown, the activity just closes.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // Avoids showing a dialog on an activity that is already closing.
            if (isFinishing) {
                return
            }

            val alertDialog = MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
            alertDialog.setTitle(getString(R.string.camera_permission_title))
            alertDialog.setMessage(mCameraPermissionText)
            alertDialog.setPositiveButton(getString(R.string.intro_screen_change_settings_button)) { dialog, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", packageName, null)
                // Launched through settingsResultLauncher so that the permission is checked again
                // on return.
                settingsResultLauncher.launch(intent)
                dialog.dismiss()
            }
            alertDialog.show()
        } else {
            finish()
        }
    }

}
