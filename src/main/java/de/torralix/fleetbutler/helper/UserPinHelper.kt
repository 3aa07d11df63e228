package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler_sdk.Api
import java.security.MessageDigest
import java.util.Date

class UserPinHelper {

    companion object {

        /**
         * After this many wrong entries shouldPreventUserFromEnteringMorePins returns true until
         * the counter is reset by a successful authentication or PIN entry.
         */
        private const val ALLOWED_INCORRECT_PIN_ATTEMPTS: Int = 5
        private const val PIN_INVALIDATION_MINUTES: Int = 15
        private const val AUTHENTICATION_INVALIDATION_MINUTES: Int = 15

        /**
         * One preferences file holds the PIN hashes, biometric flags, attempt counter and
         * timestamps; the counter and timestamps are not keyed per user.
         */
        private const val PREFERENCES_USER_PIN: String = "PREFERENCES_USER_PIN"
        private const val INCORRECT_PIN_ATTEMPTS: String = "INCORRECT_PIN_ATTEMPTS"
        private const val LAST_AUTHENTICATED_TIME: String = "LAST_AUTHENTICATED_TIME"
        private const val LAST_SUCCESSFUL_PIN_TIME: String = "LAST_SUCCESSFUL_PIN_TIME"

        @JvmStatic
        fun saveUserPin(context: Context?, enteredPin: String): Boolean {
            if (context == null) return false

            // The key includes the current user id, so without a signed-in user nothing is stored
            // and false is returned.
            val userPinKey = generateUserPinKey()
            if (userPinKey != null) {
                val preferences =
                    context.getSharedPreferences(PREFERENCES_USER_PIN, Context.MODE_PRIVATE)
                val editor = preferences.edit()
                editor.putString(userPinKey, hashString(enteredPin))
                editor.apply()
                // PIN was saved successfully
                return true
            }
            return false
        }

        @JvmStatic
        fun hashString(string: String): String {
            // The PIN is salted with a fixed suffix before SHA-256; changing the suffix makes
            // every stored hash stop matching.
            val bytes = "${string}YOUR_PIN_HASH_SALT".toByteArray()
            val md = MessageDigest.getInstance("SHA-256")
            val digest = md.digest(bytes)
            // Each byte becomes two lowercase hex digits, giving a 64-character string.
            return digest.fold("", { str, it -> str + "%02x".format(it) })
        }

        /**
         * Checks the entered PIN against the saved PIN hash
         *
         * @param context The context used to access the SharedPreferences
         * @param enteredPin the PIN that should be checked
         * @return True if given PIN matches the previously saved PIN, false if not
         */
        @JvmStatic
        fun checkEnteredPin(context: Context?, enteredPin: String): Boolean {
            val savedUserPin = getSavedUserPin(context)
            if (savedUserPin != null) {
                // MessageDigest.isEqual compares in time independent of where the bytes differ.
                return MessageDigest.isEqual(
                    savedUserPin.toByteArray(),
                    hashString(enteredPin).toByteArray()
                )
            }
            return false
        }

        @JvmStatic
        fun clearUserPinPreferences(context: Context?) {
            // Clears every entry in the file, including other users' PINs and the shared counter
            // and timestamps.
            context?.getSharedPreferences(PREFERENCES_USER_PIN, Context.MODE_PRIVATE)
                ?.edit()
                ?.clear()
                ?.apply()
        }

        /**
         * Removes the user PIN that was saved for the current user
         */
        @JvmStatic
        fun removeSavedUserPin(context: Context?) {
            if (context == null) return

            val preferences =
                context.getSharedPreferences(PREFERENCES_USER_PIN, Context.MODE_PRIVATE)
            val editor = preferences.edit()
            // With no current user the key is null; biometric access is then switched off for the
            // current user, if any.
            editor.remove(generateUserPinKey())
            editor.apply()
            // PIN and biometric where deleted successfully
            setIsBiometricAllowed(context, false)
        }

        /**
         * Verifies if PIN is not saved for the current user
         */
        @JvmStatic
        fun isPinCreationNeeded(context: Context?): Boolean {
            if (context == null) return false

            if (TeamHelper.featureEnablePinSecurity()) {
                val savedUserPin = getSavedUserPin(context)
                return savedUserPin.isNullOrEmpty()
            }
            return false
        }

        /**
         * Verifies if PIN is not saved for the current user or if PIN entry is needed based on
         * recent authentication or entered PIN
         */
        @JvmStatic
        fun isPinEntryNeeded(context: Context?): Boolean {
            // A missing PIN always forces entry; otherwise a recent login or correct PIN within
            // the window skips it.
            if (isPinCreationNeeded(context)) return true
            if (TeamHelper.featureEnablePinSecurity()) {
                if (isRecentlyAuthenticated(context)) return false
                if (isRecentlyEnteredCorrectPin(context)) return false
                return true
            }
            return false
        }

        /**
         * Checks if user is eligible to save a PIN and biometric preferences without reentering PIN.
         */
        @JvmStatic
        fun isEligibleToCreatePin(context: Context?): Boolean {
            return isRecentlyAuthenticated(context)
        }

        /**
         * Checks if user is eligible to save a PIN and biometric preferences without reentering PIN.
         */
        @JvmStatic
        fun isEligibleToAllowBiometric(context: Context?): Boolean {
            return (isRecentlyAuthenticated(context) || isRecentlyEnteredCorrectPin(context))
        }

        /**
         * Verifies if biometric hardware is supported and a PIN is saved for the current user
         */
        @JvmStatic
        fun shouldShowPinBiometricCheckMark(context: Context?): Boolean {
            if (context == null) return false

            if (BiometricHelper.isHardwareSupported(context)) {
                if (TeamHelper.featureEnablePinSecurity()) {
                    val savedUserPin = getSavedUserPin(context)
                    return !savedUserPin.isNullOrEmpty()
                }
            }
            return false
        }


        /**
         * Saves the timestamp if user authenticated successfully and resets incorrect PIN attempts.
         */
        @JvmStatic
        fun saveLastSuccessfulUserAuthenticationTimestamp(context: Context?) {
            saveTimeStamp(context, LAST_AUTHENTICATED_TIME)
            resetNumberOfIncorrectPinAttempts(context)
        }

        /**
         * Saves the timestamp if user entered PIN successfully and resets incorrect PIN attempts
         */
        @JvmStatic
        fun saveLastSuccessfulPinEntryTimestamp(context: Context?) {
            saveTimeStamp(context, LAST_SUCCESSFUL_PIN_TIME)
            resetNumberOfIncorrectPinAttempts(context)
        }

        /**
         * Increases the number of incorrect PIN attempts to prevent unlimited guessing
         */
        @JvmStatic
        fun increaseNumberOfIncorrectPinAttempts(context: Context?) {
            // Without a context nothing is read or written.
            val incorrectAttempts = getNumberOfIncorrectPinAttempts(context) ?: return
            if (context != null) {
                val preferences =
                    context.getSharedPreferences(PREFERENCES_USER_PIN, Context.MODE_PRIVATE)
                val editor = preferences.edit()
                editor.putInt(INCORRECT_PIN_ATTEMPTS, incorrectAttempts + 1)
                editor.apply()
            }
        }

        /**
         * Resets the number of incorrect PIN attempts.
         */
        @JvmStatic
        fun resetNumberOfIncorrectPinAttempts(context: Context?) {
            context?.getSharedPreferences(PREFERENCES_USER_PIN, Context.MODE_PRIVATE)?.let {
                it.edit().remove(INCORRECT_PIN_ATTEMPTS).apply()
            }
        }

        /**
         * Verifies if number of incorrect PIN attempts exceeds allowed attempts.
         */
        @JvmStatic
        fun shouldPreventUserFromEnteringMorePins(context: Context?): Boolean {
            val incorrectAttempts = getNumberOfIncorrectPinAttempts(context)
            return (incorrectAttempts != null && incorrectAttempts >= ALLOWED_INCORRECT_PIN_ATTEMPTS)
        }

        /**
         * Calculates how many attempts for entering a PIN are left
         */
        @JvmStatic
        fun getRemainingIncorrectPinAttempts(context: Context?): Int {
            val incorrectAttempts = getNumberOfIncorrectPinAttempts(context)
            // Can go negative if more wrong attempts are recorded than allowed.
            return if (incorrectAttempts != null) (ALLOWED_INCORRECT_PIN_ATTEMPTS - incorrectAttempts) else ALLOWED_INCORRECT_PIN_ATTEMPTS
        }

        @JvmStatic
        fun setIsBiometricAllowed(context: Context?, isBiometricAllowed: Boolean) {
            if (context == null) return

            val userBiometricKey = generateUserBiometricKey()
            if (userBiometricKey != null) {
                val preferences =
                    context.getSharedPreferences(PREFERENCES_USER_PIN, Context.MODE_PRIVATE)
                val editor = preferences.edit()
                editor.putBoolean(userBiometricKey, isBiometricAllowed)
                editor.apply()
            }
        }

        // ################## HELPER FUNCTIONS #################### //

        @JvmStatic
        fun isBiometricAllowed(context: Context?): Boolean {
            if (context == null) return false

            val userBiometricKey = generateUserBiometricKey()
            if (userBiometricKey != null) {
                val preferences =
                    context.getSharedPreferences(PREFERENCES_USER_PIN, Context.MODE_PRIVATE)
                return preferences.getBoolean(userBiometricKey, false)
            }
            return false
        }

        private fun generateUserPinKey(): String? {
            val user = Api.getInstance().getCurrentUser()
            user?.id?.let {
                return "user_pin_$it"
            }
            return null
        }

        private fun generateUserBiometricKey(): String? {
            val user = Api.getInstance().getCurrentUser()
            user?.id?.let {
                return "biometric_allowed_$it"
            }
            return null
        }

        private fun getNumberOfIncorrectPinAttempts(context: Context?): Int? {
            context?.getSharedPreferences(PREFERENCES_USER_PIN, Context.MODE_PRIVATE)?.let {
                return it.getInt(INCORRECT_PIN_ATTEMPTS, 0)
            }
            return null
        }

        /**
         * Verifies if user authenticated recently
         */
        private fun isRecentlyAuthenticated(context: Context?): Boolean {
            // A missing or future timestamp counts as not recent.
            val timestamp: Long = getLastUserAuthenticationTimestamp(context) ?: return false
            val currentTime = Date().time
            // Authentication stays valid while fewer than 15 minutes have passed.
            return CalendarHelper.getDifferenceInMinutes(
                timestamp,
                currentTime
            ) < AUTHENTICATION_INVALIDATION_MINUTES
        }

        /**
         * Verifies if PIN was entered correctly recently
         */
        private fun isRecentlyEnteredCorrectPin(context: Context?): Boolean {
            val timestamp = getLastSuccessfulPinEntryTimestamp(context) ?: return false
            val currentTime = Date().time
            return CalendarHelper.getDifferenceInMinutes(
                timestamp,
                currentTime
            ) < PIN_INVALIDATION_MINUTES
        }

        /**
         * Loads the saved PIN hash from shared preferences
         *
         * @param context The context used to access the SharedPreferences
         * @return The loaded PIN hash or null if no PIN was found in preferences
         */
        private fun getSavedUserPin(context: Context?): String? {
            return context?.getSharedPreferences(PREFERENCES_USER_PIN, Context.MODE_PRIVATE)
                ?.getString(generateUserPinKey(), null)
        }

        private fun saveTimeStamp(context: Context?, key: String) {
            if (context != null) {
                val preferences =
                    context.getSharedPreferences(PREFERENCES_USER_PIN, Context.MODE_PRIVATE)
                val editor = preferences.edit()
                editor.putLong(key, Date().time)
                editor.apply()
            }
        }

        private fun getLastUserAuthenticationTimestamp(context: Context?): Long? {
            return getSavedTimeStamp(context, LAST_AUTHENTICATED_TIME)
        }

        private fun getLastSuccessfulPinEntryTimestamp(context: Context?): Long? {
            return getSavedTimeStamp(context, LAST_SUCCESSFUL_PIN_TIME)
        }

        /**
         * A stored time later than now, such as after a clock change, is treated as absent; a
         * never-saved key reads as 0, which is far in the past.
         */
        private fun getSavedTimeStamp(context: Context?, key: String): Long? {
            if (context != null) {
                val timestamp = context.getSharedPreferences(
                    PREFERENCES_USER_PIN,
                    Context.MODE_PRIVATE
                ).getLong(key, 0)
                val currentTime = Date().time
                if (timestamp > currentTime) return null
                else return timestamp;
            }
            return null
        }
    }

}
