/*
 * Shows a four-digit PIN screen that either creates a new PIN or checks an existing one, chosen by
 * the fragment arguments and by whether UserPinHelper still needs a PIN created. Key input goes to
 * a hidden EditText: a TextWatcher appends each accepted digit to mEnteredPin and fills the four
 * digit boxes in order, and a key listener undoes the last digit on backspace. In check mode the
 * fourth digit triggers verification; in create mode it enables the save button, and saving may
 * offer biometric enrollment before a success dialog moves the host activity on. Re-authentication
 * runs in UserReAuthenticationActivity through two result launchers whose result codes decide the
 * next step.
 */
package de.torralix.fleetbutler.fragments

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.IntroActivity
import de.torralix.fleetbutler.activities.UserPinActivity
import de.torralix.fleetbutler.activities.UserReAuthenticationActivity
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.BiometricHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.helper.KeyboardHelper
import de.torralix.fleetbutler.helper.OnBoardingHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.SoftKeyboardStateWatcher
import de.torralix.fleetbutler.helper.UserPinHelper
import java.util.concurrent.Executors

class IntroUserPinFragment: IntroGeneralFragment(), SoftKeyboardStateWatcher.SoftKeyboardStateListener{

    private var mSoftKeyboardStateWatcher: SoftKeyboardStateWatcher? = null
    /**
     * True when the fragment was opened to check an existing PIN; it only takes effect while
     * UserPinHelper reports that no PIN needs creating.
     */
    private var mIsPinEntryMode: Boolean = false
    private var mIsBiometricAllowancePinEntryMode: Boolean = false

    /**
     * Digits typed so far, kept in step with the filled digit boxes and capped at four by the
     * TextWatcher.
     */
    private var mEnteredPin: String? = ""
    /**
     * Invisible input that receives the keyboard; its text is cleared after each change, so the
     * visible boxes hold the state.
     */
    private var mPinEntryDummy: EditText? = null
    private var mPinFirstDigit: TextView? = null
    private var mPinSecondDigit: TextView? = null
    private var mPinThirdDigit: TextView? = null
    private var mPinFourthDigit: TextView? = null
    private var mPinParentLayout: View? = null
    private var mRemainingPinAttemptsText: TextView? = null
    private var mRemainingPinAttemptsInfoText: TextView? = null
    private var mForgotPinButton: View? = null

    private var mSaveButton: Button? = null
    private var mRootView: View? = null
    private var mImage: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view: View = inflater.inflate(R.layout.fragment_intro_user_pin, container, false)

        val bundle = arguments
        if (bundle != null) {
            // These literal keys must match the ones written in newInstance, and a missing key
            // reads as false, which selects create mode.
            mIsPinEntryMode = bundle.getBoolean("ARGUMENT_PIN_ENTRY_MODE")
            mIsBiometricAllowancePinEntryMode = bundle.getBoolean("ARGUMENT_PIN_ENTRY_FOR_BIOMETRIC_ALLOWANCE")
        }

        mRootView = view.findViewById(R.id.scroll_view)
        mImage = view.findViewById(R.id.image)

        mImage?.setImageResource(mImageDrawableId)
        view.findViewById<TextView>(R.id.title).text = mTitle
        view.findViewById<TextView>(R.id.info_text).text = mDescription

        mPinEntryDummy = view.findViewById(R.id.pin_entry_dummy)
        mPinEntryDummy?.setOnKeyListener(onKeyListener)
        mPinEntryDummy?.addTextChangedListener(tw)
        mPinParentLayout = view.findViewById(R.id.pin_layout)
        mPinFirstDigit = view.findViewById(R.id.pin_first_digit)
        mPinSecondDigit = view.findViewById(R.id.pin_second_digit)
        mPinThirdDigit = view.findViewById(R.id.pin_third_digit)
        mPinFourthDigit = view.findViewById(R.id.pin_fourth_digit)
        mRemainingPinAttemptsText = view?.findViewById(R.id.pin_attempts_title)
        mRemainingPinAttemptsInfoText = view?.findViewById(R.id.pin_attempts_info_text)
        mForgotPinButton = view.findViewById(R.id.forgot_pin_button)
        mForgotPinButton?.setOnClickListener{
            showAuthenticationDialog(forgotPinMode = true)
        }

        mSaveButton = view.findViewById(R.id.save_button)
        mSaveButton?.setOnClickListener {
            hideKeyboard()
            saveUserPin()
        }

        // The watcher is built once per view, but its listener is only attached between onResume
        // and onPause.
        mSoftKeyboardStateWatcher = SoftKeyboardStateWatcher(view)

