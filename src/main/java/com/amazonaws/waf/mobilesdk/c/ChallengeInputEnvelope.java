/*
 * Keeps a WAF token current by running a challenge-and-verify cycle and handing each outcome to
 * waiting callbacks. refreshState checks the network and starts the challenge fetch on
 * callExecutor. While that runs, it collects signals and builds a checksum, then encodes the
 * challenge, posts a verify payload and parses the reply into a WAFToken. In background mode,
 * handleResult publishes that state, drains pendingCallbacks and reschedules the same task on
 * refreshExecutor, using either the configured refresh delay or an exponential backoff.
 * refreshToken runs the cycle synchronously with its own retry loop instead. drainCallbacks,
 * setCurrentState and registerCallback synchronize on lock when touching currentState and
 * pendingCallbacks.
 */
package com.amazonaws.waf.mobilesdk.c;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazonaws.waf.mobilesdk.a.values;
import com.amazonaws.waf.mobilesdk.d.ChallengeSubmission;
import com.amazonaws.waf.mobilesdk.publicmodel.ChallengeObject;
import com.amazonaws.waf.mobilesdk.publicmodel.Constants;
import com.amazonaws.waf.mobilesdk.publicmodel.SDKError;
import com.amazonaws.waf.mobilesdk.publicmodel.Signal;
import com.amazonaws.waf.mobilesdk.publicmodel.WAFToken;
import com.amazonaws.waf.mobilesdk.token.WAFConfiguration;
import com.amazonaws.waf.mobilesdk.token.WAFTokenResultCallback;
import com.google.gson.Gson;
import com.text.decoder.DecodeCursor;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ChallengeInputEnvelope {

    private static final String logTag = "ChallengeInputEnvelope";

    static {
        // Runs initStatics when the class loads, so the decode fields are set before any
        // constructor or decodeString call reads them.
        initStatics();
    }

    /**
     * Returns the latest published state without taking lock, so the refresh thread may replace it
     * right after the read.
     */
    public final getInput getCurrentState() {
        return currentState;
    }

    private WAFConfiguration configuration;

    private Context context;

    private ScheduledExecutorService refreshExecutor;

    private ExecutorService callExecutor;

    /**
     * Consecutive failed background refreshes. It is reset on success, or when the previous
     * state's timestamp is missing or more than 5 s old, and held at 1,000,000 at most.
     */
    private int retryCount;

    private final Object lock;

    /**
     * Last published refresh result; the timestamp it exposes through ChallengeInputEnvelope()
     * decides when scheduleRefreshTask fires next and drives the staleness and expiry checks.
     */
    private getInput currentState;

    /**
     * Callbacks registered while no answer was ready; they are copied out and invoked after a
     * refresh that succeeds or exhausts the retries.
     */
    private List<WAFTokenResultCallback> pendingCallbacks;

    /**
     * Created only in scheduleRefresh, so it stays null when background refresh is disabled;
     * scheduleRefreshTask is only reached from inside this task.
     */
    private Runnable refreshTask;

    private Gson gson;
    /**
     * Target of every recordMetric call in the background cycle; its timestamp list is also copied
     * into the verify payload.
     */
    private Object metricsReporter;

    /**
     * Target of the two calls that take the application integration URL and return the challenge
     * response and the verify response as strings.
     */
    private Object sdkHandle;

    /**
     * Target of the call in serializeChallenge that turns a ChallengeObject into the encoded
     * result string.
     */
    private Object metricsSink;

    /**
     * Builds both executors and the three helper objects reflectively and starts from an empty
     * state. Without background refresh nothing is scheduled here, and tokens come only from
     * refreshToken.
     */
    public ChallengeInputEnvelope(final Context context, WAFConfiguration configuration) {
        this.refreshExecutor = (ScheduledExecutorService) invokeHidden(1195149990, 43, (char) 0, 57,
                "ChallengeInputEnvelope", new Class<?>[0], null);
        this.callExecutor = (ExecutorService) invokeHidden(-1454135982, 43, (char) 0, 57,
                "getHmac", new Class<?>[0], null);
        this.retryCount = 0;
        this.lock = new Object();
        this.context = context;
        this.configuration = configuration;
        this.currentState = new getInput(new getInput.ChallengeInputEnvelope());
        this.pendingCallbacks = new ArrayList<>();
        this.metricsReporter = newHiddenInstance(1534248666, 51, (char) 7830, 314);
        this.gson = new Gson();
        this.metricsSink = newHiddenInstance(-2008759213, 60, (char) 0, 187);
        this.sdkHandle = newHiddenInstance(1004201588, 43, (char) 0, 100);
        // The first refresh is queued right away; every later run is scheduled by handleResult.
        if (configuration.isBackgroundRefreshEnabled()) {
            scheduleRefresh();
        }
    }

    private void scheduleRefresh() {
        // One refresh feeds handleResult, which reschedules this same runnable, so the loop keeps
        // going until the executor stops accepting work.
        refreshTask = () -> {
            handleResult(refreshState(currentState, metricsReporter));
        };
        refreshExecutor.execute(refreshTask);
    }

    /**
     * Seeds the result builder with the current token and timestamp, so a failed refresh keeps
     * them and only changes status and message. Failures are recorded in the returned state rather
     * than thrown.
     */
    private getInput refreshState(final getInput currentState, Object metricsLogger) {
        getInput.ChallengeInputEnvelope result = new getInput.ChallengeInputEnvelope()
                .valueOf(currentState.values())
                .getInput(currentState.getHmac());
        // Also read in the finally block to compute the total runtime.
        final long refreshRequestTimestamp = System.currentTimeMillis();
        recordMetric(metricsLogger, Constants.MetricName.TOKEN_REFRESH_START_TIMESTAMP, refreshRequestTimestamp, Constants.MetricUnit.MILLISECONDS);
        try {
            // Verify network connection
            Boolean networkAvailable = isNetworkAvailable(context);
            // Null means the state is unknown because the permission is missing, and the refresh
            // goes ahead; only a definite false stops it. The finally block still records metrics
            // on this early return.
            if (networkAvailable != null && !networkAvailable) {
                result.getHmac(com.amazonaws.waf.mobilesdk.d.values.values_2.ChallengeInputEnvelope)
                        .valueOf("Cannot refresh token without network, Please enable network to get new token");
                return new getInput(result);
            }

            // Started before signal collection so the fetch overlaps the signal work; the get()
            // below joins the two.
            Future<ChallengeObject> getChallengeFuture = submitChallengeFetch();

            final long signalExecutionStartTime = System.currentTimeMillis();
            List<Signal> signalList = com.amazonaws.waf.mobilesdk.e.getInput.getHmac(context, configuration);
            final long signalExecutionEndTime = System.currentTimeMillis();
            // Duration is end minus start in milliseconds, e.g. 1200 - 1000 gives 200.
            recordMetric(metricsLogger, Constants.MetricName.SIGNAL_EXECUTION_TIME, signalExecutionEndTime - signalExecutionStartTime, Constants.MetricUnit.MILLISECONDS);

            // Generate checksum
            final String checksumString = (String) invokeHidden(291046642, 43, (char) 0, 57,
                    "getInput", new Class<?>[]{List.class}, null, signalList);

            // Wait for the challenge fetched in the background and solve it
            final ChallengeObject get_challenge_output = getChallengeFuture.get();
            // The checksum is placed on the same object that serializeChallenge then receives.
            get_challenge_output.setChecksum(checksumString);
            final String encodedProofOfWorkResult = serializeChallenge(get_challenge_output);

            final long getPayloadStartTime = System.currentTimeMillis();
            final String verifyChallengePayload = buildVerifyPayload(get_challenge_output, signalList, checksumString, encodedProofOfWorkResult);
            // Already a duration despite the name: elapsed milliseconds since getPayloadStartTime.
            final long getPayloadEndTime = System.currentTimeMillis() - getPayloadStartTime;
            invokeHidden(-869263236, 51, (char) 7830, 314, "getInput", new Class<?>[0], metricsLogger);
            recordMetric(metricsLogger, Constants.MetricName.VERIFY_CHALLENGE_EXECUTION_TIME, getPayloadEndTime, Constants.MetricUnit.MILLISECONDS);

            // The verify response is parsed into a token, and applyToken decides between success
            // and the null-or-empty failure.
            applyToken(result, parseToken(gson, verifyChallengePayload));

        } catch (Exception e) {
            // Any failure here, including network, parsing, interruption or fetch errors, becomes
            // the same generic failure status and message.
            SentryLogcatAdapter.e(logTag, "Exception occurred during token refresh", e);
            result.getHmac(com.amazonaws.waf.mobilesdk.d.values.values_2.getInput)
                    .valueOf("Unable to refresh WAF token");
        } finally {
            // Runs on every path, so the end timestamp and runtime are recorded even after the
            // no-network return.
            long refreshEndTimestamp = System.currentTimeMillis();
            recordMetric(metricsLogger, Constants.MetricName.LAST_TOKEN_REFRESH_END_TIMESTAMP, refreshEndTimestamp, Constants.MetricUnit.MILLISECONDS);
            long refreshRunTime = refreshEndTimestamp - refreshRequestTimestamp;
            recordMetric(metricsLogger, Constants.MetricName.LAST_TOKEN_REFRESH_RUNTIME, refreshRunTime, Constants.MetricUnit.MILLISECONDS);
        }
        return new getInput(result);
    }

    /**
     * Gson returns null for a null input string, which applyToken treats as a failure.
     */
    private static WAFToken parseToken(Gson gson, String verifyChallengePayload) {
        return gson.fromJson(verifyChallengePayload, WAFToken.class);
    }

    /**
     * On success it stores the token, sets status values_3 and sets a timestamp of now plus the
     * refresh delay. For example, a 300 s delay gives now + 300000 ms, and 1000L keeps the product
     * in long arithmetic.
     */
    private void applyToken(getInput.ChallengeInputEnvelope result, WAFToken token) {
        if (token == null || token.isTokenNullOrEmpty()) {
            result.getHmac(com.amazonaws.waf.mobilesdk.d.values.values_2.getInput)
                    .valueOf("Security token returned is null or empty");
        } else {
            result.valueOf(token)
                    .getInput(new Timestamp(System.currentTimeMillis() + configuration.getTokenRefreshDelaySec() * 1000L))
                    .getHmac(com.amazonaws.waf.mobilesdk.d.values.values_2.values_3);
            // The cookie is written only when the configuration asks for it; the token is stored
            // in the state either way.
            if (configuration.isSetTokenCookie()) {
                storeCookie(token);
            }
        }
    }

    /**
     * Returns true for a connected active network, false when there is none or it is not
     * connected, and null when a SecurityException hides the state.
     */
    private static Boolean isNetworkAvailable(Context context) {
        Boolean result = null;
        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
            result = (activeNetwork != null && activeNetwork.isConnected());
        } catch (SecurityException securityException) {
            // Network state is unknown without the permission
            result = null;
        }
        return result;
    }

    /**
     * Runs on callExecutor. The fetch time is recorded before the null check, so a response that
     * parses to null is still timed before the exception is thrown.
     */
    private Future<ChallengeObject> submitChallengeFetch() {
        return callExecutor.submit(() -> {
            long startTime = System.currentTimeMillis();
            URL applicationIntegrationURL = configuration.getApplicationIntegrationURLObject();
            String response = (String) invokeHidden(-1251010761, 43, (char) 0, 100,
                    "getInput", new Class<?>[]{URL.class}, sdkHandle, applicationIntegrationURL);
            final ChallengeObject getChallengeJson = gson.fromJson(response, ChallengeObject.class);
            long getChallengeExecutionTime = System.currentTimeMillis() - startTime;
            recordMetric(metricsReporter, Constants.MetricName.GET_CHALLENGE_EXECUTION_TIME, getChallengeExecutionTime, Constants.MetricUnit.MILLISECONDS);
            if (getChallengeJson == null) {
                throw new com.amazonaws.waf.mobilesdk.b.getInput("Unable to retrieve get challenge object");
            }
            return getChallengeJson;
        });
    }

    /**
     * Times the encoding step as CHALLENGE_EXECUTION_TIME; exceptions propagate to refreshState's
     * catch.
     */
    private String serializeChallenge(ChallengeObject get_challenge_output) throws Exception {
        final long serializeStartTime = System.currentTimeMillis();
        final String encodedProofOfWorkResult = (String) invokeHidden(-182874304, 60, (char) 0, 187,
                "ChallengeInputEnvelope", new Class<?>[]{ChallengeObject.class}, metricsSink, get_challenge_output);
        final long serializeEndTime = System.currentTimeMillis() - serializeStartTime;
        recordMetric(metricsReporter, Constants.MetricName.CHALLENGE_EXECUTION_TIME, serializeEndTime, Constants.MetricUnit.MILLISECONDS);
        return encodedProofOfWorkResult;
    }

    /**
     * Gathers the challenge envelope, encoded result, checksum, a decoded constant, the domain,
     * the signals, the current token's value and the metrics timestamp list. It sends them as Gson
     * JSON, logs the payload and returns the raw reply.
     */
    private String buildVerifyPayload(ChallengeObject get_challenge_output, List<Signal> signalList, String checksumString, String encodedProofOfWorkResult) throws Exception {
        final com.amazonaws.waf.mobilesdk.publicmodel.ChallengeInputEnvelope as = get_challenge_output.getChallengeInputEnvelope();
        Object[] decoded = new Object[1];
        // decodeString writes its result into decoded[0]; intern returns the canonical instance of
        // that string.
        decodeString(null, 127, null, "", decoded);
        final String file = ((String) decoded[0]).intern();
        final String domain = configuration.getDomainName();
        final String siteIndentifier = currentState.values().getValue();
        final List timeStampList = (List) invokeHidden(356517828, 51, (char) 7830, 314,
                "valueOf", new Class<?>[0], metricsReporter);
        final ChallengeSubmission verifyChallengeInput = new ChallengeSubmission(as, encodedProofOfWorkResult, checksumString, file, domain, signalList, siteIndentifier, timeStampList);
        final String verifyPayloadJson = gson.toJson(verifyChallengeInput);
        final String responseString = (String) invokeHidden(-757905587, 43, (char) 0, 100,
                "valueOf", new Class<?>[]{URL.class, String.class}, sdkHandle,
                configuration.getApplicationIntegrationURLObject(), verifyPayloadJson);
        // Logs the payload re-indented by two spaces through JSONObject.toString(2), after the
        // request has already been sent.
        invokeHidden(-658489506, 43, (char) 0, 57, "ChallengeInputEnvelope",
                new Class<?>[]{String.class, String.class}, null, logTag, new JSONObject(verifyPayloadJson).toString(2));
        return responseString;
    }

    /**
     * Only stops new submissions; the null checks allow calling this whether or not the executors
     * were created.
     */
    public final void shutdownExecutors() {
        if (refreshExecutor != null) {
            refreshExecutor.shutdown();
        }
        if (callExecutor != null) {
            callExecutor.shutdown();
        }
    }

    /**
     * Runs on the refresh thread after each background refresh and picks one of three paths:
     * success, retry, or retries exhausted.
     */
    private void handleResult(getInput result) {
        // If the previous timestamp is missing or more than 5000 ms old, for example now = 20000
        // against 10000, the backoff starts again from attempt 0.
        if (isTokenStale()) {
            retryCount = 0;
        }

        long backofftime = computeBackoff(result, retryCount);
        // The timestamp must be set before the state is published, because scheduleRefreshTask
        // reads it from currentState to compute its delay.
        result.getInput(new Timestamp(System.currentTimeMillis() + backofftime));

        // Success: publish and take the waiting callbacks in one locked step, schedule the next
        // refresh at the normal delay, then notify outside the lock.
        if (com.amazonaws.waf.mobilesdk.d.values.values_2.values_3 == result.valueOf()) {
            List<WAFTokenResultCallback> callbacks = drainCallbacks(result);
            scheduleRefreshTask();
            notifyCallbacks(currentState, callbacks);
            retryCount = 0;
        } else if (retryCount <= configuration.getMaxRetryCount()) {
            setCurrentState(result);
            retryCount++;
            scheduleRefreshTask();
        } else {
            List<WAFTokenResultCallback> callbacks = drainCallbacks(result);
            scheduleRefreshTask();
            notifyCallbacks(currentState, callbacks);
            // Cap the retry counter
            retryCount = Math.min(retryCount + 1, 1000000);
        }

        // Records the counter after this call has updated it, together with the status and
        // timestamp.
        logRetryMetric(metricsReporter, result, retryCount);
    }

    private boolean isTokenStale() {
        // Stale when there is no timestamp, or when more than 5 s have passed since it.
        return currentState.ChallengeInputEnvelope() == null
                || System.currentTimeMillis() > currentState.ChallengeInputEnvelope().getTime() + 5000L;
    }

    private void scheduleRefreshTask() {
        // Delay is the published timestamp minus now, so a timestamp of now + 800 ms fires about
        // 800 ms later. A timestamp already in the past gives a negative delay, which schedule
        // treats as immediate.
        long initialDelay = (currentState.ChallengeInputEnvelope() != null)
                ? currentState.ChallengeInputEnvelope().getTime() - System.currentTimeMillis()
                : 0L;
        refreshExecutor.schedule(refreshTask, initialDelay, TimeUnit.MILLISECONDS);
    }

    /**
     * Success waits the refresh delay in seconds times 1000. A failure within the retry limit
     * waits min(100 * 2^retry, max error delay), e.g. retry 3 with a 10000 ms cap gives min(800,
     * 10000) = 800 ms. Past the limit it waits the full cap.
     */
    private long computeBackoff(getInput input, int retryCount) {
        long result;

        if (com.amazonaws.waf.mobilesdk.d.values.values_2.values_3 == input.valueOf()) {
            result = configuration.getTokenRefreshDelaySec() * 1000L;
        } else {
            // Exponential backoff, capped at the configured maximum delay
            result = configuration.getMaxErrorTokenRefreshDelayMSec();
            if (retryCount <= configuration.getMaxRetryCount()) {
                result = Math.min(100L * (long) Math.pow(2.0, retryCount), result);
            }
        }

        return result;
    }

    /**
     * Swapping the state and emptying the list under one lock means a concurrent registerCallback
     * either lands in this copy or sees the new state, never neither.
     */
    private List<WAFTokenResultCallback> drainCallbacks(getInput newState) {
        synchronized (lock) {
            currentState = newState;
            List<WAFTokenResultCallback> copy = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            return copy;
        }
    }

    private void storeCookie(WAFToken token) {
        // Reuses the process-wide cookie handler, installing a fresh CookieManager as the default
        // when none is set.
        CookieManager cookieManager =
                (CookieManager) CookieHandler.getDefault();

        if (cookieManager == null) {
            cookieManager = new CookieManager();
            CookieHandler.setDefault(cookieManager);
        }

        try {
                Object[] decoded = new Object[1];
                decodeString(null, 127, null, "", decoded);
                String decodedString = ((String) decoded[0]).intern();
                HttpCookie myWafCookie = new HttpCookie(decodedString, token.getValue());
                myWafCookie.setDomain(configuration.getCookieDomain());
                // 86400 s keeps the cookie for one day.
                myWafCookie.setMaxAge(86400L);
                myWafCookie.setPath(configuration.getTokenCookiePath());
                myWafCookie.setVersion(0);
                CookieStore cookieStore = cookieManager.getCookieStore();
                String cookieDomain = configuration.getCookieDomain();
                // The configured cookie domain is parsed as the URI key for the store; a
                // URISyntaxException is only logged, and the token stays in the state.
                cookieStore.add(new URI(cookieDomain), myWafCookie);
        } catch (URISyntaxException e) {
            SentryLogcatAdapter.e(logTag, "Unable to store waf token in cookie handler : ", e);
        }
    }

    private void setCurrentState(getInput result) {
        synchronized (lock) {
            currentState = result;
        }
    }

    /**
     * Returns a runnable for the caller to run when an answer is known now, either the valid token
     * or INTERNAL_ERROR after retries are exhausted. Otherwise it queues the callback and returns
     * null.
     */
    public final Runnable registerCallback(final WAFTokenResultCallback callback) {
        synchronized (lock) {
            if (currentState.getInput()) {
                return () -> {
                    try {
                        callback.onTokenResult(currentState.values(), null);
                    } catch (Exception e) {
                        SentryLogcatAdapter.e(logTag, "Exception occurred in customer implementation of tokenResultCallback", e);
                    }
                };
            } else if (retryCount > configuration.getMaxRetryCount() && isTokenExpired()) {
                return () -> {
                    try {
                        callback.onTokenResult(null, SDKError.INTERNAL_ERROR);
                    } catch (Exception e) {
                        SentryLogcatAdapter.e(logTag, "Exception occurred in customer implementation of tokenResultCallback", e);
                    }
                };
            } else {
                pendingCallbacks.add(callback);
            }
        }
        return null;
    }

    /**
     * True when there is no timestamp, or when the current time is still before it.
     */
    private boolean isTokenExpired() {
        if (currentState.ChallengeInputEnvelope() == null) {
            return true;
        } else {
            return new Timestamp(System.currentTimeMillis()).before(currentState.ChallengeInputEnvelope());
        }
    }

    /**
     * Each callback is guarded on its own, so one that throws does not stop the rest from being
     * notified.
     */
    public static void notifyCallbacks(getInput state, List<WAFTokenResultCallback> callbackList) {
        if (state.getInput()) {
            WAFToken responseWAFToken = state.values();
            for (WAFTokenResultCallback callback : callbackList) {
                try {
                    callback.onTokenResult(responseWAFToken, null);
                } catch (Exception e) {
                    SentryLogcatAdapter.e(logTag, "Exception occurred in customer implementation of tokenResultCallback", e);
                }
            }
        } else {
            for (WAFTokenResultCallback callback : callbackList) {
                try {
                    callback.onTokenResult(null, SDKError.INTERNAL_ERROR);
                } catch (Exception e) {
                    SentryLogcatAdapter.e(logTag, "Exception occurred in customer implementation of tokenResultCallback", e);
                }
            }
        }
    }

    /**
     * The retry count is always recorded; status and timestamp are recorded only when present.
     */
    private static void logRetryMetric(Object metricsSink, getInput result, int retryCount) {
        recordMetric(metricsSink, Constants.MetricName.NUMBER_OF_RETRIES, retryCount, Constants.MetricUnit.NONE);

        if (null != result.valueOf()) {
            recordMetric(metricsSink, Constants.MetricName.LAST_TOKEN_REFRESH_STATUS, result.valueOf().valueOf(), Constants.MetricUnit.NONE);
        }

        if (null != result.getHmac()) {
            recordMetric(metricsSink, Constants.MetricName.LAST_TOKEN_EXPIRY_TIMESTAMP, result.getHmac().getTime(), Constants.MetricUnit.MILLISECONDS);
        }
    }

    /**
     * Passed through a reflective transform in decodeString before being subtracted from each
     * alphabet entry.
     */
    private static int cipherKey;

    /**
     * When true, decodeString reads its input from the bytes argument and ignores the other two.
     */
    private static boolean decodeFromBytes;

    /**
     * When false (and decodeFromBytes is false), decodeString reads the int codes argument; when
     * true, it reads the chars argument.
     */
    private static boolean decodeFromChars;

    /**
     * Lookup table for decodeString; each entry is remapped reflectively before use.
     */
    private static char[] decodeAlphabet;

    /**
     * Synchronous refresh with its own metrics object. The loop stops once a state reports a
     * usable token, after getMaxRetryCount() failed attempts, or on any exception. With a maximum
     * of 0, it publishes the empty starting state without trying.
     */
    public final getInput refreshToken() {
        getInput newState = new getInput(new getInput.ChallengeInputEnvelope());
        getInput currentState = this.currentState;
        final Object metricsLogger = newHiddenInstance(1534248666, 51, (char) 7830, 314);
        int attempt = 0;
        while (true) {
            try {
                // The starting state is empty, so the first pass always refreshes unless the retry
                // limit is already reached.
                if (newState.getInput() || attempt >= configuration.getMaxRetryCount()) {
                    currentState = newState;
                    break;
                }
                newState = refreshState(currentState, metricsLogger);
                // On success the loop continues without sleeping or counting an attempt, and the
                // next check sees the new state.
                if (com.amazonaws.waf.mobilesdk.d.values.values_2.values_3 == newState.valueOf()) {
                    currentState = newState;
                    continue;
                }
                // Sleeps the same backoff as the background path, e.g. 100, 200, then 400 ms; an
                // interruption here ends the loop through the catch.
                Thread.sleep(computeBackoff(newState, attempt));
                attempt++;
                logRetryMetric(metricsLogger, newState, attempt);
            } catch (Exception ex) {
                SentryLogcatAdapter.e(logTag, "Unable to retrieve a new token", ex);
                break;
            }
            currentState = newState;
        }
        // Publishes without taking lock and returns the same state to the caller.
        this.currentState = currentState;
        return currentState;
    }

    // Decodes an obfuscated string into out[0]
    private static void decodeString(int[] codes, int offset, String chars, String bytes, Object[] out) {
        try {
            byte[] byteInput = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
            char[] charInput = chars != null ? chars.toCharArray() : null;
            DecodeCursor cursor = new DecodeCursor();
            char[] alphabet = decodeAlphabet;
            if (alphabet != null) {
                char[] mappedAlphabet = new char[alphabet.length];
                for (int index = 0; index < alphabet.length; index++) {
                    mappedAlphabet[index] = (Character) invokeHidden(332349963, 60, (char) 0, 187,
                            "", new Class<?>[]{int.class}, null, (int) alphabet[index]);
                }
                alphabet = mappedAlphabet;
            }
            int key = (Integer) invokeHidden(-674224197, 57, (char) 37977, 0,
                    "", new Class<?>[]{int.class}, null, cipherKey);

            if (decodeFromBytes) {
                cursor.length = byteInput.length;
                char[] result = new char[cursor.length];
                cursor.position = 0;
                while (cursor.position < cursor.length) {
                    result[cursor.position] = (char) (alphabet[byteInput[cursor.length - 1 - cursor.position] + offset] - key);
                    // Advances the cursor
                    invokeHidden(1512526856, 57, (char) 37977, 0, "",
                            new Class<?>[]{Object.class, Object.class}, null, cursor, cursor);
                }
                out[0] = new String(result);
                return;
            }

            if (!decodeFromChars) {
                cursor.length = codes.length;
                char[] result = new char[cursor.length];
                cursor.position = 0;
                while (cursor.position < cursor.length) {
                    result[cursor.position] = (char) (alphabet[codes[cursor.length - 1 - cursor.position] - offset] - key);
                    cursor.position++;
                }
                out[0] = new String(result);
                return;
            }

            cursor.length = charInput.length;
            char[] result = new char[cursor.length];
            cursor.position = 0;
            while (cursor.position < cursor.length) {
                result[cursor.position] = (char) (alphabet[charInput[cursor.length - 1 - cursor.position] - offset] - key);
                // Advances the cursor
                invokeHidden(1512526856, 57, (char) 37977, 0, "",
                        new Class<?>[]{Object.class, Object.class}, null, cursor, cursor);
            }
            out[0] = new String(result);
        } catch (Throwable e) {
            // Any failure, including a bad index or a missing alphabet, is rethrown unchecked.
            throw rethrow(e);
        }
    }

    /**
     * Widens int and long values to double and passes name, value and unit to the reflectively
     * resolved method on the given metrics object.
     */
    private static void recordMetric(Object metrics, Constants.MetricName name, double value, Constants.MetricUnit unit) {
        invokeHidden(156246227, 51, (char) 7830, 314, "getInput",
                new Class<?>[]{Constants.MetricName.class, double.class, Constants.MetricUnit.class},
                metrics, name, value, unit);
    }

    // Invokes a method of a class resolved through the SDK's class table, caching the resolved method
    private static Object invokeHidden(int cacheKey, int classIndex, char classKey, int classLength,
            String methodName, Class<?>[] parameterTypes, Object target, Object... arguments) {
        try {
            Object method = values.Metric.get(cacheKey);
            if (method == null) {
                method = ((Class<?>) values.getHmac(classIndex, classKey, classLength))
                        .getMethod(methodName, parameterTypes);
                values.Metric.put(cacheKey, method);
            }
            return ((Method) method).invoke(target, arguments);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw rethrow(cause);
            }
            throw rethrow(e);
        }
    }

    // Creates an instance of a class resolved through the SDK's class table, caching the resolved constructor
    private static Object newHiddenInstance(int cacheKey, int classIndex, char classKey, int classLength) {
        try {
            Object constructor = values.Metric.get(cacheKey);
            if (constructor == null) {
                constructor = ((Class<?>) values.getHmac(classIndex, classKey, classLength))
                        .getDeclaredConstructor();
                values.Metric.put(cacheKey, constructor);
            }
            return ((Constructor<?>) constructor).newInstance();
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw rethrow(cause);
            }
            throw rethrow(e);
        }
    }

    /**
     * With decodeFromBytes set, decodeString always takes the byte path, and the other two inputs
     * are ignored.
     */
    static void initStatics() {
        decodeFromBytes = true;
        decodeFromChars = true;
        decodeAlphabet = new char[]{};
        cipherKey = 366533679;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
