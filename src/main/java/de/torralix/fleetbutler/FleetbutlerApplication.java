/*
 * Sets up the app process and tracks whether any activity is visible. onCreate initialises maps
 * rendering, notification channels and the backend client (with a user agent and device id), then
 * places lookup, error tracking and remote logging, and registers this class as its own
 * activity-lifecycle listener. The start and stop callbacks count started activities; the moves
 * from 0 to 1 and from 1 to 0 mark foreground and background, each writing a debug line to the
 * remote log.
 */
package de.torralix.fleetbutler;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.libraries.places.api.Places;

import dagger.hilt.android.HiltAndroidApp;

import de.torralix.fleetbutler.helper.ApiHelper;
import de.torralix.fleetbutler.helper.ErrorTrackingHelper;
import de.torralix.fleetbutler.helper.MemoryLeakFixesHelper;
import de.torralix.fleetbutler.helper.NotificationsHelper;
import de.torralix.fleetbutler.helper.RemoteLogHelper;
import de.torralix.fleetbutler_sdk.Api;

@HiltAndroidApp
public class FleetbutlerApplication extends Hilt_FleetbutlerApplication implements Application.ActivityLifecycleCallbacks {
    private int mActivityReferences = 0;

    static {
        // Runs once when the class loads, before any activity is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, null);
        registerActivityLifecycleCallbacks(this);
        MemoryLeakFixesHelper.fixUserManager(this);
        NotificationsHelper.createNotificationChannels(this);
        ApiHelper.loadCustomBackend(this);
        Api.getInstance().init(this, true, null, null);
        // The resulting shape is "Android <release>; v3.5.4; Build 995; <customer flavor>; <maker>
        // <model>".
        Api.getInstance().setUserAgent("Android " + Build.VERSION.RELEASE + "; v" + BuildConfig.VERSION_NAME + "; Build " + BuildConfig.VERSION_CODE + "; " + BuildConfig.FLAVOR_customer + "; " + Build.MANUFACTURER + " " + Build.MODEL);
        Api.getInstance().setDeviceFingerprint(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        Places.initialize(getApplicationContext(), getString(R.string.google_maps_key));
        ErrorTrackingHelper.init(this);
        RemoteLogHelper.init(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: opening a second activity calls its start before the first one's stop, so the
        // count goes 1, 2, 1 and no background event fires in between.
        if (mActivityReferences == 0) {
            appEnteredForeground();
        }
        mActivityReferences++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The check runs before the decrement, so it fires when the last started activity stops,
        // leaving the count at 0.
        if (mActivityReferences == 1) {
            appEnteredBackground();
        }
        mActivityReferences--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * True while at least one activity is between onStart and onStop.
     */
    public boolean isApplicationInForeground() {
        return mActivityReferences > 0;
    }

    private void appEnteredForeground() {
        log("\uD83D\uDCF1 User Agent: " + Api.getInstance().getUserAgent());
    }

    private void appEnteredBackground() {
        log("appEnteredBackground()");
    }

    private void log(String message) {
        // Tags each entry with this class's simple name and this instance's hash code.
        RemoteLogHelper.log(Log.DEBUG, message, getClass().getSimpleName(), hashCode());
    }
}
