// Stand-in for Google Maps SDK (play-services-maps): a line the map keeps and draws.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;
import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private final List<LatLng> points;
    /**
     * These are fixed at creation here, while the real line lets points, width and colour change
     * later.
     */
    private final float width;
    private final int color;

    /** Stand-in only: made by GoogleMap.addPolyline. */
    public Polyline(GoogleMap map, PolylineOptions o) {
        this.map = map;
        points = new ArrayList<>(o.getPoints());
        width = o.getWidth();
        color = o.getColor();
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public float getWidth() { return width; }
    public int getColor() { return color; }
    public void remove() { map.removeShape(this); }
}
