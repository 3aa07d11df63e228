/*
 * Builds the login options shown to the user from the supported_login_methods string array. Each
 * entry is matched to an EnumLoginMethod, and a LoginMethod is then filled with a title, icon and
 * colors looked up by type. LoginMethod is Parcelable through hand-written writing and reading
 * that must keep the same field order. Empty or unrecognised entries resolve to EMAIL, so the list
 * can contain several EMAIL items.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import de.torralix.fleetbutler.R

class LoginMethodsHelper {

    data class LoginMethod(var type : EnumLoginMethod,
                           var title : String? = null,
                           var imageResource : Int? = null,
                           var backgroundColorHex : String? = null,
                           var textColorHex : String? = null
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Write order: type name, title, an int marker for imageResource (0 absent, 1 present),
         * the value only when present, then both colors. createFromParcel must read in exactly
         * this order, or every later field shifts.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type.name)
            dest.writeString(title)
            dest.writeInt(if (imageResource == null) 0 else  1)
            imageResource?.let { dest.writeInt(imageResource!!) }
            dest.writeString(backgroundColorHex)
            dest.writeString(textColorHex)
        }

        class Creator : Parcelable.Creator<LoginMethod> {
            override fun newArray(size: Int): Array<LoginMethod?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): LoginMethod {
                // Reads fields in writeToParcel order. The marker decides whether a second int is
                // read; for example, marker 1 followed by 42 restores imageResource 42, while
                // marker 0 leaves it null and reads nothing more.
                return LoginMethod(EnumLoginMethod.valueOf(source.readString() ?: ""),
                    source.readString(),
                    if (source.readInt() == 0) null else source.readInt(),
                    source.readString(),
                    source.readString())
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LoginMethod> = Creator()
        }
    }

    /**
     * text is the lowercase key expected in the resource array, and toString returns it instead of
     * the constant name.
     */
    enum class EnumLoginMethod(private val text: String) {
        EMAIL("email"),
        CARLOG("carlog"),
        LOGWIEN("logwien");

        override fun toString(): String {
            return text
        }

        companion object {
            /**
             * Matching uses the toString text, not the enum name. "carlog" gives CARLOG, while
             * "CARLOG", null, "" or any unknown value gives EMAIL.
             */
            fun getEnumByValue(value: String?): EnumLoginMethod {
                if (value == null || value.isEmpty()) {
                    return EMAIL
                } else {
                    for (loginMethod: EnumLoginMethod in values()) {
                        if (value == loginMethod.toString()) {
                            return loginMethod
                        }
                    }
                }
                return EMAIL
            }
        }
    }

    companion object {
        @JvmStatic
        fun getLoginMethods(context: Context?) : ArrayList<LoginMethod>? {
            if (context == null) {
                return null
            }

            val loginMethods = ArrayList<LoginMethod>()
            // The order of the resource array sets the order of the returned list. No
            // deduplication is done.
            val loginMethodStrings = arrayListOf(*context.resources.getStringArray(R.array.supported_login_methods))
            for (loginMethodString: String in loginMethodStrings) {
                val loginMethodEnum = EnumLoginMethod.getEnumByValue(loginMethodString)
                var loginMethod = LoginMethod(loginMethodEnum)
                // The title text comes from PrintHelper, which receives the context for resource
                // lookup.
                loginMethod.title = loginMethod(context, loginMethod.type)
                loginMethod.imageResource = loginMethodIcon(loginMethod.type)
                loginMethod.backgroundColorHex = loginMethodBackgroundColorHex(loginMethod.type)
                loginMethod.textColorHex = loginMethodTextColorHex(loginMethod.type)
                loginMethods.add(loginMethod)
            }
            return loginMethods
        }

        @JvmStatic
        private fun loginMethod(context: Context, loginMethod: EnumLoginMethod) : String {
            return PrintHelper.loginMethod(context, loginMethod)
        }

        @JvmStatic
        @DrawableRes
        private fun loginMethodIcon(loginMethod: EnumLoginMethod?) : Int? {
            // CARLOG and LOGWIEN share the locked icon, and only EMAIL has its own.
            return if (loginMethod == null) null else when (loginMethod) {
                EnumLoginMethod.EMAIL -> R.drawable.ic_email_24dp
                EnumLoginMethod.CARLOG -> R.drawable.ic_locked_state_white_24dp
                EnumLoginMethod.LOGWIEN -> R.drawable.ic_locked_state_white_24dp
            }
        }

        @JvmStatic
        private fun loginMethodBackgroundColorHex(loginMethod: EnumLoginMethod?) : String? {
            // CARLOG is the only type with a background different from the shared light value used
            // by EMAIL and LOGWIEN.
            return if (loginMethod == null) null else when (loginMethod) {
                EnumLoginMethod.EMAIL -> "#F9F9F9"
                EnumLoginMethod.CARLOG -> "#FF9933"
                EnumLoginMethod.LOGWIEN -> "#F9F9F9"
            }
        }

        @JvmStatic
        private fun loginMethodTextColorHex(loginMethod: EnumLoginMethod?) : String? {
            // All three types map to the same text color hex.
            return if (loginMethod == null) null else when (loginMethod) {
                EnumLoginMethod.EMAIL -> "#333333"
                EnumLoginMethod.CARLOG -> "#333333"
                EnumLoginMethod.LOGWIEN -> "#333333"
            }
        }
    }
}
