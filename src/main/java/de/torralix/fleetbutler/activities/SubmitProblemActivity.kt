/*
 * A screen for reporting a problem as text. Its one Send button builds a feedback request,
 * disables itself and shows a progress indicator while the request runs. When the request
 * finishes, the progress indicator is dismissed and the button's state is worked out again. Only a
 * successful send shows a confirmation and closes the screen; after a failure the user stays on
 * the screen and can send again.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.button.MaterialButton
import de.torralix.fleetbutler.BuildConfig
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.EmptyHash
import de.torralix.fleetbutler_sdk.models.EnumOperatingSystem

/**
 * Sends a written problem as feedback in the scope ARGUMENT_SCOPE; with a booking id
 * (ARGUMENT_BOOKING_ID) the scope names that booking. Send is enabled only with a non-blank text.
 */
class SubmitProblemActivity : IndividualActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_problem)
        setupToolbarWithHome()
        // The scope defaults to "problem_report" when the caller passes none.
        val scope = intent.getStringExtra(ARGUMENT_SCOPE) ?: "problem_report"
        // Any Serializable can be passed as the booking id; its string form goes into the scope.
        val bookingId = intent.getSerializableExtra(ARGUMENT_BOOKING_ID)
        val message = findViewById<EditText>(R.id.description)
        val send = findViewById<MaterialButton>(R.id.send_button)
        // Starts disabled because the field is empty; the listener below enables it once the text
        // has a non-whitespace character, so a text of only spaces stays unsendable.
        send.isEnabled = false
        message.doAfterTextChanged { send.isEnabled = !it.isNullOrBlank() }
        send.setOnClickListener {
            // Example: scope "problem_report" with booking id 42 gives the scope
            // "problem_report:42".
            val params = Api.ParamsForCreateFeedbackBuilder()
                .setScope(if (bookingId != null) "$scope:$bookingId" else scope)
                .setMessage(message.text.toString().trim())
                .setOs(EnumOperatingSystem.ANDROID)
                .setAppVersion(BuildConfig.VERSION_NAME)
            // Disabled while the request runs, so a second tap cannot send the same report twice.
            send.isEnabled = false
            showGlobalProgress()
            Api.getInstance().createFeedback(this, params, object : BasicCallback<EmptyHash>(this) {
                override fun success(response: EmptyHash) {
                    super.success(response)
                    Toast.makeText(this@SubmitProblemActivity, R.string.submit_problem_sent_text, Toast.LENGTH_LONG).show()
                    // Only a successful send closes the screen.
                    overridePendingTransitionAndFinish()
                }

                // The button is enabled again from the current text, not unconditionally, so a
                // field that was emptied in the meantime keeps Send disabled.
                override fun finished() {
                    super.finished()
                    dismissGlobalProgress()
                    send.isEnabled = !message.text.isNullOrBlank()
                }
            })
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME_SUBMIT_PROBLEM)
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    companion object {
        /**
         * Intent extra keys that callers use to pass the scope and the booking id.
         */
        const val ARGUMENT_SCOPE = "ARGUMENT_SCOPE"
        const val ARGUMENT_BOOKING_ID = "ARGUMENT_BOOKING_ID"
    }
}
