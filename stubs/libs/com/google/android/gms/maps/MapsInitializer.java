// Stand-in for Google Maps SDK (play-services-maps): nothing to load here, it records the renderer and reports it.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /**
     * Only LATEST here; the real enum also has LEGACY.
     */
    public enum Renderer { LATEST }

    private static Renderer renderer;

    private MapsInitializer() {}

    /** Returns 0 (success), as the real one does once the SDK is ready. */
    public static synchronized int initialize(Context context, Renderer preferred, OnMapsSdkInitializedCallback callback) {
        if (renderer == null) renderer = preferred == null ? Renderer.LATEST : preferred;
        if (callback != null) callback.onMapsSdkInitialized(renderer);
        return 0;
    }
}
