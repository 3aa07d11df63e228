// Stand-in for Google Play services location: hands on to android.location.LocationManager, asking GPS first for
// high accuracy and the network provider first otherwise; with no enabled provider the task gives null, as the real one may.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FusedLocationProviderClient {
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        final TaskCompletionSource<Location> source = token == null ? new TaskCompletionSource<>() : new TaskCompletionSource<>(token);
        String provider = provider(priority);
        if (provider == null) {
            source.trySetResult(null);
            return source.getTask();
        }
        final LocationListener listener = new LocationListener() {
            @Override public void onLocationChanged(Location location) {
                manager.removeUpdates(this);
                source.trySetResult(location);
            }
        };
        // This always waits for a new fix from the provider, while Play services may answer at
        // once with a recent cached fix.
        manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
        if (token != null) token.onCanceledRequested(() -> manager.removeUpdates(listener));
        return source.getTask();
    }

    private String provider(int priority) {
        String first = priority == Priority.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        String second = first.equals(LocationManager.GPS_PROVIDER) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        if (manager == null) return null;
        if (manager.isProviderEnabled(first)) return first;
        return manager.isProviderEnabled(second) ? second : null;
    }
}
