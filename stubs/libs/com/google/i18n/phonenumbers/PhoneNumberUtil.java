// Stand-in for libphonenumber (Android flavour): init(Context) keeps the application context the metadata is read through.
// The app calls nothing else on it.
package com.google.i18n.phonenumbers;

import android.content.Context;

public final class PhoneNumberUtil {
    private static Context context;

    private PhoneNumberUtil() {}

    public static synchronized void init(Context appContext) { context = appContext.getApplicationContext(); }
}
