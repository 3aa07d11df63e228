/*
 * Gives BLE operation callbacks per-step timeouts on the main looper. startTimer arms one pending
 * runnable per step id, and setStep cancels it when the step is reached. stopTimeouts drops them
 * all. A timer that fires removes its own entry and calls onTimeOutReached, which by default only
 * logs an error.
 */
package com.callebex.sdk.action;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import com.callebex.sdk.core.tool.OtaLogger;

/** Base of the BLE operation callbacks: numbered timeouts on the main looper, and a log tag. */
abstract class LoggedCallback {
    final String tag;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Runnable> timeouts = new SparseArray<>();

    LoggedCallback(String tag) {
        this.tag = tag;
    }

    /**
     * Restarting an id cancels its earlier timer first, so each id has at most one pending
     * runnable.
     */
    final synchronized void startTimeout(int id, int millis) {
        cancelTimeout(id);
        Runnable r = () -> {
            // The runnable fires on the main looper outside the outer lock, so it locks again to
            // remove its own entry before calling the hook.
            synchronized (this) {
                timeouts.remove(id);
            }
            onTimeOutReached(id);
        };
        timeouts.put(id, r);
        handler.postDelayed(r, millis);
    }

    final synchronized void cancelTimeout(int id) {
        Runnable r = timeouts.get(id);
        if (r != null) handler.removeCallbacks(r);
        timeouts.remove(id);
    }

    /**
     * Timers that already fired removed themselves, so only pending ones are cancelled here.
     */
    final synchronized void stopTimeouts() {
        for (int i = 0; i < timeouts.size(); i++) handler.removeCallbacks(timeouts.valueAt(i));
        timeouts.clear();
    }

    /** Starts the timer of step {@code id}. */
    final void startTimer(int id, int millis) {
        startTimeout(id, millis);
    }

    /** Step {@code id} was reached: its timer stops. */
    final void setStep(int id) {
        // The step is logged even when its timer already fired or was never started; cancelling
        // then does nothing.
        OtaLogger.log(Log.VERBOSE, tag, "step " + id);
        cancelTimeout(id);
    }

    /**
     * Fired timers land here first and forward to onTimeout, so a subclass may override either
     * hook.
     */
    public void onTimeOutReached(int id) {
        onTimeout(id);
    }

    public void onTimeout(int id) {
        OtaLogger.log(Log.ERROR, tag, "onTimeOutReached ID#" + id);
    }
}
