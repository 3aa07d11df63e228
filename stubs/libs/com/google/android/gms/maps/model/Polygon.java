// Stand-in for Google Maps SDK (play-services-maps): a polygon the map keeps and draws.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;
import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final GoogleMap map;
    private final List<LatLng> points;
    private final List<List<LatLng>> holes;
    /**
     * These are fixed at creation here, while the real polygon lets points, holes, width and
     * colours change later.
     */
    private final float strokeWidth;
    private final int strokeColor, fillColor;

    /** Stand-in only: made by GoogleMap.addPolygon. */
    public Polygon(GoogleMap map, PolygonOptions o) {
        this.map = map;
        points = new ArrayList<>(o.getPoints());
        holes = new ArrayList<>(o.getHoles());
        strokeWidth = o.getStrokeWidth();
        strokeColor = o.getStrokeColor();
        fillColor = o.getFillColor();
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public List<List<LatLng>> getHoles() { return holes; }
    public float getStrokeWidth() { return strokeWidth; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    public void remove() { map.removeShape(this); }
}
