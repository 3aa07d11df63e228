/*
 * Timeout base that runs on the main looper. The same runnable is reused for every start, so
 * removing it before posting keeps at most one firing queued.
 */
package de.torralix.fleetbutler.api

import android.os.Handler
import android.os.Looper

/**
 * Fires onReset on the main thread once timeoutMillis have passed after start, unless cancel came
 * first. A new start replaces a pending one.
 */
abstract class WatchDog(private val timeoutMillis: Int) {
    private val mHandler = Handler(Looper.getMainLooper())
    private val mFireRunnable = Runnable { onFireReset() }

    var isRunning = false
        private set

    fun start() {
        mHandler.removeCallbacks(mFireRunnable)
        isRunning = true
        mHandler.postDelayed(mFireRunnable, timeoutMillis.toLong())
    }

    fun cancel() {
        mHandler.removeCallbacks(mFireRunnable)
        isRunning = false
    }

    /**
     * Fires at once; callers use it to run the fallback without waiting for the timeout.
     */
    fun onFireReset() {
        // Cancelling first clears isRunning and any queued firing, so onReset may call start
        // again.
        cancel()
        onReset()
    }

    abstract fun onReset()
}
