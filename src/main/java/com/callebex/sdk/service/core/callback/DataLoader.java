/*
 * load posts onDataLoaded to the main looper, so implementers write only onDataLoaded and may call
 * load from any thread.
 */
package com.callebex.sdk.service.core.callback;

import android.os.Handler;
import android.os.Looper;

/** Hands loaded data back on the main thread; {@code load} is the hand-over on the loading thread. */
public interface DataLoader<T> {
    void onDataLoaded(T data);

    default void load(T data) {
        new Handler(Looper.getMainLooper()).post(() -> onDataLoaded(data));
    }
}
