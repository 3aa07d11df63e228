// Stand-in for Google Maps SDK (play-services-maps): a marker the map keeps, draws and lets be clicked.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private Object tag;
    private BitmapDescriptor icon;
    private float anchorU, anchorV, zIndex;

    /** Stand-in only: made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions o) {
        this.map = map;
        // Only position and anchor are taken from the options here, so the icon stays null until
        // setIcon, where the real marker shows a default pin.
        position = o.getPosition();
        anchorU = o.getAnchorU();
        anchorV = o.getAnchorV();
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; map.changed(); }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; map.changed(); }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; map.changed(); }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; map.changed(); }
    public void remove() { map.removeShape(this); }
    public void showInfoWindow() { map.setInfoWindowMarker(this); }
    public void hideInfoWindow() { if (map.getInfoWindowMarker() == this) map.setInfoWindowMarker(null); }
}
