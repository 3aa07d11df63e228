/*
 * Lists the booking actions passed in the intent and carries out the one the user taps. An action
 * that enforces a QR code first opens ImageCaptureActivity as a QR scanner. The scanned text is
 * parsed as a URI and, if it is a QR code app link, handed to
 * BookingActionHelper.handleQrCodeActions. Other actions go straight to
 * BookingActionHelper.handleBookingAction by id. Both paths report back through
 * bookingActionListener, which shows progress while the work runs and then a success dialog or an
 * error.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.tapadoo.alerter.Alerter
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.BookingActionsAdapter
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.AppLinksHelper
import de.torralix.fleetbutler.helper.BookingActionHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.BookingAction

class BookingActionsActivity : IndividualBluetoothConnectionAwareActivity() {
    internal var mSuccessDialog: MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_actions)

        setupToolbarWithHome()

        // Without this extra, onCreate stops after the toolbar, and the list is never filled or
        // wired up.
        val bookingActions = intent.getParcelableArrayListExtra<BookingAction>(ARGUMENT_BOOKING_ACTIONS)
                ?: return
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = BookingActionsAdapter(this, bookingActions)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(this)
        // The divider follows the orientation of a default LinearLayoutManager, which is vertical.
        recyclerView.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        val emptyView = findViewById<View>(R.id.empty)
        adapter.applyScrollListener(recyclerView, LinearLayoutManager(this))
        adapter.applyEmptyState(recyclerView, emptyView)
        adapter.setOnItemClickListener { _, action ->
            if (action.enforceQrCode == true) {
                showQrCodeReader(action.name)
            } else {
                BookingActionHelper.handleBookingAction(this, action.id?.toString(), bookingActionListener)
            }
        }
    }

    private val imageCaptureActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            // If a piece is missing, such as the scanned text, the callback ends silently. It also
            // ends silently when the scan is not a QR code app link.
            val stringExtra = it.data?.getStringExtra("ARGUMENT_SCANNED_QR_CODE") ?: return@registerForActivityResult
            val parsedUri = Uri.parse(stringExtra) ?: return@registerForActivityResult
            if (AppLinksHelper.getAppLinksType(parsedUri) == AppLinksHelper.EnumAppLinksType.QR_CODE) {
                BookingActionHelper.handleQrCodeActions(this, parsedUri, bookingActionListener)
            }
        }
    }

    private fun showQrCodeReader(actionName: String?) {
        val intent = Intent(this, ImageCaptureActivity::class.java)
        // The action's name is shown as the scanner's info text.
        intent.putExtra("info_text", actionName)
        intent.putExtra("ARGUMENT_CAMERA_PERMISSION_TEXT", getString(R.string.camera_permission_qr_code_scanner_info_text))
        intent.putExtra("feature_qr_code_scan", true)
        imageCaptureActivityResultLauncher.launch(intent)
    }

    /**
     * Each read builds a new listener object, so the direct path and the scan path each get their
     * own listener per call.
     */
    private val bookingActionListener: BookingActionHelper.BookingActionListener
        get() = object : BookingActionHelper.BookingActionListener {
            // Create-booking notifications are ignored on this screen.
            override fun onReceivedCreateBookingNotification(appUserNotification: AppUserNotification, staticLinkData: Uri?) {}
            override fun onBookingActionHandlingStarted() {
                showGlobalProgress()
            }

            override fun onBookingActionHandlingFinished(message: String?) {
                dismissGlobalProgress()
                // The action went through, so the error of an earlier attempt no longer applies.
                Alerter.clearCurrent(this@BookingActionsActivity)
                if (message != null) {
                    // The dialog is kept in mSuccessDialog. Without a message, only the progress
                    // indicator goes away.
                    mSuccessDialog = AcknowledgementHelper.showSuccessDialog(this@BookingActionsActivity, message, null)
                }
            }

            override fun onBookingActionHandlingFailed(message: String?) {
                dismissGlobalProgress()
                // A failure without a message only hides the progress indicator.
                if (message != null) {
                    ErrorHelper.showError(this@BookingActionsActivity, message)
                }
            }
        }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "booking_actions")
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    companion object {
        const val QRCODE_READER_REQUEST = 5
        const val ARGUMENT_BOOKING_ACTIONS = "ARGUMENT_BOOKING_ACTIONS"
    }
}
