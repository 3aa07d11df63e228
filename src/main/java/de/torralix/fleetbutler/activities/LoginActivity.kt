/*
 * Signs in with email and password and can send password reset mail. Both fields are checked
 * locally first, and getValidEmail also checks the address in the reset dialog. After a sign-in
 * the authentication time is saved, the device is registered for push, and the task is cleared and
 * restarted at RoutingActivity. RoutingActivity can open this screen with
 * ARGUMENT_PASSWORD_RESET_REQUESTED so the reset dialog shows at once.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.KeyboardHelper
import de.torralix.fleetbutler.helper.PushHelper
import de.torralix.fleetbutler.helper.UserPinHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.EmptyHash
import de.torralix.fleetbutler_sdk.models.SignInResponse
import de.torralix.fleetbutler_sdk.models.ValidationError
import org.json.JSONObject

/**
 * Email and password sign-in. A successful sign-in starts the app again at RoutingActivity, which
 * picks the dashboard of the team the sign-in selected. Also asks for the password reset mail.
 */
class LoginActivity : ModalActivity() {

    private var mEmailInput: EditText? = null
    private var mPasswordInput: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        mEmailInput = findViewById(R.id.email_input)
        mPasswordInput = findViewById(R.id.password_input)
        findViewById<View>(R.id.login_button).setOnClickListener { signIn() }
        findViewById<View>(R.id.forgot_password_button).setOnClickListener { showPasswordResetDialog() }

        // The close button stays hidden unless the starter asks for it; RoutingActivity sets this
        // extra together with the reset request.
        if (intent.getBooleanExtra("ARGUMENT_SHOULD_SHOW_CLOSE", false)) {
            findViewById<View>(R.id.close_button).apply {
                visibility = View.VISIBLE
                setOnClickListener { overridePendingTransitionAndFinish() }
            }
        }

        // Set by a sign-out that was asked for to reset the password.
        if (savedInstanceState == null && intent.getBooleanExtra(RoutingActivity.ARGUMENT_PASSWORD_RESET_REQUESTED, false)) {
            // Guarded by savedInstanceState so a recreated screen doesn't open the dialog a second
            // time.
            showPasswordResetDialog()
        }
    }

    private fun signIn() {
        // Each guard returns after the offending field shows its error and takes focus, so no
        // request goes out.
        val email = getValidEmail(mEmailInput) ?: return
        val passwordInput = mPasswordInput ?: return
        val password = passwordInput.text.toString()
        // The password is sent untrimmed; only an empty one is refused.
        if (password.isEmpty()) {
            passwordInput.error = getString(R.string.login_error_empty_password)
            passwordInput.requestFocus()
            return
        }
        KeyboardHelper.hideKeyboard(this, passwordInput)
        showGlobalProgress()
        Api.getInstance().signIn(this, Api.ParamsForSignInBuilder().setEmail(email).setPassword(password),
            object : BasicCallback<SignInResponse>(this) {
                override fun success(t: SignInResponse) {
                    super.success(t)
                    // Saves the time of this successful authentication for UserPinHelper.
                    UserPinHelper.saveLastSuccessfulUserAuthenticationTimestamp(this@LoginActivity)
                    PushHelper.registerDevice(this@LoginActivity)
                    val intent = Intent(this@LoginActivity, RoutingActivity::class.java)
                    // NEW_TASK with CLEAR_TASK removes every screen of the former session, so
                    // RoutingActivity becomes the root of a fresh task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()
                }

                // Wrong credentials are told with the server's message, as the other screens tell
                // it, not as an expired session.
                override fun failure(error: Callback.Error, json: JSONObject?) {
                    // The error body is read as a ValidationError. When none comes out, or
                    // handleValidationError returns false, fallbackError reports the error in the
                    // general way.
                    val validationError = json?.let { ValidationError.fromJSON(it.toString()) }
                    if (validationError == null || !handleValidationError(validationError)) fallbackError(error, json)
                }

                override fun finished() {
                    super.finished()
                    dismissGlobalProgress()
                }
            })
    }

    /**
     * @return the trimmed address, or null after the field tells why it can't be used
     */
    private fun getValidEmail(field: EditText?): String? {
        val email = field?.text?.toString()?.trim().orEmpty()
        val error = when {
            email.isEmpty() -> R.string.login_error_empty_email
            // Patterns.EMAIL_ADDRESS is the platform's address pattern; a match here doesn't prove
            // the address exists.
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> R.string.login_error_invalid_email
            else -> return email
        }
        field?.error = getString(error)
        field?.requestFocus()
        return null
    }

    private fun showPasswordResetDialog() {
        val emailInput = EditText(this)
        emailInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        // Prefilled with whatever is typed in the login form.
        emailInput.setText(mEmailInput?.text)
        val dialog = MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
            .setTitle(R.string.forgot_password_dialog_title)
            .setMessage(R.string.forgot_password_dialog_info_text)
            .setView(emailInput)
            .setPositiveButton(R.string.forgot_password_dialog_reset_password_button, null)
            .setNegativeButton(R.string.common_cancel, null)
            .show()
        // Set after show, so an unusable address keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // An unusable address puts its error on the dialog's own field and leaves the dialog
            // open.
            val email = getValidEmail(emailInput) ?: return@setOnClickListener
            dialog.dismiss()
            // The dialog is closed before the request, so the global progress shows over the login
            // screen.
            sendResetPasswordInstructions(email)
        }
    }

    private fun sendResetPasswordInstructions(email: String) {
        showGlobalProgress()
        Api.getInstance().sendResetPasswordInstructions(this,
            Api.ParamsForSendResetPasswordInstructionsBuilder().setEmail(email),
            object : BasicCallback<EmptyHash>(this) {
                override fun success(t: EmptyHash) {
                    super.success(t)
                    // Only success is handled here; failures go to BasicCallback, since failure
                    // isn't overridden.
                    AcknowledgementHelper.showAcknowledgement(this@LoginActivity,
                        getString(R.string.login_reset_password_sent_text), null, AcknowledgementHelper.EnumAlertContext.SUCCESS)
                }

                override fun finished() {
                    super.finished()
                    dismissGlobalProgress()
                }
            })
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "login")
    }
}
