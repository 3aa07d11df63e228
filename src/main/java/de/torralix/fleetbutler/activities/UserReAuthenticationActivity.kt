/*
 * Shows a dialog-style screen that asks the signed-in user to re-enter their password, in one of
 * three variants picked from two boolean intent extras: plain re-authentication, forgot-PIN, or
 * too-many-attempts. onCreate picks the title and info text from those flags and wires the
 * buttons. The confirm button starts an asynchronous sign-in through Api, and
 * AuthenticateUserCallback handles the outcome. The forgot-password button opens a confirmation
 * dialog that clears the stored PIN preferences and signs the user out. In too-many-attempts mode,
 * the screen cannot be dismissed by an outside touch, and both cancel and back report
 * RESULT_FAILURE rather than a plain cancel.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.AccountHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.UserPinHelper
import de.torralix.fleetbutler.helper.spanWith
import de.torralix.fleetbutler_sdk.Api

class UserReAuthenticationActivity : DialogBluetoothConnectionAwareActivity() {
    /**
     * Stays null until onCreate finds the input field, so authenticateUser returns early if it
     * runs before then.
     */
    private var mPasswordEditText: EditText? = null
    private var mIsForgotPinMode = false
    private var mIsTooManyAttemptsMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_authentication)
        setDialogActivityWidth()

        mIsForgotPinMode = intent.getBooleanExtra(ARGUMENT_FORGOT_PIN_MODE, false)
        mIsTooManyAttemptsMode = intent.getBooleanExtra(ARGUMENT_TOO_MANY_ATTEMPTS_MODE, false)
        // In too-many-attempts mode an outside touch does nothing, so the only exits are cancel,
        // back, the forgot-password flow or a successful sign-in.
        setFinishOnTouchOutside(!mIsTooManyAttemptsMode)

        val title = findViewById<TextView>(R.id.title)
        title.text = getString(
            if (mIsForgotPinMode) R.string.forgot_pin_title
            else R.string.reauthenticate_user_title
        )

        // When this is null, no info text is set and the layout's own text stays visible.
        val safeUserEmailAddressText = PrintHelper.getSafeUserEmailAddressText()
        if (safeUserEmailAddressText != null) {
            val infoTextString = getString(
                if (mIsForgotPinMode) R.string.forgot_pin_info_text
                else R.string.reauthenticate_user_info_text,
                safeUserEmailAddressText
            )

            // The too-many-attempts text takes priority over both other variants, even when
            // forgot-PIN mode is also set, in which case infoTextString goes unused.
            val infoTextStringToSet =
                if (mIsTooManyAttemptsMode)
                    getString(R.string.forgot_pin_many_attempts_info_text, safeUserEmailAddressText)
                else
                    infoTextString

            val infoTextSpannable = SpannableString(infoTextStringToSet)

            // Applies a bold style to the email address inside the info text, so the address
            // stands out in whichever variant was chosen.
            infoTextSpannable.spanWith(safeUserEmailAddressText) {
                this.what = StyleSpan(Typeface.BOLD)
                this.flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            }

            val infoText = findViewById<TextView>(R.id.info_text)
            infoText.text = infoTextSpannable
        }

        mPasswordEditText = findViewById(R.id.input_field)
        val reAuthenticateButton = findViewById<View>(R.id.authenticate_button)
        reAuthenticateButton.setOnClickListener { authenticateUser() }
        val cancelButton = findViewById<View>(R.id.cancel_button)

        cancelButton.setOnClickListener {
            // The caller can tell these apart: RESULT_FAILURE (2) means the user gave up after too
            // many attempts, and RESULT_CANCELED (0) means an ordinary dismissal.
            if ( mIsTooManyAttemptsMode ) {
                setResultAndFinish(RESULT_FAILURE)
            } else {
                setResultAndFinish(Activity.RESULT_CANCELED)
            }
        }
        val forgotPasswordButton = findViewById<View>(R.id.forgot_password_button)
        forgotPasswordButton.setOnClickListener { handleForgotPassword() }
    }

    private fun authenticateUser() {
        val currentUser = Api.getInstance().currentUser
        // With no signed-in user there is no email to authenticate, so the tap is ignored and no
        // progress indicator appears.
        if (currentUser == null) return
        val passwordEditText = mPasswordEditText
        if (passwordEditText == null) return
        showGlobalProgress()
        // Read before the sign-in call and passed to the callback together with this activity.
        val selectedTeam = Api.getInstance().selectedTeam
        Api.getInstance().signIn(
            this,
            Api.ParamsForSignInBuilder()
                .setEmail(currentUser.email)
                .setPassword(passwordEditText.text.toString()),
            AuthenticateUserCallback(this, selectedTeam)
        )
    }

    private fun handleForgotPassword() {
        MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
            .setTitle(R.string.forgot_password_dialog_title)
            .setMessage(getString(R.string.forgot_password_dialog_info_text))
            .setPositiveButton(getString(R.string.forgot_password_dialog_reset_password_button)) { _, _ ->
                UserPinHelper.clearUserPinPreferences(this)
                // Runs after the PIN preferences are cleared, so no stored PIN remains once the
                // sign-out begins.
                AccountHelper.signOut(this, true)
            }
            .setNegativeButton(getString(R.string.common_cancel)) { dialog: DialogInterface, _: Int -> dialog.cancel() }
            .show()
    }

    override fun onBackPressed() {
        if (mIsTooManyAttemptsMode) {
            setResultAndFinish(RESULT_FAILURE)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Sets the result before finish() so the caller receives it. Also plays the exit transition.
     */
    fun setResultAndFinish(resultCode: Int) {
        setResult(resultCode)
        finish()
        overridePendingTransitionExit()
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "user_reauthentication")
    }

    companion object {
        /**
         * The key's string value differs from the constant's name, so callers must pass the
         * constant, not a literal.
         */
        const val ARGUMENT_FORGOT_PIN_MODE = "ARGUMENT_PIN_ENTRY_MODE"
        const val ARGUMENT_TOO_MANY_ATTEMPTS_MODE = "ARGUMENT_TOO_MANY_ATTEMPTS_MODE"
        /**
         * Value 1 is distinct from RESULT_CANCELED (0) and RESULT_OK (-1), so callers can tell all
         * three apart.
         */
        const val RESULT_SUCCESS = 1
        const val RESULT_FAILURE = 2
    }
}
