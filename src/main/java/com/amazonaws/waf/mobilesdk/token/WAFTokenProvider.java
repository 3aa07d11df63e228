/*
 * Hands out WAF tokens from a ChallengeInputEnvelope built from the given context and
 * configuration, either synchronously or through a callback run on an executor. The
 * configuration's background-refresh flag picks the path. When it is off, each request triggers
 * refreshToken(). When it is on, getToken returns the current state and callbacks are registered
 * with the token source. shutdown stops this class's executor and then the token source's
 * executors.
 */
package com.amazonaws.waf.mobilesdk.token;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.amazonaws.waf.mobilesdk.a.values;
import com.amazonaws.waf.mobilesdk.c.ChallengeInputEnvelope;
import com.amazonaws.waf.mobilesdk.publicmodel.WAFToken;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

public class WAFTokenProvider {
    private WAFConfiguration config;
    private ChallengeInputEnvelope tokenSource;
    private ExecutorService executor;

    public WAFTokenProvider(Context context,
                            WAFConfiguration config) {
        try {
            ExecutorService service;
            try {
                // The executor factory method is looked up reflectively once and then cached
                Object factoryMethod = values.Metric.get(-1454135982);
                if (factoryMethod == null) {
                    long uptime = SystemClock.elapsedRealtime();
                    int classIndex = 44 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1);
                    char classKey = (char) (-1 - TextUtils.lastIndexOf("", '0', 0));
                    long uptimeAgain = SystemClock.elapsedRealtime();
                    // The class and its method are located through values.getHmac with arguments
                    // computed at run time, and the static no-argument method found is invoked
                    // below to create the executor.
                    factoryMethod = ((Class) values.getHmac(classIndex, classKey,
                            58 - (uptimeAgain < 0L ? -1 : uptimeAgain == 0L ? 0 : 1)))
                            .getMethod("getHmac", null);
                    values.Metric.put(-1454135982, factoryMethod);
                }
                service = (ExecutorService) ((Method) factoryMethod).invoke(null, null);
            } catch (Throwable e) {
                // Reflective invocation wraps the factory's own exception, so its cause is
                // rethrown when present to expose the original error.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            this.executor = service;
            this.config = config;
            this.tokenSource = new ChallengeInputEnvelope(context, config);
        } catch (Throwable thrown) {
            // sneakyThrow rethrows any Throwable, checked ones included, without a throws clause;
            // the throw keyword in front only satisfies the compiler's flow analysis.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Get a {@link WAFToken} synchronously.
     *
     * @return {@link WAFToken}
     */
    public WAFToken getToken() {
        if (config.isBackgroundRefreshEnabled() == false) {
            return tokenSource.refreshToken().values();
        }
        return tokenSource.getCurrentState().values();
    }

    /**
     * Fetch new {@link WAFToken} asynchronously and pass on it to callback.
     *
     * @param callback Callback to which the {@link WAFToken} will be passed
     */
    public void onTokenReady(final WAFTokenResultCallback callback) {
        Runnable command = null;

        if (this.config.isBackgroundRefreshEnabled() == false) {
            // A single-element list reuses the token source's notify path for one callback, and
            // refreshToken runs on the executor rather than on the caller's thread.
            command = () -> ChallengeInputEnvelope.notifyCallbacks(tokenSource.refreshToken(), Arrays.asList(callback));
        } else {
            // registerCallback may return null, in which case nothing is submitted.
            command = this.tokenSource.registerCallback(callback);
        }

        if (command != null) {
            this.executor.execute(command);
        }
    }

    /**
     * Release all open resources used by {@link WAFTokenProvider}.
     */
    public void shutdown() {
        // The executor is shut down before the token source's executors; ExecutorService.shutdown
        // still lets already submitted commands run.
        ExecutorService executor = this.executor;
        if (executor != null) {
            executor.shutdown();
        }
        this.tokenSource.shutdownExecutors();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
