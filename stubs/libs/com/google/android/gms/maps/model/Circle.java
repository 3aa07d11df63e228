// Stand-in for Google Maps SDK (play-services-maps): a circle the map keeps and draws.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {
    private final GoogleMap map;
    private LatLng center;
    private double radius;
    /**
     * These are fixed at creation here, while the real circle lets width and colours change later.
     */
    private final float strokeWidth;
    private final int strokeColor, fillColor;

    /** Stand-in only: made by GoogleMap.addCircle. */
    public Circle(GoogleMap map, CircleOptions o) {
        this.map = map;
        center = o.getCenter();
        radius = o.getRadius();
        strokeWidth = o.getStrokeWidth();
        strokeColor = o.getStrokeColor();
        fillColor = o.getFillColor();
    }

    public LatLng getCenter() { return center; }
    public void setCenter(LatLng center) { this.center = center; map.changed(); }
    public double getRadius() { return radius; }
    public void setRadius(double radius) { this.radius = radius; map.changed(); }
    public float getStrokeWidth() { return strokeWidth; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    public void remove() { map.removeShape(this); }
}
