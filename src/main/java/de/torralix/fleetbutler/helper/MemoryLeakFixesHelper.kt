/*
 * Primes a platform cache at application start by calling a non-public UserManager method through
 * reflection.
 */
package de.torralix.fleetbutler.helper

import android.app.Application
import android.content.Context
import android.os.UserManager

class MemoryLeakFixesHelper {

    companion object {

        /**
         * UserManager.get(Context) caches the first context it is given; handing it the application
         * context first keeps it from holding on to an activity.
         */
        @JvmStatic
        fun fixUserManager(application: Application) {
            try {
                // The method is static, so invoke gets a null receiver; if it is missing or
                // refused on a platform version, the exception is swallowed and startup goes on.
                UserManager::class.java.getDeclaredMethod("get", Context::class.java).apply { isAccessible = true }
                    .invoke(null, application)
            } catch (ignored: Exception) {
            }
        }
    }
}
