// Stand-in for Google Maps SDK (play-services-maps): camera moves to a point, a point and zoom, or a box fitted into a size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            CameraPosition resolve(GoogleMap map) { return new CameraPosition(latLng, map.getCameraPosition().zoom); }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            CameraPosition resolve(GoogleMap map) { return new CameraPosition(latLng, Projection.clampZoom(zoom)); }
        };
    }

    /** Whole zoom levels, as some callers pass them. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, int zoom) { return newLatLngZoom(latLng, (float) zoom); }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            CameraPosition resolve(GoogleMap map) { return Projection.fit(bounds, width - 2 * padding, height - 2 * padding, map.density()); }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            // Before layout, map.width() and map.height() fall back to the screen size, whereas
            // the Maps SDK throws IllegalStateException because the map size is still 0.
            CameraPosition resolve(GoogleMap map) { return Projection.fit(bounds, map.width() - 2 * padding, map.height() - 2 * padding, map.density()); }
        };
    }
}
