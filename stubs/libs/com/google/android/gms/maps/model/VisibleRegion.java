// Stand-in for Google Maps SDK (play-services-maps): the part of the world the map shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    /**
     * Only latLngBounds is held here; the real class also holds the four corner points.
     */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) { this.latLngBounds = latLngBounds; }
}