        // updateUI runs after the argument flags are read, because they choose between the check
        // and create layouts.
        updateUI(view)

        // Too many incorrect attempts: force re-authentication
        if(UserPinHelper.shouldPreventUserFromEnteringMorePins(context)) {
            showAuthenticationDialog(forgotPinMode = true, true)
        }

        return view
    }

    /**
     * Check layout applies only when check mode was requested and a PIN already exists; otherwise
     * the create layout is shown, and pinResetMode only swaps its title for the reset wording.
     */
    private fun updateUI(view: View?, pinResetMode: Boolean = false){
        if(mIsPinEntryMode && !UserPinHelper.isPinCreationNeeded(context)){
            mRemainingPinAttemptsText?.visibility = View.VISIBLE
            updatePinAttemptsUI()
            view?.findViewById<TextView>(R.id.title)?.text = getString(R.string.enter_pin_title)
            view?.findViewById<TextView>(R.id.info_text)?.text = if (mIsBiometricAllowancePinEntryMode)
                getString(R.string.enter_pin_biometric_allowance_info_text) else
                getString(R.string.enter_pin_info_text)
            mSaveButton?.visibility = View.GONE
            mForgotPinButton?.visibility = View.VISIBLE
            mPinEntryDummy?.requestFocus()

        } else {
            mRemainingPinAttemptsText?.visibility = View.GONE

            view?.findViewById<TextView>(R.id.title)?.text = if (pinResetMode)
                getString(R.string.intro_screen_reset_pin_title_label) else
                getString(R.string.intro_screen_pin_title_label)
            view?.findViewById<TextView>(R.id.info_text)?.text = getString(R.string.intro_screen_pin_info_text)
            mSaveButton?.visibility = View.VISIBLE
            mForgotPinButton?.visibility = View.GONE

            // Records that the create-PIN screen was shown, in create mode only and only when a
            // context is attached.
            context?.let { OnBoardingHelper.setCreatePinViewShowed(it) }
        }
    }

    private fun updatePinAttemptsUI() {
        val remainingAttempts = UserPinHelper.getRemainingIncorrectPinAttempts(context)
        mRemainingPinAttemptsText?.text = PrintHelper.getRemainingIncorrectPinAttemptsString(context, remainingAttempts)
        // The extra warning is shown only when exactly one attempt remains; for example, 2
        // remaining hides it and 1 remaining shows it.
        mRemainingPinAttemptsInfoText?.visibility = if(remainingAttempts == 1) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        mSoftKeyboardStateWatcher?.setSoftKeyboardStateListener(this)
    }

    override fun onPause() {
        super.onPause()
        mSoftKeyboardStateWatcher?.removeSoftKeyboardStateListener()
    }

    /**
     * Both launchers are registered as property initializers because AndroidX requires
     * registration before the fragment is created. Here code 1 removes the saved PIN and switches
     * to the create layout, code 2 skips straight to the next step, and any other code leaves the
     * screen unchanged.
     */
    private val userReAuthenticationActivityForgotPinResultLauncher = this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            when(result.resultCode){
                1 -> showCreatePinMode()
                2 -> showNextSlide()
                else -> {}
            }
    }

    private val userReAuthenticationActivityAuthenticateUserResultLauncher = this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        when(result.resultCode){
            // Result code 1 repeats saveUserPin with the same entered digits, so a PIN typed
            // before re-authentication is saved without retyping.
            1 -> saveUserPin()
            else -> {}
        }
    }

    /**
     * The saved PIN is removed before updateUI so that isPinCreationNeeded is true and the create
     * layout with the reset title is chosen.
     */
    private fun showCreatePinMode() {
        context?.let {
            UserPinHelper.removeSavedUserPin(it)
            updateUI(view, true)
        }
    }

    override fun onSoftKeyboardOpened(heightDiff: Int) {
        mImage?.visibility = View.GONE
    }

    override fun onSoftKeyboardClosed() {
        mImage?.visibility = View.VISIBLE
    }

    /**
     * If the user is not eligible to create a PIN yet, re-authentication is started and its
     * success calls this method again; a failed save shows nothing. In check mode a successful
     * save also sets activity result 1.
     */
    fun saveUserPin(){
        mEnteredPin?.let{
            if(UserPinHelper.isEligibleToCreatePin(context)) {
                if (UserPinHelper.saveUserPin(context, it)) {
                    UserPinHelper.saveLastSuccessfulPinEntryTimestamp(context)
                    if (mIsPinEntryMode) activity?.setResult(1)
                    mImage?.setImageResource(R.drawable.img_lock_checkmark_3d_image)
                    // Without biometric hardware the flow ends in the plain success dialog;
                    // otherwise the biometric dialog decides which feedback follows.
                    if (BiometricHelper.isHardwareSupported(context)) {
                        showBiometricInfoDialog()
                    } else {
                        showSuccessFeedback()
                    }
                }
            } else {
                showAuthenticationDialog()
            }
        }
    }

    private fun showBiometricInfoDialog(){

        // Biometrics already allowed: enrollment is skipped and the biometric success message is
        // used.
        if(UserPinHelper.isBiometricAllowed(context)) {
            showSuccessFeedback(getString(R.string.biometric_success_dialog_message_text))
        } else {
            val isFingerprintAvailable = BiometricHelper.isFingerprintAvailable(context)
            context?.let {
                val builder = MaterialAlertDialogBuilder(it, R.style.WhiteLabelAlertDialog)
                builder.setTitle(R.string.biometric_info_dialog_title)

                if(isFingerprintAvailable) {
                    builder.setMessage(getString(R.string.biometric_info_dialog_permission_text))
                        .setPositiveButton(getString(R.string.biometric_info_dialog_allow_button)) { dialog, _ ->
                            showBiometricPrompt()
                            // dismiss does not fire the cancel listener, so after Allow the
                            // success feedback comes from the prompt callbacks, not from this
                            // dialog.
                            dialog.dismiss()
                        }.setNegativeButton(getString(R.string.common_cancel)){ dialog, _ ->
                            dialog.cancel()
                        }
                } else {
                    builder.setMessage(getString(R.string.biometric_info_dialog_settings_text))
                        .setPositiveButton(getString(R.string.common_ok)) { dialog, _ ->
                            dialog.cancel()
                        }
                }

                val dialog = builder.create()

                // Every other way out of the dialog calls cancel, including the cancel and OK
                // buttons and a back press, so all of them end in the plain success feedback.
                dialog.setOnCancelListener {
                    showSuccessFeedback()
                }

                dialog.show()
            }
        }
    }

    private fun showBiometricPrompt() {
        // Prompt callbacks run on this background executor, which is why UI work inside them is
        // posted with runOnUiThread.
        val myExecutor = Executors.newSingleThreadExecutor()
        val myBiometricPrompt = BiometricPrompt(activity as FragmentActivity, myExecutor, object: BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                context?.let {
                    // The biometric flag is set only when UserPinHelper allows it; otherwise
                    // re-authentication is started.
                    if(UserPinHelper.isEligibleToAllowBiometric(it)) {
                        UserPinHelper.setIsBiometricAllowed(it, true)
                        activity?.runOnUiThread {
                            showSuccessFeedback(getString(R.string.biometric_success_dialog_message_text))
                        }
                    } else {
                        showAuthenticationDialog()
                    }
                }
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)

                when (errorCode) {

                    // Pressing the prompt's cancel button is treated as declining biometrics and
                    // still ends in the success feedback; every other error code is passed to
                    // ErrorHelper.
                    BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                        activity?.runOnUiThread {
                            showSuccessFeedback()
                        }
                    }

                    else -> {
                        activity?.let {
                            ErrorHelper.onApiError(it, errString.toString(), true)
                        }
                    }
                }
            }
        })

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.biometric_scan_dialog_title))
            .setSubtitle("")
            .setDescription("")
            .setNegativeButtonText(getString(R.string.common_cancel))
            .build()

        // The current time in milliseconds gives each enrollment attempt its own key name.
        val keyName = System.currentTimeMillis().toString()
        val biometricHelper = BiometricHelper(keyName)
        val cryptObject = biometricHelper.getEncryptionCryptoObject()
        if(cryptObject != null) {
            // The key name is stored before authentication starts, and only when a crypto object
            // was created.
            BiometricHelper.saveLastUsedCipherKeyName(context, keyName)
            myBiometricPrompt.authenticate(promptInfo, cryptObject)
        } else {

            // No crypto object: the settings dialog is shown instead of the prompt, and closing it
            // still leads to the success feedback.
            context?.let {
                val builder = MaterialAlertDialogBuilder(it, R.style.WhiteLabelAlertDialog)
                builder.setTitle(R.string.biometric_info_dialog_title)
                builder.setMessage(getString(R.string.biometric_info_dialog_settings_text))
                    .setPositiveButton(getString(R.string.common_ok)) { dialog, _ ->
                        dialog.cancel()
                    }

                val dialog = builder.create()

                dialog.setOnCancelListener {
                    showSuccessFeedback()
                }
                dialog.show()
            }
        }
    }

    /**
     * The default argument is evaluated at call time, so callers that pass nothing get the PIN
     * success text; closing the dialog advances via showNextSlide.
     */
    private fun showSuccessFeedback(message: String = getString(R.string.feedback_pin_success_text)){
        AcknowledgementHelper.showSuccessDialog(activity, message) {
            showNextSlide()
        }
    }

    /**
     * Colors and enabled state change together, and nothing changes while no context is attached.
     */
    private fun setSaveButtonEnabled(activated: Boolean) {
        context?.let {
            mSaveButton?.setTextColor(ContextCompat.getColor(it, if (activated) R.color.colorTextDark else R.color.fiftyAlphaBlack))
            mSaveButton?.let { button -> ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(it, if(activated) R.color.colorPrimary else R.color.fiftyAlphaLightGray)) }
            mSaveButton?.isEnabled = activated
        }
    }

    private fun setPinDigitBackgroundActive(textView: TextView?, activated: Boolean) {
        context?.let {
            textView?.setBackgroundColor(ContextCompat.getColor(it, if(activated) R.color.seventyFiveAlphaWhite else R.color.fiftyAlphaWhite))
        }
    }

    private fun hideKeyboard(){
        mPinEntryDummy?.clearFocus()
        KeyboardHelper.hideKeyboard(context, mPinEntryDummy)
    }

    /**
     * forgotPinMode is passed under the pin-entry-mode extra key; either flag routes the result to
     * the forgot-PIN launcher, otherwise to the launcher that retries saving.
     */
    private fun showAuthenticationDialog(forgotPinMode: Boolean = false, tooManyAttemptsMode: Boolean = false){
        activity?.let {
            val intent = Intent(it, UserReAuthenticationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.putExtra("ARGUMENT_PIN_ENTRY_MODE", forgotPinMode)
            intent.putExtra("ARGUMENT_TOO_MANY_ATTEMPTS_MODE", tooManyAttemptsMode)
            if(forgotPinMode || tooManyAttemptsMode) {
                userReAuthenticationActivityForgotPinResultLauncher.launch(intent)
            } else {
                userReAuthenticationActivityAuthenticateUserResultLauncher.launch(intent)
            }
            it.overridePendingTransitionOpen(android.R.anim.fade_in, R.anim.hold)
        }
    }

    private val tw = object : TextWatcher {
        override fun beforeTextChanged(c: CharSequence?, start: Int, count: Int, after: Int) {
            // c is the field's content before the change, so a digit reaches this code when
            // onTextChanged clears the field; input rejected by isValidNumberKey is ignored.
            if(!KeyboardHelper.isValidNumberKey(c.toString())) {
                return
            }

            var digit = c.toString()
            // A null PIN counts as length 4, so nothing is appended; for example, after "123" a
            // typed 4 gives "1234", and a fifth digit is not appended.
            if((mEnteredPin?.length ?: 4) < 4){
                mEnteredPin += digit
            }

            // In check mode the boxes show a dot instead of the digit, while mEnteredPin still
            // keeps the real digit.
            if(mIsPinEntryMode && !UserPinHelper.isPinCreationNeeded(context)){
                digit = "●"
            }

            when {
                // Boxes fill left to right by taking the first empty one; when all four are full
                // no branch matches and the box contents stay unchanged.
                TextUtils.isEmpty(mPinFirstDigit?.text) -> {
                    enterDigit(mPinFirstDigit, digit)
                }

                TextUtils.isEmpty(mPinSecondDigit?.text) -> {
                    enterDigit(mPinSecondDigit, digit)
                }

                TextUtils.isEmpty(mPinThirdDigit?.text) -> {
                    enterDigit(mPinThirdDigit, digit)
                }

                TextUtils.isEmpty(mPinFourthDigit?.text) -> {
                    enterDigit(mPinFourthDigit, digit)

                    if(mIsPinEntryMode && !UserPinHelper.isPinCreationNeeded(context)) {

                        mEnteredPin?.let {
                            // A correct PIN stores the timestamp, sets result 1 and advances; a
                            // wrong one clears the input, counts the failure, starts
                            // re-authentication once the limit is reached, and refreshes the
                            // remaining-attempts text.
                            if(UserPinHelper.checkEnteredPin(context, it)) {
                                UserPinHelper.saveLastSuccessfulPinEntryTimestamp(context)
                                activity?.setResult(1)
                                showNextSlide()
                                hideKeyboard()
                            } else {
                                shakeAndClear()
                                UserPinHelper.increaseNumberOfIncorrectPinAttempts(context)
                                if (UserPinHelper.shouldPreventUserFromEnteringMorePins(context)) {
                                    showAuthenticationDialog(forgotPinMode = true, true)
                                }
                                updatePinAttemptsUI()
                            }
                        }

                    } else {
                        // Create mode: the fourth digit enables saving and closes the keyboard,
                        // but the PIN is stored only when the save button is pressed.
                        setSaveButtonEnabled(true)
                        hideKeyboard()
                    }
                }
            }
        }
        override fun afterTextChanged(c: Editable?) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // Keep the hidden input empty so every key press is handled as a single digit
            mPinEntryDummy?.text?.clear()
        }
    }

    /**
     * Only key-down events are handled, and only backspace is consumed by returning true; other
     * keys fall through so they still reach the text watcher.
     */
    private val onKeyListener = View.OnKeyListener { _, keyCode, event ->
        if (event?.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Backspace removes the last entered digit
                mEnteredPin = mEnteredPin?.dropLast(1)

                // Clears the rightmost filled box; clearing the fourth box also disables saving,
                // since the PIN is then shorter than four digits.
                when {
                    mPinFourthDigit?.text != null && mPinFourthDigit?.text != "" -> {
                        clearDigit(mPinFourthDigit)
                        setSaveButtonEnabled(false)
                    }

                    mPinThirdDigit?.text != null && mPinThirdDigit?.text != "" -> {
                        clearDigit(mPinThirdDigit)
                    }

                    mPinSecondDigit?.text != null && mPinSecondDigit?.text != "" -> {
                        clearDigit(mPinSecondDigit)
                    }

                    mPinFirstDigit?.text != null && mPinFirstDigit?.text != "" -> {
                        clearDigit(mPinFirstDigit)
                        // Resetting to empty when the first box is cleared keeps mEnteredPin in
                        // step with the boxes even if it held extra characters.
                        mEnteredPin = ""
                    }
                }
                return@OnKeyListener true
            }
        }
        false
    }

    private fun enterDigit(textView: TextView?, enteredNumber: String) {
        textView?.text = enteredNumber
        setPinDigitBackgroundActive(textView, true)
    }

    private fun clearDigit(textView: TextView?) {
        textView?.text = ""
        setPinDigitBackgroundActive(textView, false)
    }

    /**
     * Without an attached context nothing happens, including the reset of mEnteredPin and the
     * boxes.
     */
    private fun shakeAndClear() {
        context?.let {
            mPinParentLayout?.startAnimation(AnimationUtils.loadAnimation(it, R.anim.shake_error))
            mEnteredPin = ""
            clearDigit(mPinFirstDigit)
            clearDigit(mPinSecondDigit)
            clearDigit(mPinThirdDigit)
            clearDigit(mPinFourthDigit)
        }
    }

    private fun showNextSlide() {
        activity?.let {
            // A finishing host is left alone; an IntroActivity moves to its next page, a
            // UserPinActivity is finished, and any other host gets no change.
            if(it.isFinishing) return
            when(it) {
                is IntroActivity -> {
                    it.goToNextPage()
                }
                is UserPinActivity -> {
                    it.finishActivity()
                }
            }
        }
    }

    companion object{
        @JvmStatic
        fun newInstance(
            backgroundColor: Int,
            buttonColor: Int,
            imageDrawableId: Int,
            title: String,
            description: String,
            isPinEntryMode: Boolean,
            isBiometricAllowancePinEntryMode: Boolean):

                IntroUserPinFragment{

            val args = Bundle()
            args.putInt(ARGUMENT_BACKGROUND_COLOR, backgroundColor)
            args.putInt(ARGUMENT_BUTTON_COLOR, buttonColor)
            args.putInt(ARGUMENT_IMAGE_DRAWABLE_ID, imageDrawableId)
            args.putString(ARGUMENT_TITLE, title)
            args.putString(ARGUMENT_DESCRIPTION, description)
            // These two literal keys must match the ones onCreateView reads; the other keys are
            // constants used by the base fragment.
            args.putBoolean("ARGUMENT_PIN_ENTRY_MODE", isPinEntryMode)
            args.putBoolean("ARGUMENT_PIN_ENTRY_FOR_BIOMETRIC_ALLOWANCE", isBiometricAllowancePinEntryMode)

            val fragment = IntroUserPinFragment()
            fragment.arguments = args

            return fragment
        }
    }

}
