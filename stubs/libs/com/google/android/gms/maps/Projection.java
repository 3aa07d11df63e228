// Stand-in for Google Maps SDK (play-services-maps): Web Mercator maths between the camera, the view's pixels and the world.
package com.google.android.gms.maps;

import android.graphics.PointF;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    final float cx, cy;
    private final float width, height;
    private final double world;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        cx = padding[0] + (width - padding[0] - padding[2]) / 2f;
        cy = padding[1] + (height - padding[1] - padding[3]) / 2f;
        world = worldSize(camera.zoom, density);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreen(0, height), fromScreen(width, 0)));
    }

    /**
     * The real class offers public toScreenLocation and fromScreenLocation working in whole-pixel
     * Point values; here only these package-private PointF and float versions exist.
     */
    PointF toScreen(LatLng p) {
        return new PointF((float) ((x(p.longitude) - x(camera.target.longitude)) * world + cx),
                (float) ((y(p.latitude) - y(camera.target.latitude)) * world + cy));
    }

    LatLng fromScreen(float sx, float sy) {
        return latLng(x(camera.target.longitude) + (sx - cx) / world, y(camera.target.latitude) + (sy - cy) / world);
    }

    /** Metres one pixel covers at a latitude. */
    double metresPerPixel(double latitude) { return Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * 6378137.0 / world; }

    static CameraPosition fit(LatLngBounds b, int width, int height, float density) {
        double west = x(b.southwest.longitude), east = x(b.northeast.longitude);
        if (east < west) east += 1;
        double north = y(b.northeast.latitude), south = y(b.southwest.latitude);
        double dx = Math.max(east - west, 1e-9), dy = Math.max(south - north, 1e-9);
        double scale = Math.min(Math.max(width, 1) / dx, Math.max(height, 1) / dy);
        float zoom = clampZoom((float) (Math.log(scale / (256.0 * density)) / Math.log(2)));
        return new CameraPosition(latLng((west + east) / 2, (north + south) / 2), zoom);
    }

    static float clampZoom(float zoom) { return Math.max(2f, Math.min(21f, zoom)); }

    static double worldSize(float zoom, float density) { return 256.0 * density * Math.pow(2, zoom); }

    static double x(double lng) { return (lng + 180.0) / 360.0; }

    static double y(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360.0 - 180.0);
    }
}
