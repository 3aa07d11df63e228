/*
 * Looks up an installed package's version through the package manager and returns null instead of
 * throwing when the package is absent.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat

object ContextDataHelper {
    /** The version code of the installed Google Play services, null when they are missing. */
    @JvmStatic
    fun getDevicePlayServicesVersion(context: Context): Long? = try {
        // PackageInfoCompat gives the full long version code on every API level, where the old
        // versionCode field is int only.
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo("com.google.android.gms", 0))
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
