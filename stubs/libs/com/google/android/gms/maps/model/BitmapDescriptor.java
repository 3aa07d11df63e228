// Stand-in for Google Maps SDK (play-services-maps): an image for a marker; the map view draws its bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) { this.bitmap = bitmap; }

    /** Stand-in only: read by the map view to draw the marker. */
    public Bitmap getBitmap() { return bitmap; }
}
