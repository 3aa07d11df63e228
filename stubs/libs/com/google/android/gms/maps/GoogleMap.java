// Stand-in for Google Maps SDK (play-services-maps): keeps the markers, shapes, camera and listeners the app sets,
// moves the camera (animations finish after their duration on the main looper) and hands clicks to the listeners.
// Stand-in only: getMarkers/getPolygons/getCircles/getPolylines, clickMarker and clickMap let a run read and click the map.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;

public final class GoogleMap {
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveStartedListener { void onCameraMoveStarted(int reason); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface CancelableCallback { void onFinish(); void onCancel(); }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    /**
     * These are private here, while the Maps SDK has them as public constants of
     * OnCameraMoveStartedListener, along with REASON_API_ANIMATION (2).
     */
    private static final int REASON_GESTURE = 1, REASON_DEVELOPER_ANIMATION = 3;

    final Handler handler = new Handler(Looper.getMainLooper());
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private Runnable pending;
    private CancelableCallback pendingCallback;
    private Marker infoWindowMarker;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClick;
    private OnMapClickListener mapClick;
    private OnCameraIdleListener cameraIdle;
    private OnCameraMoveStartedListener cameraMoveStarted;
    private OnInfoWindowClickListener infoWindowClick;
    InfoWindowAdapter infoWindowAdapter;

    GoogleMap(MapView view) { this.view = view; }

    public UiSettings getUiSettings() { return uiSettings; }

    public CameraPosition getCameraPosition() { return camera; }

    public Projection getProjection() { return new Projection(camera, width(), height(), padding, density()); }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left; padding[1] = top; padding[2] = right; padding[3] = bottom;
        changed();
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition target = update.resolve(this);
        cancelAnimation();
        moveStarted(REASON_DEVELOPER_ANIMATION);
        camera = target;
        changed();
        if (cameraIdle != null) cameraIdle.onCameraIdle();
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        final CameraPosition target = update.resolve(this);
        cancelAnimation();
        moveStarted(REASON_DEVELOPER_ANIMATION);
        pendingCallback = callback;
        // The camera jumps to the target only when this runs, and getCameraPosition gives the old
        // position until then, whereas the Maps SDK moves the camera gradually over the duration.
        pending = () -> {
            pending = null;
            pendingCallback = null;
            camera = target;
            changed();
            if (callback != null) callback.onFinish();
            if (cameraIdle != null) cameraIdle.onCameraIdle();
        };
        // A duration of zero or less runs the move at once here, while the Maps SDK throws
        // IllegalArgumentException unless the duration is positive.
        handler.postDelayed(pending, Math.max(0, durationMs));
    }

    public Marker addMarker(MarkerOptions options) { Marker m = new Marker(this, options); markers.add(m); changed(); return m; }
    public Polygon addPolygon(PolygonOptions options) { Polygon p = new Polygon(this, options); polygons.add(p); changed(); return p; }
    public Circle addCircle(CircleOptions options) { Circle c = new Circle(this, options); circles.add(c); changed(); return c; }
    public Polyline addPolyline(PolylineOptions options) { Polyline l = new Polyline(this, options); polylines.add(l); changed(); return l; }

    public void clear() {
        markers.clear(); polygons.clear(); circles.clear(); polylines.clear();
        setInfoWindowMarker(null);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClick = l; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClick = l; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { cameraIdle = l; }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener l) { cameraMoveStarted = l; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { infoWindowClick = l; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION))
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        myLocationEnabled = enabled;
    }

    /** Tells whether the style's JSON is a valid style array; this stand-in draws no base map to restyle. */
    public boolean setMapStyle(MapStyleOptions options) {
        try {
            if (options != null) new JSONArray(options.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    public List<Polygon> getPolygons() { return new ArrayList<>(polygons); }
    public List<Circle> getCircles() { return new ArrayList<>(circles); }
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }

    /** A tap on a marker: the app's listener, else its info window and a camera move to it. */
    public void clickMarker(Marker marker) {
        if (markerClick != null && markerClick.onMarkerClick(marker)) return;
        marker.showInfoWindow();
        // This move is reported to the move-started listener as REASON_DEVELOPER_ANIMATION,
        // whereas the Maps SDK reports the default marker-click move as REASON_API_ANIMATION.
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), 300, null);
    }

    /** A tap on the map away from markers: closes the info window and tells the app's listener. */
    public void clickMap(LatLng point) {
        setInfoWindowMarker(null);
        if (mapClick != null) mapClick.onMapClick(point);
    }

    public void changed() { view.mapChanged(); }

    public void removeShape(Object shape) {
        markers.remove(shape); polygons.remove(shape); circles.remove(shape); polylines.remove(shape);
        if (shape == infoWindowMarker) setInfoWindowMarker(null);
        changed();
    }

    public Marker getInfoWindowMarker() { return infoWindowMarker; }

    public void setInfoWindowMarker(Marker marker) {
        infoWindowMarker = marker;
        view.showInfoWindow(marker);
    }

    void infoWindowClicked(Marker marker) { if (infoWindowClick != null) infoWindowClick.onInfoWindowClick(marker); }

    /** The view's size, or the screen's before the view is laid out. */
    int width() { return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels; }
    int height() { return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels; }

    float density() { return view.getResources().getDisplayMetrics().density; }

    void gestureStarted() { cancelAnimation(); moveStarted(REASON_GESTURE); }

    void panBy(float dx, float dy) {
        Projection p = getProjection();
        camera = new CameraPosition(p.fromScreen(p.cx + dx, p.cy + dy), camera.zoom);
        changed();
    }

    void gestureEnded() { if (cameraIdle != null) cameraIdle.onCameraIdle(); }

    void save(Bundle out) { out.putDoubleArray("com.google.android.gms.maps.camera", new double[] {camera.target.latitude, camera.target.longitude, camera.zoom}); }

    void restore(Bundle in) {
        double[] c = in.getDoubleArray("com.google.android.gms.maps.camera");
        if (c != null) camera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2]);
    }

    private void moveStarted(int reason) { if (cameraMoveStarted != null) cameraMoveStarted.onCameraMoveStarted(reason); }

    private void cancelAnimation() {
        if (pending == null) return;
        handler.removeCallbacks(pending);
        pending = null;
        CancelableCallback c = pendingCallback;
        pendingCallback = null;
        if (c != null) c.onCancel();
    }

    private boolean granted(String permission) {
        return view.getContext().checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
