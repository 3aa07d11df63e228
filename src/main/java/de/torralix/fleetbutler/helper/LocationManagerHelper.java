/*
 * Gathers location utilities for activities: permission and provider checks with the screens that
 * resolve them, one-shot fused location requests with an optional timeout, last-known lookups,
 * conversions between Android and SDK location models, bounding boxes, and the Places autocomplete
 * picker. isLocationReady chains the permission check before the provider check and launches the
 * matching UI for the first one missing. requestSingleUpdate returns a cached fix synchronously
 * and delivers a fresh one later through LocationCallback.
 */
package de.torralix.fleetbutler.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.maps.android.SphericalUtil;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.LocationPermissionActivity;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class LocationManagerHelper {

    @Nullable
    public static Intent getPermissionSettingsIntent(Activity callingActivity) {

        if (callingActivity == null) {
            return null;
        }

        Intent systemSettingsIntenet = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        final Uri applicationDetailsUri = Uri.fromParts("package", callingActivity.getPackageName(), null);
        systemSettingsIntenet.setData(applicationDetailsUri);

        return systemSettingsIntenet;
    }

    @Nullable
    public static Location requestSingleUpdate(Context context, LocationCallback locationCallback) {
        return requestSingleUpdate(context, locationCallback, 0L);
    }

    @Nullable
    public static Location requestSingleUpdate(Context context, LocationCallback locationCallback, long timeoutMillis) {

        if (context == null) {
            locationCallback.onReadLocationFailed();
            return null;
        }

        // Only the application context is kept, and it is re-read from the weak reference before
        // each use.
        final WeakReference<Context> contextRef = new WeakReference<>(context.getApplicationContext());
        Context weakContext = contextRef.get();

        if (weakContext != null && ActivityCompat.checkSelfPermission(weakContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationCallback.onReadLocationFailed();
            return null;
        }

        weakContext = contextRef.get();
        if (weakContext == null) {
            locationCallback.onReadLocationFailed();
            return null;
        }

        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(weakContext);
        CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();

        Task<Location> task = fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, cancellationTokenSource.getToken());

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        final Handler handler = new Handler();
        if (timeoutMillis != 0L) {
            // On timeout the request is cancelled and onReadLocationTimeout fires. The resulting
            // canceled task is ignored by the listener below, so no second callback follows.
            handler.postDelayed(() -> {
                if (!task.isComplete()) {
                    cancellationTokenSource.cancel();
                    locationCallback.onReadLocationTimeout();
                }
            }, timeoutMillis);
        }

        task.addOnCompleteListener(task1 -> {
            // Removes the pending timeout so it cannot fire after a result has arrived.
            handler.removeCallbacksAndMessages(null);
            if (task1.isCanceled()) {
                return;
            }
            if (task1.isSuccessful()) {
                // A successful task can still carry a null location, which reaches the callback as
                // null.
                locationCallback.onNewLocationAvailable(getSdkLocationFromAndroidLocation(task1.getResult()));
            } else {
                locationCallback.onReadLocationFailed();
            }
        });

        weakContext = contextRef.get();
        if (weakContext == null) {
            locationCallback.onReadLocationFailed();
            return null;
        }

        return requestLastKnownLocation(weakContext);
    }

    @Nullable
    public static Location getAndroidLocationFromSdkLocation(de.torralix.fleetbutler_sdk.models.Location sdkLocation) {

        if (sdkLocation == null || sdkLocation.lat == null || sdkLocation.lng == null) {
            return null;
        }

        // Latitude and longitude are widened from the SDK's Float fields. A null coordinate
        // returns null instead of failing on unboxing.
        final Location androidLocation = new Location("");
        androidLocation.setLatitude(sdkLocation.lat);
        androidLocation.setLongitude(sdkLocation.lng);

        return androidLocation;
    }

    @Nullable
    public static de.torralix.fleetbutler_sdk.models.Location getSdkLocationFromAndroidLocation(Location location) {

        if (location == null) {
            return null;
        }

        final de.torralix.fleetbutler_sdk.models.Location sdkLocation = new de.torralix.fleetbutler_sdk.models.Location();
        // Narrowing to float keeps roughly seven significant digits. Example: 48.137154 survives
        // only to about five decimal places.
        sdkLocation.lat = (float) location.getLatitude();
        sdkLocation.lng = (float) location.getLongitude();

        // createdAt is set to the conversion time, not to the fix time carried by the Android
        // location.
        Calendar time = Calendar.getInstance();
        sdkLocation.createdAt = time;

        return sdkLocation;
    }

    @Nullable
    public static Location requestLastKnownLocation(@Nullable Context context) {

        if (context == null) {
            return null;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        String locationProvider;
        // The network provider is preferred whenever it is enabled, and GPS is used otherwise.
        // Either can return null when it has no cached fix.
        boolean networkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!networkProviderEnabled) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        }

        return locationManager.getLastKnownLocation(locationProvider);
    }



    @Nullable
    public static LatLngBounds getLocationBoundAroundLocation(@Nullable Context context, @Nullable Location startLocation, double radius) {

        if (context == null || startLocation == null) {
            return null;
        }
        final LatLng lastKnownLocation = new LatLng(startLocation.getLatitude(), startLocation.getLongitude());

        final LatLng northPoint = new LatLng(lastKnownLocation.latitude + radius, lastKnownLocation.longitude + radius);
        final LatLng southPoint = new LatLng(lastKnownLocation.latitude - radius, lastKnownLocation.longitude - radius);

        final LatLngBounds locationBounds = LatLngBounds.builder()
                .include(northPoint)
                .include(southPoint)
                .build();

        return locationBounds;
    }

    /**
     * Distance is in meters: offsets are computed north, east, south and west (headings 0, 90,
     * 180, 270). Example: 1000 gives a box about 2 km across.
     */
    public static LatLngBounds getLocationBoundAroundLocation(LatLng location, double distance) {

        if (location == null) {
            return null;
        }

        return new LatLngBounds.Builder()
                .include(SphericalUtil.computeOffset(location, distance, 0))
                .include(SphericalUtil.computeOffset(location, distance, 90))
                .include(SphericalUtil.computeOffset(location, distance, 180))
                .include(SphericalUtil.computeOffset(location, distance, 270))
                .build();
    }

    public static boolean isLocationPermissionNeeded(Activity context) {

        if (context == null) {
            return false;
        }

        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationProviderNeeded(Activity context) {

        if (context == null) {
            return false;
        }

        LocationManager locMan = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // True only when both GPS and network providers are off. A missing LocationManager counts
        // as not needed.
        return locMan != null && !locMan.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Always returns true, after handing the request to LocationPermissionActivity with a slide-up
     * transition.
     */
    public static boolean requestPermissions(Activity context) {

        Intent permissionRequestIntent = new Intent(context, LocationPermissionActivity.class);
        context.startActivity(permissionRequestIntent);
        ActivityExtensionKt.overridePendingTransitionOpen(context, R.anim.slide_from_bottom, R.anim.hold);

        return true;
    }

    public static boolean requestLocationProvider(Activity context) {

        // Returns true even when no dialog is shown for a finishing activity.
        if (context.isFinishing())
            return true;

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.WhiteLabelAlertDialog);
        builder.setTitle(context.getString(R.string.location_services_title));
        builder.setMessage(context.getString(R.string.location_services_info_text));

        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            dialog.dismiss();
        });

        builder.show();

        return true;
    }

    /**
     * Returns true only when the fine-location permission is granted and at least one provider is
     * on. Otherwise it opens the first missing step and returns false.
     */
    public static Boolean isLocationReady(Activity context) {
        if (isLocationPermissionNeeded(context)) {
            requestPermissions(context);
            return false;
        } else if (isLocationProviderNeeded(context)) {
            requestLocationProvider(context);
            return false;
        }
        return true;
    }

    public static void showLocationPicker(Activity context, ActivityResultLauncher<Intent> launcher) {
        showLocationPicker(context, launcher, null);
    }

    public static void showLocationPicker(Activity context, ActivityResultLauncher<Intent> launcher, Place address) {

        if (context == null)
            return;

        // The search is biased to a box of ±0.5 degrees around the last known location. Without a
        // cached fix the bounds are null and no bias is set.
        final Location currentLocation = requestLastKnownLocation(context);
        final LatLngBounds locationBounds = getLocationBoundAroundLocation(context, currentLocation, 0.5);

        try {
            // Set the fields to specify which types of place data to return.
            List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.NAME);

            // Build the autocomplete intent.
            Autocomplete.IntentBuilder builder = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.OVERLAY, fields);

            if (locationBounds != null) {
                builder.setLocationBias(RectangularBounds.newInstance(locationBounds));
            }

            if (address != null) {
                // Pre-fills the search with the previous place's name so the user can refine it.
                builder.setInitialQuery(address.getName());
            }

            Intent intent = builder.build(context);
            launcher.launch(intent);

            ActivityExtensionKt.overridePendingTransitionOpen(context, R.anim.slide_from_bottom, R.anim.hold);
        } catch (Exception e) {
            // Any failure while building or launching the picker is only logged, and no picker
            // appears.
            SentryLogcatAdapter.e("LocationManagerHelper", e.toString());
        }
    }

    /**
     * A single request ends in one of three outcomes: a new location, which may be null, a
     * failure, or a timeout.
     */
    public interface LocationCallback {
        void onNewLocationAvailable(de.torralix.fleetbutler_sdk.models.Location location);
        void onReadLocationFailed();
        void onReadLocationTimeout();
    }
}
