// Stand-in for Google Maps SDK (play-services-maps): the map's controls and gestures; MapView pans only with scroll gestures on.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mapToolbar = true, myLocationButton = true, compass = true;
    private boolean rotate = true, tilt = true;
    boolean scroll = true;

    public boolean isMapToolbarEnabled() { return mapToolbar; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public boolean isCompassEnabled() { return compass; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public boolean isRotateGesturesEnabled() { return rotate; }
    public void setRotateGesturesEnabled(boolean enabled) { rotate = enabled; }
    public boolean isTiltGesturesEnabled() { return tilt; }
    public void setTiltGesturesEnabled(boolean enabled) { tilt = enabled; }
    /**
     * The real call also switches zoom gestures; here it sets only rotate, tilt and scroll.
     */
    public void setAllGesturesEnabled(boolean enabled) { rotate = tilt = scroll = enabled; }
}
