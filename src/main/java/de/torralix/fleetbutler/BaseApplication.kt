/*
 * Initializes the phone-number library with the application context at process start, before
 * activities run.
 */
package de.torralix.fleetbutler

import androidx.multidex.MultiDexApplication

import com.google.i18n.phonenumbers.PhoneNumberUtil

open class BaseApplication: MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        PhoneNumberUtil.init(applicationContext)
    }
}
