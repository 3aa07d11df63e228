/*
 * Holds the process-wide client for a REST backend of cars, bookings, carpools, coupons, payments
 * and teams. A single enum constant keeps the OkHttp client, the current authorization, user and
 * selected team, and offers one method per endpoint. Each endpoint method builds a RequestBuilder
 * from the backend scheme and domain, the authorization and the user agent, adds path segments and
 * optional parameters from a matching builder, and passes it to dispatchRequest. dispatchRequest
 * initializes the client on first use, attaches the device values and a cached AWS WAF token,
 * checks connectivity, and then runs the call synchronously or asynchronously through a
 * CallbackWrapper. Token, team and user are mirrored into private SharedPreferences so that init
 * can restore them on the next start.
 */
package de.torralix.fleetbutler_sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

import com.amazonaws.waf.mobilesdk.token.WAFConfiguration;
import com.amazonaws.waf.mobilesdk.token.WAFTokenProvider;
import com.amazonaws.waf.mobilesdk.token.WAFTokenResultCallback;
import com.fasterxml.jackson.databind.JavaType;

import de.torralix.fleetbutler_sdk.models.AppUserNotification;
import de.torralix.fleetbutler_sdk.models.AppUserNotificationResponse;
import de.torralix.fleetbutler_sdk.models.AppVersionResponse;
import de.torralix.fleetbutler_sdk.models.AvailabilitySlot;
import de.torralix.fleetbutler_sdk.models.AvailabilitySlotsResponse;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.BookingActionExecutionResponse;
import de.torralix.fleetbutler_sdk.models.BookingsResponse;
import de.torralix.fleetbutler_sdk.models.BuyableCouponsResponse;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.CarState;
import de.torralix.fleetbutler_sdk.models.Carpool;
import de.torralix.fleetbutler_sdk.models.CarpoolOperationDays;
import de.torralix.fleetbutler_sdk.models.CarpoolSettings;
import de.torralix.fleetbutler_sdk.models.CarpoolTrip;
import de.torralix.fleetbutler_sdk.models.CarpoolUser;
import de.torralix.fleetbutler_sdk.models.CarpoolsResponse;
import de.torralix.fleetbutler_sdk.models.CarsResponse;
import de.torralix.fleetbutler_sdk.models.ChargingStationResponse;
import de.torralix.fleetbutler_sdk.models.Coupon;
import de.torralix.fleetbutler_sdk.models.CouponsResponse;
import de.torralix.fleetbutler_sdk.models.Customer;
import de.torralix.fleetbutler_sdk.models.Damage;
import de.torralix.fleetbutler_sdk.models.DamageProtocol;
import de.torralix.fleetbutler_sdk.models.DamagesResponse;
import de.torralix.fleetbutler_sdk.models.DriversLog;
import de.torralix.fleetbutler_sdk.models.DriversLogsResponse;
import de.torralix.fleetbutler_sdk.models.EmptyHash;
import de.torralix.fleetbutler_sdk.models.EnumBookingScope;
import de.torralix.fleetbutler_sdk.models.EnumCarType;
import de.torralix.fleetbutler_sdk.models.EnumCarpoolDirection;
import de.torralix.fleetbutler_sdk.models.EnumCarpoolTripState;
import de.torralix.fleetbutler_sdk.models.EnumCarpoolUserRole;
import de.torralix.fleetbutler_sdk.models.EnumCarsOrder;
import de.torralix.fleetbutler_sdk.models.EnumCleanness;
import de.torralix.fleetbutler_sdk.models.EnumDamageKind;
import de.torralix.fleetbutler_sdk.models.EnumDamageLocation;
import de.torralix.fleetbutler_sdk.models.EnumDriversLogKind;
import de.torralix.fleetbutler_sdk.models.EnumForceReturnReason;
import de.torralix.fleetbutler_sdk.models.EnumNearVehicleState;
import de.torralix.fleetbutler_sdk.models.EnumOperatingSystem;
import de.torralix.fleetbutler_sdk.models.EnumReplayReason;
import de.torralix.fleetbutler_sdk.models.Family;
import de.torralix.fleetbutler_sdk.models.Link;
import de.torralix.fleetbutler_sdk.models.MissingReturnRequirement;
import de.torralix.fleetbutler_sdk.models.NewPayinSourceResponse;
import de.torralix.fleetbutler_sdk.models.OrganizationTeamSuggestion;
import de.torralix.fleetbutler_sdk.models.PayinSource;
import de.torralix.fleetbutler_sdk.models.PayinSourceResponse;
import de.torralix.fleetbutler_sdk.models.PaymentConfiguration;
import de.torralix.fleetbutler_sdk.models.PricingResponse;
import de.torralix.fleetbutler_sdk.models.ReplayStateResponse;
import de.torralix.fleetbutler_sdk.models.SearchTeamsResponse;
import de.torralix.fleetbutler_sdk.models.SignInResponse;
import de.torralix.fleetbutler_sdk.models.Tariff;
import de.torralix.fleetbutler_sdk.models.Team;
import de.torralix.fleetbutler_sdk.models.TeamsResponse;
import de.torralix.fleetbutler_sdk.models.User;
import de.torralix.fleetbutler_sdk.models.WebLoginResponse;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Declaring the type as an enum with one constant makes INSTANCE the only object that can exist.
 * Every field below is therefore state shared by all callers of the SDK: configuration set through
 * the setters, the session restored by init, and the lazily created HTTP client and WAF token
 * provider.
 */
public enum Api {
    INSTANCE;

    private static final String LOGGING_TAG = "FLEETBUTLER_API";
    /**
     * Passed as the tag argument to every RequestBuilder created in this class, including the
     * graph requests built by GraphitiApi.
     */
    private static final String CALL_TAG = "REQUEST_BUILDER";

    /**
     * Stores the bearer token string. setAuthorization writes an empty string here on sign-out,
     * and init reads it back, which makes isAuthorized false.
     */
    private static final String PREFERENCES_AUTH_TOKEN_KEY = "authToken";
    /**
     * Holds the selected team's id as a string, the same value placed in Authorization.team. It is
     * written only by setSelectedTeam.
     */
    private static final String PREFERENCES_AUTH_TEAM_KEY = "authTeam";
    /**
     * Holds the current user serialized with User.toJSON. An empty string means no user, and init
     * then skips User.fromJSON.
     */
    private static final String PREFERENCES_USER_KEY = "user";
    /**
     * Holds the selected team serialized with Team.toJSON. An empty string means no team was
     * selected.
     */
    private static final String PREFERENCES_TEAM_KEY = "team";

    /**
     * Makes init run once. Repeated init calls return immediately until reInit clears the flag,
     * and dispatchRequest checks it to initialize lazily.
     */
    private boolean mInitialized = false;
    /**
     * Built once at the end of init and reused for every endpoint call. It stays null until init
     * has run, which dispatchRequest also checks.
     */
    private OkHttpClient mClient = null;
    /**
     * The session attached to every RequestBuilder. init replaces it with values from preferences,
     * setAuthorization replaces it, and setSelectedTeam mutates its team field in place.
     */
    private Authorization mAuthorization = null;
    /**
     * Restored from preferences in init and replaced by setAuthorization. It is only read back
     * through getCurrentUser.
     */
    private User mCurrentUser = null;
    /**
     * Restored from preferences in init and replaced by setSelectedTeam. Its id is what goes into
     * the authorization's team field.
     */
    private Team mSelectedTeam = null;
    /**
     * Chooses between the two built-in default domains when no domain override is set. It also
     * decides whether init adds certificate pinning to the client.
     */
    private boolean mUseProductionServers = true;
    /**
     * Copied into every RequestBuilder as the user-agent argument. It may be null when
     * setUserAgent was never called.
     */
    private String mUserAgent = null;
    /**
     * Applied to each request in dispatchRequest, so a new value takes effect from the next
     * dispatched call.
     */
    private String mDeviceFingerPrint = null;
    /**
     * Applied to each request in dispatchRequest together with the fingerprint. The name is kept
     * as it stands in the code.
     */
    private String mCalleBexDeviceToken = null;
    /**
     * Created lazily by getCachedToken or fetchWAFToken, whichever runs first. Its token domain is
     * fixed at creation time, so later domain changes do not reach it.
     */
    private WAFTokenProvider mWAFTokenProvider = null;
    /**
     * Optional override for the URL scheme. When null, getBackendScheme falls back to https.
     */
    private String mBackendScheme = null;
    /**
     * Optional override for host plus path prefix. When null, getBackendDomain picks one of the
     * two defaults based on mUseProductionServers.
     */
    private String mBackendDomain = null;

    /**
     * Static accessor for the single instance. GraphitiApi uses it to reach the shared state from
     * a static nested class.
     */
    public static Api getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the override when one is set, otherwise https. It is called each time a request is
     * built, so a changed override applies to the next request.
     */
    public String getBackendScheme() {
        if (mBackendScheme != null)
            return mBackendScheme;

        return "https";
    }

    /**
     * The returned value is a host followed by an api path segment rather than a bare host. Both
     * the pinning setup and the WAF domain strip or parse it for that reason.
     */
    public String getBackendDomain() {
        if (mBackendDomain != null)
            return mBackendDomain;

        // Without an override, the production flag set by init picks the domain. Before init runs
        // the flag defaults to true, so the production default is used.
        if (mUseProductionServers)
            return "portal.carsharing.example/api";

        return "prerelease.carsharing.example/api";
    }

    /**
     * Affects requests built after the call. The pinning host is computed only inside init, so set
     * this before init or use reInit when pinning should follow the override.
     */
    public void setBackendScheme(@Nullable String scheme) {
        mBackendScheme = scheme;
    }

    /**
     * Changes the base for later requests immediately. The pinning host and the WAF provider's
     * domain are computed only once, in init and on first provider creation, so set this before
     * those run.
     */
    public void setBackendDomain(@Nullable String domain) {
        mBackendDomain = domain;
    }

    /**
     * Null is accepted and passed on as the user agent of every later RequestBuilder.
     */
    public void setUserAgent(@Nullable String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * Stored here and copied onto each RequestBuilder in dispatchRequest, so it must be set before
     * the requests it should accompany are dispatched.
     */
    public void setDeviceFingerprint(@Nullable String deviceFingerPrint) {
        mDeviceFingerPrint = deviceFingerPrint;
    }

    /**
     * Stored and copied onto each RequestBuilder in dispatchRequest, the same way as the
     * fingerprint.
     */
    public void setCalleBexDeviceToken(@Nullable String CalleBexDeviceToken) { mCalleBexDeviceToken = CalleBexDeviceToken; }

    /**
     * Convenience form that selects the production servers and passes no role and no interceptor.
     */
    public void init(final Context applicationContext) {
        init(applicationContext, true, null, null);
    }

    /**
     * Restores the persisted session, chooses the server set, starts the WAF token fetch and
     * builds the shared HTTP client. The role is not read from preferences: it comes from this
     * argument on every init. The interceptor argument is not added to the client builder in this
     * method.
     */
    public void init(final Context applicationContext, final boolean useProductionServer, @Nullable final String role, @Nullable final Interceptor interceptor) {
        // Makes repeated calls a no-op, so only the first argument set counts until reInit is
        // called.
        if (mInitialized)
            return;
        // The flag is set before any work, so a second init during this call returns at once
        // instead of building a second client.
        mInitialized = true;

        // Read by getBackendDomain just below, so it has to be assigned before the pinning host is
        // derived.
        mUseProductionServers = useProductionServer;

        // Find persistent authorization
        final SharedPreferences prefs = getPreferences(applicationContext);
        // The stored value wins. The in-memory token is only the fallback when the key was never
        // written. After reInit with an empty preferences file, an existing token in memory
        // survives; after a sign-out the stored empty string is restored instead.
        final String token = prefs.getString(PREFERENCES_AUTH_TOKEN_KEY, mAuthorization != null
                ? mAuthorization.token
                : null);
        // The team id follows the same rule as the token: the stored value first, then the
        // in-memory value when no key exists.
        final String team = prefs.getString(PREFERENCES_AUTH_TEAM_KEY, mAuthorization != null
                ? mAuthorization.team
                : null);
        // Always creates a new Authorization object, so references to the previous one held
        // elsewhere no longer track team changes.
        mAuthorization = new Authorization(token, team, role);

        // Find persistent user
        final String userJSON = prefs.getString(PREFERENCES_USER_KEY, "");
        final String teamJSON = prefs.getString(PREFERENCES_TEAM_KEY, "");
        // Empty means nothing was saved, either because the key is missing or because
        // setAuthorization wrote an empty string on sign-out.
        if (userJSON.length() > 0)
            mCurrentUser = User.fromJSON(userJSON);
        // The selected team is restored independently of the user, so a saved team can come back
        // even when no user JSON is stored.
        if (teamJSON.length() > 0)
            mSelectedTeam = Team.fromJSON(teamJSON);

        // Setup Client
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Pinning is applied only for the production setting. The prerelease choice gets a client
        // without a CertificatePinner.
        if (mUseProductionServers){
            try {
                CertificatePinner certificatePinner = new CertificatePinner.Builder()
                        .add(new URL(getBackendScheme() + "://" + getBackendDomain()).getHost(),
                                "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
                                "sha256/f0KW/FtqTjs108NpYj42SrGvOB2PpxIVM8nWxjPqJGE=",
                                "sha256/NqvDJlas/GRcYbcWE8S/IceH9cq77kg0jVhZeAPXq8k=",
                                "sha256/9+ze1cZgR9KO1kZrVDxA4HQ6voHRCSVNz4RdTCx4U8U=",
                                "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=",
                                "sha256/fbe3018031f9586bcbf41727e417b7d1c45c2f47f93be372a17b96b50757d5a2",
                                "sha256/7f4296fc5b6a4e3b35d3c369623e364ab1af381d8fa7121533c9d6c633ea2461",
                                "sha256/36abc32656acfc645c61b71613c4bf21c787f5cabbee48348d58597803d7abc9",
                                "sha256/f7ecded5c66047d28ed6466b543c40e0743abe81d109254dcf845d4c2c7853c5",
                                "sha256/2b071c59a0a0ae76b0eadb2bad23bad4580b69c3601b630c2eaf0613afa83f92")
                        .build();
                // Reassigning the builder keeps the fluent OkHttp style; the pinner becomes part
                // of the client built at the end of init.
                builder = builder.certificatePinner(certificatePinner);
            }catch (MalformedURLException e){
                // When the scheme and domain do not form a URL, the stack trace is printed and
                // init goes on without pinning instead of failing.
                e.printStackTrace();
            }
        }
        // Starts a token fetch early, so the first request may already find a cached token. The
        // fetch is skipped when the UI-test system property is set.
        if (!isTestEnvironment())
            fetchWAFToken(applicationContext);
        // Sets a 30-second write timeout and a 90-second read timeout. The connect timeout is left
        // at OkHttp's default.
        mClient = builder
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Gates every WAF token interaction in init and dispatchRequest.
     */
    public boolean isTestEnvironment(){
        return isRunningInUnitTest() || isRunningInUITest();
    }

    /**
     * Returns a constant false, so isTestEnvironment depends only on the test.execution system
     * property.
     */
    private boolean isRunningInUnitTest(){
        return false;
    }

    /**
     * Determine whether the code runs in a UI test or not.
     *
     * <p>The system property {@code "test.execution"} has to be set to {@code "ui"}
     * for the function to return {@code true}.</p>
     *
     * @return Whether the current code path is invoked by a UI test.
     */
    private boolean isRunningInUITest(){
        final String executionVar = System.getProperty("test.execution");
        // The comparison is exact and case-sensitive, so a value of "UI" or " ui" does not count
        // as a UI test.
        return executionVar != null && executionVar.equals("ui");
    }

    /**
     * Clearing the flag forces the full init path again with new settings. The in-memory
     * authorization becomes the fallback for keys missing from preferences. The existing WAF token
     * provider and its domain are kept.
     */
    public void reInit(final Context applicationContext, final boolean useProductionServer, @Nullable final String role, @Nullable final Interceptor interceptor) {
        // Must come before init, because init returns immediately while the flag is still true.
        mInitialized = false;
        init(applicationContext, useProductionServer, role, interceptor);
    }

    /**
     * One preferences file named after this class, in private mode. Every persisted session key in
     * this class lives in this file.
     */
    private SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }

    /**
     * Replaces the session in memory first, so it takes effect even without a context. When
     * persisted, a null auth or user is written as an empty string rather than removed. The team
     * id is not written here; setSelectedTeam handles it.
     */
    public void setAuthorization(final Context context, final Authorization auth, final User user) {
        mAuthorization = auth;
        mCurrentUser = user;

        // A null context still updates memory but leaves preferences untouched, so the change is
        // lost on the next process start.
        if (null == context)
            return;

        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Only the token is persisted from the Authorization. Its team and role are not written by
        // this method.
        editor.putString(PREFERENCES_AUTH_TOKEN_KEY, auth != null ? auth.token : "");
        editor.putString(PREFERENCES_USER_KEY, user != null ? user.toJSON() : "");
        // apply writes asynchronously, so a process killed right after this call may not have
        // saved the values.
        editor.apply();
    }

    /**
     * Opens the socket with a newly created default OkHttpClient rather than mClient, so the
     * timeouts and pinning configured in init do not apply to it.
     */
    public WebSocket createWebSocket(final Request request, final WebSocketListener listener) {
        return new OkHttpClient().newWebSocket(request, listener);
    }

    /**
     * False when there is no authorization object or when its token is null or empty, for example
     * before init or after signOut.
     */
    public boolean isAuthorized() {
        return mAuthorization != null && mAuthorization.isAuthorized();
    }

    public Authorization getAuthorization() {
        return mAuthorization;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

    public Team getSelectedTeam() {
        return mSelectedTeam;
    }

    /**
     * Always updates the in-memory team first. It then writes the team id into the current
     * authorization, so later requests carry it, and persists both the id and the team JSON.
     */
    public void setSelectedTeam(final Context context, final Team team) {
        mSelectedTeam = team;

        // Without an authorization the team is kept only in memory. Nothing is written to
        // preferences, because the persisting code comes after this return.
        if (null == mAuthorization) {
            return;
        }
        // Set according team
        if (team != null) {
            // The id is stored as a string. For a team with id 7, the authorization's team field
            // becomes "7".
            mAuthorization.team = String.valueOf(team.id);
        } else {
            // Clearing the selection also clears the team on the authorization, so later requests
            // go out without a team.
            mAuthorization.team = null;
        }

        // A null context stops after the in-memory changes, the same rule that setAuthorization
        // follows.
        if (null == context)
            return;

        SharedPreferences.Editor editor = getPreferences(context).edit();
        // When the team is null, the value passed here is null as well, since the authorization's
        // team field was just cleared.
        editor.putString(PREFERENCES_AUTH_TEAM_KEY, mAuthorization != null ? mAuthorization.team : "");
        // Stores the full team JSON so that init can restore the Team object, and not only its id.
        editor.putString(PREFERENCES_TEAM_KEY, team != null ? team.toJSON() : "");
        editor.apply();
    }

    /**
     * Must run in this order: setAuthorization installs the new authorization first, because
     * setSelectedTeam writes the team id into whatever authorization is current and does nothing
     * when it is null.
     */
    protected void onLogin(final Context applicationContext, final Authorization authorization, final User currentUser, List<Team> teams) {
        // Update API with authorization
        setAuthorization(applicationContext, authorization, currentUser);

        // Auto-select team
        Team preferredTeam = null;
        // The first team in the list is chosen. A null or empty list leaves preferredTeam null,
        // which clears any earlier selection.
        if (null != teams && !teams.isEmpty()) {
            preferredTeam = teams.get(0);
        }

        setSelectedTeam(applicationContext, preferredTeam);
    }

    /**
     * Clears the team before the authorization. setSelectedTeam returns early when no
     * authorization exists, so the reverse order would leave the old team id and team JSON in
     * preferences.
     */
    public void signOut(Context context, final Callback<EmptyHash> callback) {
        setSelectedTeam(context, null);
        setAuthorization(context, null, null);
        // Reports success locally through the usual callback wrapper. No request is sent to the
        // backend when signing out.
        new CallbackWrapper<>(context, callback, EmptyHash.class).dispatchSuccess(new EmptyHash());
    }

    /**
     * Every endpoint ends here. Device values and the WAF token are attached, the call is built,
     * connectivity is checked, and the call then runs asynchronously or on the caller's thread.
     * Both outcomes reach the caller only through callbackWrapper; the callback argument only
     * chooses between sync and async.
     */
    public void dispatchRequest(final Context applicationContext, final RequestBuilder requestBuilder, @Nullable Callback callback, CallbackWrapper callbackWrapper) {
        // A call made before any explicit init initializes with the production defaults and no
        // role. Code that needs the prerelease servers must call init itself before the first
        // request.
        if (!mInitialized || mClient == null) {
            init(applicationContext);
        }

        // Set on every dispatch, so a fingerprint changed between calls is picked up by the next
        // request. A null value is passed through.
        requestBuilder.setDeviceFingerprint(mDeviceFingerPrint);
        requestBuilder.setCalleBexDeviceToken(mCalleBexDeviceToken);
        // Under the UI-test property no token is requested, so requests go out without one.
        if (!isTestEnvironment()) {
            final String newToken = getCachedToken(applicationContext);
            // A null token means none is cached yet. The request is then sent without it, while
            // getCachedToken has already started a fetch in the background.
            if (newToken != null)
                requestBuilder.setWAFToken(newToken);
        }

        // The Call is created before the connectivity check so that the offline failure can hand a
        // real Call object to onFailure.
        final Call call = mClient.newCall(requestBuilder.build());

        // Check connectivity
        if (!isOnline(applicationContext)) {
            // The offline case is reported as an IOException with the message "No connection" and
            // never reaches the network. A null context also ends here, because isOnline returns
            // false for it.
            callbackWrapper.onFailure(call, new IOException("No connection"));
            return;
        }

        // Execute the call asynchronously unless the callback asks for a synchronous call
        if (null == callback || callback.getAsync()) {
            call.enqueue(callbackWrapper);
        } else {
            // execute the call synchronously
            try {
                // Synchronous mode blocks the calling thread for up to the read timeout and
                // delivers the response on that same thread.
                callbackWrapper.onResponse(call, call.execute());
            } catch (IOException e) {
                // IO failures of the synchronous call go to the same onFailure path as failures of
                // the asynchronous call.
                callbackWrapper.onFailure(call, e);
            }
        }
    }

    /**
     * Answers whether a network is active and connected or still connecting. A null context or a
     * missing connectivity service counts as offline.
     */
    private boolean isOnline(final Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // isConnectedOrConnecting is also true while a connection is still being set up, so a
        // request may still fail with an IOException after passing this check.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public String toString() {
        // Reports only the init flag and whether a user is present. The token, the team and user
        // details never appear in the text.
        return "Api (initialized: " + mInitialized + ", user-present: " + (mCurrentUser != null) + ")";
    }

    // Creates a WAF token provider for the backend domain
    private WAFTokenProvider getNewWAFTokenProvider(final Context applicationContext) {
        // URL used by the AWS SDK to request a token
        URL applicationIntegrationUrl;
        // The integration URL is a fixed literal, so MalformedURLException can only occur if that
        // literal is edited.
        try {
            applicationIntegrationUrl = new URL("https://waf-integration-id.eu-central-1.sdk.awswaf.com/WAF_INTEGRATION_ID/WAF_PATH_ID/");
        } catch (final MalformedURLException e) {
            SentryLogcatAdapter.w("SDK-LOGS", "Malformed integration URL to receive a WAF token");
            // After logging, the checked exception is rethrown unchecked. It would surface from
            // init, getCachedToken or fetchWAFToken, whichever created the provider.
            throw new RuntimeException(e);
        }

        // The token domain is the backend domain with "/api" removed. For example, "host/api"
        // becomes "host". replace removes every occurrence, not only a trailing one.
        String tokenDomainUrl = Api.getInstance().getBackendDomain().replace("/api", "");

        // Background refresh keeps the provider renewing its token. setTokenCookie(false) keeps
        // the token out of a cookie, so dispatchRequest attaches it explicitly through
        // setWAFToken.
        WAFConfiguration configuration =
                WAFConfiguration.builder()
                        .applicationIntegrationURL(applicationIntegrationUrl)
                        .domainName(tokenDomainUrl)
                        .backgroundRefreshEnabled(true)
                        .setTokenCookie(false)
                        .build();

        // The long-lived provider receives the application context rather than whatever context
        // was passed in.
        return new WAFTokenProvider(applicationContext.getApplicationContext(), configuration);
    }

    /**
     * Get the current (cached) WAF token.
     * Also generates a new WAFTokenProvider if none was requested yet.
     * If no token is available yet, a new one is requested in the background.
     * @param applicationContext The application's context, required to fetch a new WAF token
     * @return The WAF token, or null if none is available yet
     */
    private String getCachedToken(Context applicationContext){
        // The provider is created lazily on first use, so the backend domain at that moment
        // decides its token domain for the rest of the process.
        if (mWAFTokenProvider == null)
            mWAFTokenProvider = getNewWAFTokenProvider(applicationContext);
        // Reads the provider's current token without waiting. It returns null until the first
        // fetch has completed.
        String immediateToken =  mWAFTokenProvider.getToken().getValue();
        if (immediateToken == null) {
            // A missing token triggers another asynchronous fetch. The current request still
            // returns null and goes out without a token.
            fetchWAFToken(applicationContext);
        }
        return immediateToken;
    }

    /*
     * Request a new WAF token from AWS. This call is async; a warning is logged if no token is received.
     */
    private void fetchWAFToken(Context applicationContext){
        // Uses the same lazy creation as getCachedToken, so whichever of the two runs first
        // creates the only provider.
        if (mWAFTokenProvider == null)
            mWAFTokenProvider = getNewWAFTokenProvider(applicationContext);
        // The callback only logs. A missing token does not fail anything here; later requests
        // simply go out without one until a token arrives.
        WAFTokenResultCallback tokenResultCallback = (wafToken, error) -> {
            if (wafToken == null) {
                SentryLogcatAdapter.w("SDK-LOGS", "!Received a null WAF token!");
            }
        };
        // Registers the callback with the provider, which invokes it once a token or an error is
        // available.
        mWAFTokenProvider.onTokenReady(tokenResultCallback);
    }

    // Endpoints

    public void getCurrentAppVersion(final Context applicationContext, final ParamsForGetCurrentAppVersionBuilder parameters, final Callback<AppVersionResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("app_version");
        // GET app_version. The optional os and version values become query parameters, and the
        // reply is parsed as AppVersionResponse.
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, AppVersionResponse.class));
    }

    /**
     * Passing null parameters skips the query step, so the request has only the bare app_version
     * path.
     */
    public void getCurrentAppVersion(final Context applicationContext, final Callback<AppVersionResponse> callback) {
        getCurrentAppVersion(applicationContext, null, callback);
    }

    /**
     * POST token with email and password from the builder added through addParams rather than as
     * query parameters. Like every call it carries the current authorization, which before sign-in
     * may hold no token. The reply is parsed as SignInResponse.
     */
    public void signIn(final Context applicationContext, final ParamsForSignInBuilder parameters, final Callback<SignInResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("token");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, SignInResponse.class));
    }

    /**
     * Sends the sign-in request with no email or password, since null parameters skip addParams
     * entirely.
     */
    public void signIn(final Context applicationContext, final Callback<SignInResponse> callback) {
        signIn(applicationContext, null, callback);
    }

    /**
     * POST convert_temporary_token, sending the temporary_token value through addParams. The reply
     * is parsed into the same SignInResponse type as a regular sign-in.
     */
    public void signInUsingTemporaryToken(final Context applicationContext, final ParamsForSignInUsingTemporaryTokenBuilder parameters, final Callback<SignInResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("convert_temporary_token");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, SignInResponse.class));
    }

    /**
     * The overload without parameters sends the conversion request with no temporary_token value.
     */
    public void signInUsingTemporaryToken(final Context applicationContext, final Callback<SignInResponse> callback) {
        signInUsingTemporaryToken(applicationContext, null, callback);
    }

    /**
     * POST password with the optional email from the builder. The reply type is EmptyHash, so
     * success carries no data.
     */
    public void sendResetPasswordInstructions(final Context applicationContext, final ParamsForSendResetPasswordInstructionsBuilder parameters, final Callback<EmptyHash> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("password");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, EmptyHash.class));
    }

    /**
     * Sends the reset request with no email, because null parameters add nothing.
     */
    public void sendResetPasswordInstructions(final Context applicationContext, final Callback<EmptyHash> callback) {
        sendResetPasswordInstructions(applicationContext, null, callback);
    }

    /**
     * POST confirmation without any parameters. The server decides what to confirm from the
     * authorization sent with the request, and success yields an EmptyHash.
     */
    public void sendConfirmation(final Context applicationContext,final Callback<EmptyHash> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("confirmation");
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, EmptyHash.class));
    }

    /**
     * GET account for the user identified by the current authorization. The reply is parsed into a
     * User, but this method does not store it as mCurrentUser.
     */
    public void getAccount(final Context applicationContext,final Callback<User> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("account");
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, User.class));
    }

    /**
     * PATCH account with only the fields set on the builder. Keys never set are absent from the
     * map, so they are not sent. The updated User comes back in the reply.
     */
    public void updateAccount(final Context applicationContext, final ParamsForUpdateAccountBuilder parameters, final Callback<User> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.PATCH, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("account");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, User.class));
    }

    /**
     * Sends a PATCH with no fields at all, because null parameters skip addParams.
     */
    public void updateAccount(final Context applicationContext, final Callback<User> callback) {
        updateAccount(applicationContext, null, callback);
    }

    /**
     * POST account/create_web_login_token with an optional redirect value. The two path segments
     * are appended in order, and the reply is a WebLoginResponse.
     */
    public void createWebLoginUrl(final Context applicationContext, final ParamsForCreateWebLoginUrlBuilder parameters, final Callback<WebLoginResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("account")
                .addPath("create_web_login_token");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, WebLoginResponse.class));
    }

    /**
     * Requests a web login token without a redirect value.
     */
    public void createWebLoginUrl(final Context applicationContext, final Callback<WebLoginResponse> callback) {
        createWebLoginUrl(applicationContext, null, callback);
    }

    /**
     * PATCH customer with the address, identity and tax fields set on the builder. The reply is
     * parsed as a Customer.
     */
    public void updateCustomer(final Context applicationContext, final ParamsForUpdateCustomerBuilder parameters, final Callback<Customer> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.PATCH, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("customer");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Customer.class));
    }

    /**
     * Sends a PATCH on customer with no fields.
     */
    public void updateCustomer(final Context applicationContext, final Callback<Customer> callback) {
        updateCustomer(applicationContext, null, callback);
    }

    /**
     * GET customer/payment_configuration with no parameters. The reply is parsed as
     * PaymentConfiguration.
     */
    public void getPaymentConfigurationUrl(final Context applicationContext,final Callback<PaymentConfiguration> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("customer")
                .addPath("payment_configuration");
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, PaymentConfiguration.class));
    }

    /**
     * GET carpools with optional lat, lng, page and public_mode query values. The reply is a
     * CarpoolsResponse.
     */
    public void getCarpools(final Context applicationContext, final ParamsForGetCarpoolsBuilder parameters, final Callback<CarpoolsResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("carpools");
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, CarpoolsResponse.class));
    }

    /**
     * Lists carpools with no query values; the server's defaults apply.
     */
    public void getCarpools(final Context applicationContext, final Callback<CarpoolsResponse> callback) {
        getCarpools(applicationContext, null, callback);
    }

    /**
     * GET carpools/{id}. String.valueOf turns a null id into the literal segment "null". Optional
     * lat and lng go in the query string.
     */
    public void getCarpool(final Context applicationContext, final String id, final ParamsForGetCarpoolBuilder parameters, final Callback<Carpool> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("carpools")
                .addPath(String.valueOf(id));
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Carpool.class));
    }

    /**
     * Fetches a single carpool without position query values.
     */
    public void getCarpool(final Context applicationContext, final String id, final Callback<Carpool> callback) {
        getCarpool(applicationContext, id, null, callback);
    }

    /**
     * POST carpools, sending address, days, direction, coordinates, seats and search flag through
     * addParams. The created Carpool is returned.
     */
    public void createCarpool(final Context applicationContext, final ParamsForCreateCarpoolBuilder parameters, final Callback<Carpool> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("carpools");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Carpool.class));
    }

    /**
     * Creates a carpool from an empty parameter set.
     */
    public void createCarpool(final Context applicationContext, final Callback<Carpool> callback) {
        createCarpool(applicationContext, null, callback);
    }

    /**
     * PATCH carpools/{id} with any subset of the fields accepted by createCarpool; only keys set
     * on the builder are included.
     */
    public void updateCarpool(final Context applicationContext, final String id, final ParamsForUpdateCarpoolBuilder parameters, final Callback<Carpool> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.PATCH, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("carpools")
                .addPath(String.valueOf(id));
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Carpool.class));
    }

    /**
     * Sends a PATCH for the carpool with no fields.
     */
    public void updateCarpool(final Context applicationContext, final String id, final Callback<Carpool> callback) {
        updateCarpool(applicationContext, id, null, callback);
    }

    /**
     * DELETE carpools/{id} with no parameters. The reply is still parsed as a Carpool.
     */
    public void deleteCarpool(final Context applicationContext, final String id,final Callback<Carpool> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.DELETE, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("carpools")
                .addPath(String.valueOf(id));
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Carpool.class));
    }

    /**
     * GET carpool_settings, a single resource with no id or parameters.
     */
    public void getCarpoolSettings(final Context applicationContext,final Callback<CarpoolSettings> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("carpool_settings");
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, CarpoolSettings.class));
    }

    /**
     * PATCH carpool_settings with the accepted_terms and activated_bonus_programm flags.
     */
    public void updateCarpoolSettings(final Context applicationContext, final ParamsForUpdateCarpoolSettingsBuilder parameters, final Callback<CarpoolSettings> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.PATCH, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("carpool_settings");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, CarpoolSettings.class));
    }

    /**
     * Sends a PATCH on carpool_settings with no flags.
     */
    public void updateCarpoolSettings(final Context applicationContext, final Callback<CarpoolSettings> callback) {
        updateCarpoolSettings(applicationContext, null, callback);
    }

    /**
     * PATCH carpools/{id}/trips/{tripId}. For id "5" and tripId "9", the path segments are
     * carpools, 5, trips, 9. participate and state travel through addParams.
     */
    public void updateCarpoolTrip(final Context applicationContext, final String id, final String tripId, final ParamsForUpdateCarpoolTripBuilder parameters, final Callback<CarpoolTrip> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.PATCH, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("carpools")
                .addPath(String.valueOf(id))
                .addPath("trips")
                .addPath(String.valueOf(tripId));
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, CarpoolTrip.class));
    }

    /**
     * Updates the trip with an empty parameter set.
     */
    public void updateCarpoolTrip(final Context applicationContext, final String id, final String tripId, final Callback<CarpoolTrip> callback) {
        updateCarpoolTrip(applicationContext, id, tripId, null, callback);
    }

    /**
     * POST carpools/{id}/users, sending address, coordinates, message and trip date. The reply is
     * the resulting CarpoolUser.
     */
    public void requestCarpoolAccess(final Context applicationContext, final String id, final ParamsForRequestCarpoolAccessBuilder parameters, final Callback<CarpoolUser> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("carpools")
                .addPath(String.valueOf(id))
                .addPath("users");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, CarpoolUser.class));
    }

    /**
     * Sends the access request with no address, message or date.
     */
    public void requestCarpoolAccess(final Context applicationContext, final String id, final Callback<CarpoolUser> callback) {
        requestCarpoolAccess(applicationContext, id, null, callback);
    }

    /**
     * DELETE carpools/{id}/users with no user id in the path, so the server picks the member from
     * the authorization. Success yields an EmptyHash.
     */
    public void leaveCarpool(final Context applicationContext, final String id,final Callback<EmptyHash> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.DELETE, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("carpools")
                .addPath(String.valueOf(id))
                .addPath("users");
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, EmptyHash.class));
    }

    /**
     * PATCH carpools/{id}/users/{userId} carrying the new role. The updated CarpoolUser is
     * returned.
     */
    public void updateCarpoolMembership(final Context applicationContext, final String id, final String userId, final ParamsForUpdateCarpoolMembershipBuilder parameters, final Callback<CarpoolUser> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.PATCH, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("carpools")
                .addPath(String.valueOf(id))
                .addPath("users")
                .addPath(String.valueOf(userId));
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, CarpoolUser.class));
    }

    /**
     * Sends the membership PATCH without a role value.
     */
    public void updateCarpoolMembership(final Context applicationContext, final String id, final String userId, final Callback<CarpoolUser> callback) {
        updateCarpoolMembership(applicationContext, id, userId, null, callback);
    }

    /**
     * GET cars with the many filters of ParamsForGetCarsAvailableBuilder as query parameters, such
     * as a bounding box, a time window, types and order. The reply is a CarsResponse.
     */
    public void getCarsAvailable(final Context applicationContext, final ParamsForGetCarsAvailableBuilder parameters, final Callback<CarsResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("cars");
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, CarsResponse.class));
    }

    /**
     * Lists cars without filters; the server applies its defaults.
     */
    public void getCarsAvailable(final Context applicationContext, final Callback<CarsResponse> callback) {
        getCarsAvailable(applicationContext, null, callback);
    }

    /**
     * GET cars/{carId}/availability with the optional is_private query flag. An Integer id is
     * turned into a path segment with String.valueOf.
     */
    public void getCarAvailability(final Context applicationContext, final Integer carId, final ParamsForGetCarAvailabilityBuilder parameters, final Callback<AvailabilitySlotsResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("cars")
                .addPath(String.valueOf(carId))
                .addPath("availability");
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, AvailabilitySlotsResponse.class));
    }

    /**
     * Requests availability without the is_private flag.
     */
    public void getCarAvailability(final Context applicationContext, final Integer carId, final Callback<AvailabilitySlotsResponse> callback) {
        getCarAvailability(applicationContext, carId, null, callback);
    }

    /**
     * GET cars/{carId}/pricing. The time window, coupon, extras and planned distance go in as
     * query values, and the reply is a PricingResponse.
     */
    public void getCarPricing(final Context applicationContext, final Integer carId, final ParamsForGetCarPricingBuilder parameters, final Callback<PricingResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("cars")
                .addPath(String.valueOf(carId))
                .addPath("pricing");
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, PricingResponse.class));
    }

    /**
     * Requests pricing with no window or extras.
     */
    public void getCarPricing(final Context applicationContext, final Integer carId, final Callback<PricingResponse> callback) {
        getCarPricing(applicationContext, carId, null, callback);
    }

    /**
     * POST cars/{carId}/replay_state with the booking id, car state, timestamp, reason, parking
     * hint and replay secret sent through addParams. The reply is a ReplayStateResponse.
     */
    public void replayCarState(final Context applicationContext, final Integer carId, final ParamsForReplayCarStateBuilder parameters, final Callback<ReplayStateResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("cars")
                .addPath(String.valueOf(carId))
                .addPath("replay_state");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, ReplayStateResponse.class));
    }

    /**
     * Sends the replay request with no body fields.
     */
    public void replayCarState(final Context applicationContext, final Integer carId, final Callback<ReplayStateResponse> callback) {
        replayCarState(applicationContext, carId, null, callback);
    }

    /**
     * GET cars/{carId}, with the same pricing-related query values as getCarPricing plus flags for
     * the next available slot and unavailable cars.
     */
    public void getCar(final Context applicationContext, final Integer carId, final ParamsForGetCarBuilder parameters, final Callback<Car> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("cars")
                .addPath(String.valueOf(carId));
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Car.class));
    }

    /**
     * Fetches the car with no query values.
     */
    public void getCar(final Context applicationContext, final Integer carId, final Callback<Car> callback) {
        getCar(applicationContext, carId, null, callback);
    }

    /**
     * GET cars/{carId}/tariff with an optional is_private flag. Unlike the other car calls, this
     * one takes the id as a String.
     */
    public void getCarTariff(final Context applicationContext, final String carId, final ParamsForGetCarTariffBuilder parameters, final Callback<Tariff> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("cars")
                .addPath(String.valueOf(carId))
                .addPath("tariff");
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Tariff.class));
    }

    /**
     * Fetches the tariff without the is_private flag.
     */
    public void getCarTariff(final Context applicationContext, final String carId, final Callback<Tariff> callback) {
        getCarTariff(applicationContext, carId, null, callback);
    }

    /**
     * GET buyable_coupons, paged through the page query value. ignore_team_scope is sent when set
     * on the builder.
     */
    public void getBuyableCoupons(final Context applicationContext, final ParamsForGetBuyableCouponsBuilder parameters, final Callback<BuyableCouponsResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("buyable_coupons");
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, BuyableCouponsResponse.class));
    }

    /**
     * Lists buyable coupons with the server's default page and scope.
     */
    public void getBuyableCoupons(final Context applicationContext, final Callback<BuyableCouponsResponse> callback) {
        getBuyableCoupons(applicationContext, null, callback);
    }

    /**
     * POST buyable_coupons/{code}/buy with the payin source id and terms acceptance. The code is
     * used as a path segment as given, and the bought Coupon is returned.
     */
    public void buyCouponCode(final Context applicationContext, final String code, final ParamsForBuyCouponCodeBuilder parameters, final Callback<Coupon> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("buyable_coupons")
                .addPath(String.valueOf(code))
                .addPath("buy");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Coupon.class));
    }

    /**
     * Sends the purchase without a payin source or terms acceptance.
     */
    public void buyCouponCode(final Context applicationContext, final String code, final Callback<Coupon> callback) {
        buyCouponCode(applicationContext, code, null, callback);
    }

    /**
     * GET coupons, the wallet list, with optional page and ignore_team_scope query values.
     */
    public void getCouponsInWallet(final Context applicationContext, final ParamsForGetCouponsInWalletBuilder parameters, final Callback<CouponsResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("coupons");
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, CouponsResponse.class));
    }

    /**
     * Lists wallet coupons with the server's defaults.
     */
    public void getCouponsInWallet(final Context applicationContext, final Callback<CouponsResponse> callback) {
        getCouponsInWallet(applicationContext, null, callback);
    }

    /**
     * POST coupons with the code to add. The reply is an EmptyHash.
     */
    public void addCouponToWallet(final Context applicationContext, final ParamsForAddCouponToWalletBuilder parameters, final Callback<EmptyHash> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("coupons");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, EmptyHash.class));
    }

    /**
     * Posts to coupons with no code, since null parameters skip addParams.
     */
    public void addCouponToWallet(final Context applicationContext, final Callback<EmptyHash> callback) {
        addCouponToWallet(applicationContext, null, callback);
    }

    /**
     * GET teams with an optional page query value. The reply is a TeamsResponse.
     */
    public void getTeams(final Context applicationContext, final ParamsForGetTeamsBuilder parameters, final Callback<TeamsResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("teams");
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, TeamsResponse.class));
    }

    /**
     * Lists teams without a page value.
     */
    public void getTeams(final Context applicationContext, final Callback<TeamsResponse> callback) {
        getTeams(applicationContext, null, callback);
    }

    /**
     * GET teams/{id} with no parameters, returning a single Team.
     */
    public void getTeam(final Context applicationContext, final String id,final Callback<Team> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("teams")
                .addPath(String.valueOf(id));
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Team.class));
    }

    /**
     * POST teams/{id}/suggest_for_organization with the organization_id. The reply is an
     * OrganizationTeamSuggestion.
     */
    public void createOrganizationTeamSuggestion(final Context applicationContext, final String id, final ParamsForCreateOrganizationTeamSuggestionBuilder parameters, final Callback<OrganizationTeamSuggestion> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("teams")
                .addPath(String.valueOf(id))
                .addPath("suggest_for_organization");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, OrganizationTeamSuggestion.class));
    }

    /**
     * Sends the suggestion with no organization id.
     */
    public void createOrganizationTeamSuggestion(final Context applicationContext, final String id, final Callback<OrganizationTeamSuggestion> callback) {
        createOrganizationTeamSuggestion(applicationContext, id, null, callback);
    }

    /**
     * GET teams/search. The q text, page, point and bounding box values go in as query parameters.
     */
    public void searchTeams(final Context applicationContext, final ParamsForSearchTeamsBuilder parameters, final Callback<SearchTeamsResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("teams")
                .addPath("search");
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, SearchTeamsResponse.class));
    }

    /**
     * Searches teams with no query values.
     */
    public void searchTeams(final Context applicationContext, final Callback<SearchTeamsResponse> callback) {
        searchTeams(applicationContext, null, callback);
    }

    /**
     * GET bookings with optional scope, page and ignore_team_scope query values. The reply is a
     * BookingsResponse.
     */
    public void getBookings(final Context applicationContext, final ParamsForGetBookingsBuilder parameters, final Callback<BookingsResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings");
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, BookingsResponse.class));
    }

    /**
     * Lists bookings with the server's default scope and page.
     */
    public void getBookings(final Context applicationContext, final Callback<BookingsResponse> callback) {
        getBookings(applicationContext, null, callback);
    }

    /**
     * GET bookings/{bookingId} with no parameters, returning a single Booking.
     */
    public void getBooking(final Context applicationContext, final Integer bookingId,final Callback<Booking> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath(String.valueOf(bookingId));
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Booking.class));
    }

    /**
     * GET bookings/{bookingId}/preview, with coupon_code, from and until as query values. The
     * result is parsed as a Booking.
     */
    public void getBookingPreview(final Context applicationContext, final Integer bookingId, final ParamsForGetBookingPreviewBuilder parameters, final Callback<Booking> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath(String.valueOf(bookingId))
                .addPath("preview");
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Booking.class));
    }

    /**
     * Requests the preview of an existing booking without coupon or window values.
     */
    public void getBookingPreview(final Context applicationContext, final Integer bookingId, final Callback<Booking> callback) {
        getBookingPreview(applicationContext, bookingId, null, callback);
    }

    /**
     * POST bookings, creating a booking from the car id, window, payment, extras and terms values
     * sent through addParams. The created Booking is returned.
     */
    public void createBooking(final Context applicationContext, final ParamsForCreateBookingBuilder parameters, final Callback<Booking> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Booking.class));
    }

    /**
     * Posts a booking with no fields, since null parameters add nothing.
     */
    public void createBooking(final Context applicationContext, final Callback<Booking> callback) {
        createBooking(applicationContext, null, callback);
    }

    /**
     * POST bookings/preview takes the same fields as createBooking. The reply is parsed as a
     * Booking, so the result can be inspected before one is created.
     */
    public void previewBooking(final Context applicationContext, final ParamsForPreviewBookingBuilder parameters, final Callback<Booking> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath("preview");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Booking.class));
    }

    /**
     * Sends the preview with an empty body.
     */
    public void previewBooking(final Context applicationContext, final Callback<Booking> callback) {
        previewBooking(applicationContext, null, callback);
    }

    /**
     * PATCH bookings/{bookingId} with any of cost center, coupon, customer reference, window and
     * payin source.
     */
    public void updateBooking(final Context applicationContext, final Integer bookingId, final ParamsForUpdateBookingBuilder parameters, final Callback<Booking> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.PATCH, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath(String.valueOf(bookingId));
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Booking.class));
    }

    /**
     * Sends a PATCH on the booking with no fields.
     */
    public void updateBooking(final Context applicationContext, final Integer bookingId, final Callback<Booking> callback) {
        updateBooking(applicationContext, bookingId, null, callback);
    }

    /**
     * GET bookings/{bookingId}/availability. It returns a single AvailabilitySlot, unlike the car
     * availability call, which returns a list response.
     */
    public void getBookingAvailability(final Context applicationContext, final Integer bookingId,final Callback<AvailabilitySlot> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath(String.valueOf(bookingId))
                .addPath("availability");
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, AvailabilitySlot.class));
    }

    /**
     * POST bookings/{bookingId}/cleanness with the cleanness value. Success yields an EmptyHash.
     */
    public void updateCleanness(final Context applicationContext, final Integer bookingId, final ParamsForUpdateCleannessBuilder parameters, final Callback<EmptyHash> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath(String.valueOf(bookingId))
                .addPath("cleanness");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, EmptyHash.class));
    }

    /**
     * Reports cleanness without a value.
     */
    public void updateCleanness(final Context applicationContext, final Integer bookingId, final Callback<EmptyHash> callback) {
        updateCleanness(applicationContext, bookingId, null, callback);
    }

    /**
     * POST bookings/{bookingId}/cancel with an optional confirmation flag. The reply is the
     * resulting Booking.
     */
    public void cancelBooking(final Context applicationContext, final Integer bookingId, final ParamsForCancelBookingBuilder parameters, final Callback<Booking> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath(String.valueOf(bookingId))
                .addPath("cancel");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Booking.class));
    }

    /**
     * Sends the cancellation without a confirmation flag.
     */
    public void cancelBooking(final Context applicationContext, final Integer bookingId, final Callback<Booking> callback) {
        cancelBooking(applicationContext, bookingId, null, callback);
    }

    /**
     * POST bookings/{bookingId}/open_car. Client position, mileage and near-vehicle state travel
     * through addParams, and the updated Booking is returned.
     */
    public void openCar(final Context applicationContext, final Integer bookingId, final ParamsForOpenCarBuilder parameters, final Callback<Booking> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath(String.valueOf(bookingId))
                .addPath("open_car");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Booking.class));
    }

    /**
     * Opens the car without position or mileage values.
     */
    public void openCar(final Context applicationContext, final Integer bookingId, final Callback<Booking> callback) {
        openCar(applicationContext, bookingId, null, callback);
    }

    /**
     * POST bookings/{bookingId}/intermediate_unlock with client position and near-vehicle state.
     * There is no mileage field here, unlike openCar.
     */
    public void intermediateUnlock(final Context applicationContext, final Integer bookingId, final ParamsForIntermediateUnlockBuilder parameters, final Callback<Booking> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath(String.valueOf(bookingId))
                .addPath("intermediate_unlock");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Booking.class));
    }

    /**
     * Requests the intermediate unlock with no client values.
     */
    public void intermediateUnlock(final Context applicationContext, final Integer bookingId, final Callback<Booking> callback) {
        intermediateUnlock(applicationContext, bookingId, null, callback);
    }

    /**
     * POST bookings/{bookingId}/intermediate_lock with the same three client values as the
     * intermediate unlock.
     */
    public void intermediateLock(final Context applicationContext, final Integer bookingId, final ParamsForIntermediateLockBuilder parameters, final Callback<Booking> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath(String.valueOf(bookingId))
                .addPath("intermediate_lock");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Booking.class));
    }

    /**
     * Requests the intermediate lock with no client values.
     */
    public void intermediateLock(final Context applicationContext, final Integer bookingId, final Callback<Booking> callback) {
        intermediateLock(applicationContext, bookingId, null, callback);
    }

    /**
     * POST bookings/{bookingId}/close_car with position, mileage, near-vehicle state and an
     * optional ignore_return_requirements flag.
     */
    public void closeCar(final Context applicationContext, final Integer bookingId, final ParamsForCloseCarBuilder parameters, final Callback<Booking> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath(String.valueOf(bookingId))
                .addPath("close_car");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Booking.class));
    }

    /**
     * Closes the car with no client values and without the ignore flag.
     */
    public void closeCar(final Context applicationContext, final Integer bookingId, final Callback<Booking> callback) {
        closeCar(applicationContext, bookingId, null, callback);
    }

    /**
     * POST bookings/{bookingId}/force_return_reason. Description, reason, missing requirements and
     * an optional File go through addParams; how the File is encoded is up to RequestBuilder.
     */
    public void sendForceReturnReason(final Context applicationContext, final Integer bookingId, final ParamsForSendForceReturnReasonBuilder parameters, final Callback<EmptyHash> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath(String.valueOf(bookingId))
                .addPath("force_return_reason");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, EmptyHash.class));
    }

    /**
     * Sends the force-return request without reason, description or file.
     */
    public void sendForceReturnReason(final Context applicationContext, final Integer bookingId, final Callback<EmptyHash> callback) {
        sendForceReturnReason(applicationContext, bookingId, null, callback);
    }

    /**
     * POST bookings/{bookingId}/parking_hint with the hint text and its reported-at time. Success
     * yields an EmptyHash.
     */
    public void sendParkingHint(final Context applicationContext, final Integer bookingId, final ParamsForSendParkingHintBuilder parameters, final Callback<EmptyHash> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath(String.valueOf(bookingId))
                .addPath("parking_hint");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, EmptyHash.class));
    }

    /**
     * Sends the parking hint request with neither text nor time.
     */
    public void sendParkingHint(final Context applicationContext, final Integer bookingId, final Callback<EmptyHash> callback) {
        sendParkingHint(applicationContext, bookingId, null, callback);
    }

    /**
     * POST bookings/{bookingId}/renew_car_access_token with no body. The updated Booking is the
     * reply.
     */
    public void renewCarAccessToken(final Context applicationContext, final Integer bookingId,final Callback<Booking> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath(String.valueOf(bookingId))
                .addPath("renew_car_access_token");
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Booking.class));
    }

    /**
     * GET bookings/{bookingId}/damage_protocol with no parameters. The reply is parsed as a
     * DamageProtocol.
     */
    public void getDamageProtocol(final Context applicationContext, final Integer bookingId,final Callback<DamageProtocol> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath(String.valueOf(bookingId))
                .addPath("damage_protocol");
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, DamageProtocol.class));
    }

    /**
     * GET bookings/{bookingId}/damages, paged through the page query value. This method takes the
     * booking id as a String.
     */
    public void getDamagesForBooking(final Context applicationContext, final String bookingId, final ParamsForGetDamagesForBookingBuilder parameters, final Callback<DamagesResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath(String.valueOf(bookingId))
                .addPath("damages");
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, DamagesResponse.class));
    }

    /**
     * Lists damages without a page value.
     */
    public void getDamagesForBooking(final Context applicationContext, final String bookingId, final Callback<DamagesResponse> callback) {
        getDamagesForBooking(applicationContext, bookingId, null, callback);
    }

    /**
     * POST bookings/{bookingId}/damages, sending title, description, kind, location, location id
     * and reported time. The created Damage is returned.
     */
    public void createDamagesForBooking(final Context applicationContext, final String bookingId, final ParamsForCreateDamagesForBookingBuilder parameters, final Callback<Damage> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath(String.valueOf(bookingId))
                .addPath("damages");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Damage.class));
    }

    /**
     * Creates a damage from an empty parameter set.
     */
    public void createDamagesForBooking(final Context applicationContext, final String bookingId, final Callback<Damage> callback) {
        createDamagesForBooking(applicationContext, bookingId, null, callback);
    }

    /**
     * POST damages/{damageId}/add_image. The File set on the builder under the key "file" is sent
     * through addParams, and the updated Damage is returned.
     */
    public void addImageToDamage(final Context applicationContext, final String damageId, final ParamsForAddImageToDamageBuilder parameters, final Callback<Damage> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("damages")
                .addPath(String.valueOf(damageId))
                .addPath("add_image");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Damage.class));
    }

    /**
     * Posts to add_image without a file, since null parameters skip addParams.
     */
    public void addImageToDamage(final Context applicationContext, final String damageId, final Callback<Damage> callback) {
        addImageToDamage(applicationContext, damageId, null, callback);
    }

    /**
     * GET bookings/{bookingId}/drivers_logs with an optional page query value.
     */
    public void getDriversLogsForBooking(final Context applicationContext, final Integer bookingId, final ParamsForGetDriversLogsForBookingBuilder parameters, final Callback<DriversLogsResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("bookings")
                .addPath(String.valueOf(bookingId))
                .addPath("drivers_logs");
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, DriversLogsResponse.class));
    }

    /**
     * Lists the booking's drivers logs without a page value.
     */
    public void getDriversLogsForBooking(final Context applicationContext, final Integer bookingId, final Callback<DriversLogsResponse> callback) {
        getDriversLogsForBooking(applicationContext, bookingId, null, callback);
    }

    /**
     * PATCH drivers_logs/{driversLogId} with kind and purpose. The path uses the log's own id, not
     * a booking id.
     */
    public void updateDriversLog(final Context applicationContext, final Integer driversLogId, final ParamsForUpdateDriversLogBuilder parameters, final Callback<DriversLog> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.PATCH, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("drivers_logs")
                .addPath(String.valueOf(driversLogId));
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, DriversLog.class));
    }

    /**
     * Sends the PATCH on the drivers log with no fields.
     */
    public void updateDriversLog(final Context applicationContext, final Integer driversLogId, final Callback<DriversLog> callback) {
        updateDriversLog(applicationContext, driversLogId, null, callback);
    }

    /**
     * GET digital_license_check with consent_given_at and sdk_payload as query values. The reply
     * is parsed as a Link.
     */
    public void performDigitalLicenseCheck(final Context applicationContext, final ParamsForPerformDigitalLicenseCheckBuilder parameters, final Callback<Link> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("digital_license_check");
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Link.class));
    }

    /**
     * Requests the license check with no consent time or payload flag.
     */
    public void performDigitalLicenseCheck(final Context applicationContext, final Callback<Link> callback) {
        performDigitalLicenseCheck(applicationContext, null, callback);
    }

    /**
     * POST devices with the device token and operating system. Success yields an EmptyHash.
     */
    public void registerDeviceToken(final Context applicationContext, final ParamsForRegisterDeviceTokenBuilder parameters, final Callback<EmptyHash> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("devices");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, EmptyHash.class));
    }

    /**
     * Registers with an empty body, since null parameters add nothing.
     */
    public void registerDeviceToken(final Context applicationContext, final Callback<EmptyHash> callback) {
        registerDeviceToken(applicationContext, null, callback);
    }

    /**
     * DELETE devices/{deviceToken}. The token itself becomes a path segment, and a null token
     * becomes the segment "null".
     */
    public void unregisterDeviceToken(final Context applicationContext, final String deviceToken,final Callback<EmptyHash> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.DELETE, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("devices")
                .addPath(String.valueOf(deviceToken));
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, EmptyHash.class));
    }

    /**
     * POST devices/upload_logfile with the File stored under the key "logfile".
     */
    public void uploadDeviceLogfile(final Context applicationContext, final ParamsForUploadDeviceLogfileBuilder parameters, final Callback<EmptyHash> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("devices")
                .addPath("upload_logfile");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, EmptyHash.class));
    }

    /**
     * Posts to upload_logfile without a file.
     */
    public void uploadDeviceLogfile(final Context applicationContext, final Callback<EmptyHash> callback) {
        uploadDeviceLogfile(applicationContext, null, callback);
    }

    /**
     * POST feedback with message, app version, operating system and a free-text scope string.
     */
    public void createFeedback(final Context applicationContext, final ParamsForCreateFeedbackBuilder parameters, final Callback<EmptyHash> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("feedback");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, EmptyHash.class));
    }

    /**
     * Sends feedback with no fields.
     */
    public void createFeedback(final Context applicationContext, final Callback<EmptyHash> callback) {
        createFeedback(applicationContext, null, callback);
    }

    /**
     * GET payin_sources with optional page and include_unavailable query values. The reply is a
     * PayinSourceResponse.
     */
    public void getPayinSources(final Context applicationContext, final ParamsForGetPayinSourcesBuilder parameters, final Callback<PayinSourceResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("payin_sources");
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, PayinSourceResponse.class));
    }

    /**
     * Lists payin sources with the server's defaults.
     */
    public void getPayinSources(final Context applicationContext, final Callback<PayinSourceResponse> callback) {
        getPayinSources(applicationContext, null, callback);
    }

    /**
     * GET payin_sources/new with no parameters, returning a NewPayinSourceResponse. It is a
     * separate call from createPayinSource, which sends a source token.
     */
    public void initiateNewPayinSource(final Context applicationContext,final Callback<NewPayinSourceResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("payin_sources")
                .addPath("new");
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, NewPayinSourceResponse.class));
    }

    /**
     * POST payin_sources with the source token and an optional is_primary flag. The created
     * PayinSource is returned.
     */
    public void createPayinSource(final Context applicationContext, final ParamsForCreatePayinSourceBuilder parameters, final Callback<PayinSource> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("payin_sources");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, PayinSource.class));
    }

    /**
     * Posts a payin source with no token.
     */
    public void createPayinSource(final Context applicationContext, final Callback<PayinSource> callback) {
        createPayinSource(applicationContext, null, callback);
    }

    /**
     * DELETE payin_sources/{payinSourceId}. Success yields an EmptyHash.
     */
    public void deletePayinSource(final Context applicationContext, final Integer payinSourceId,final Callback<EmptyHash> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.DELETE, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("payin_sources")
                .addPath(String.valueOf(payinSourceId));
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, EmptyHash.class));
    }

    /**
     * PATCH payin_sources/{payinSourceId} with the is_primary flag as its only field.
     */
    public void updatePayinSource(final Context applicationContext, final Integer payinSourceId, final ParamsForUpdatePayinSourceBuilder parameters, final Callback<PayinSource> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.PATCH, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("payin_sources")
                .addPath(String.valueOf(payinSourceId));
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, PayinSource.class));
    }

    /**
     * Sends the PATCH on the payin source with no fields.
     */
    public void updatePayinSource(final Context applicationContext, final Integer payinSourceId, final Callback<PayinSource> callback) {
        updatePayinSource(applicationContext, payinSourceId, null, callback);
    }

    /**
     * GET charging_stations with a car id, a center point, a bounding box and a page as query
     * values.
     */
    public void searchChargingStations(final Context applicationContext, final ParamsForSearchChargingStationsBuilder parameters, final Callback<ChargingStationResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("charging_stations");
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, ChargingStationResponse.class));
    }

    /**
     * Searches charging stations with no query values.
     */
    public void searchChargingStations(final Context applicationContext, final Callback<ChargingStationResponse> callback) {
        searchChargingStations(applicationContext, null, callback);
    }

    /**
     * GET app_user_notifications with optional page and unread_only query values.
     */
    public void getAppUserNotifications(final Context applicationContext, final ParamsForGetAppUserNotificationsBuilder parameters, final Callback<AppUserNotificationResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("app_user_notifications");
        if (parameters != null)
            raw_request_builder.addQueryParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, AppUserNotificationResponse.class));
    }

    /**
     * Lists notifications with the server's defaults.
     */
    public void getAppUserNotifications(final Context applicationContext, final Callback<AppUserNotificationResponse> callback) {
        getAppUserNotifications(applicationContext, null, callback);
    }

    /**
     * POST app_user_notifications/{id}/mark_as_read with no body. The reply is the updated
     * AppUserNotification.
     */
    public void markAppUserNotificationAsRead(final Context applicationContext, final Integer id, final Callback<AppUserNotification> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("app_user_notifications")
                .addPath(String.valueOf(id))
                .addPath("mark_as_read");
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, AppUserNotification.class));
    }

    /**
     * POST service_ratings/rate_booking. The booking to rate is given by the id field in the body
     * rather than in the path, alongside the two ratings and the feedback text.
     */
    public void rateBooking(final Context applicationContext, final ParamsForRateBookingBuilder parameters, final Callback<EmptyHash> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("service_ratings")
                .addPath("rate_booking");
        if (parameters != null)
            raw_request_builder.addParams(parameters.export());
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, EmptyHash.class));
    }

    /**
     * Posts a rating with no fields.
     */
    public void rateBooking(final Context applicationContext, final Callback<EmptyHash> callback) {
        rateBooking(applicationContext, null, callback);
    }

    /**
     * GET static_links/{id}. The reply is parsed with the AppUserNotification type.
     */
    public void getStaticLink(final Context applicationContext, final String id,final Callback<AppUserNotification> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("static_links")
                .addPath(String.valueOf(id));
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, AppUserNotification.class));
    }

    /**
     * GET family with no parameters, returning a Family.
     */
    public void getFamily(final Context applicationContext,final Callback<Family> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.GET, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("family");
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, Family.class));
    }

    /**
     * DELETE family/members/{id}. Success yields an EmptyHash.
     */
    public void removeFamilyMember(final Context applicationContext, final String id,final Callback<EmptyHash> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.DELETE, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("family")
                .addPath("members")
                .addPath(String.valueOf(id));
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, EmptyHash.class));
    }

    /**
     * POST booking_actions/{id}/executions with no body. The reply is a
     * BookingActionExecutionResponse.
     */
    public void performBookingAction(final Context applicationContext, final String id,final Callback<BookingActionExecutionResponse> callback) {
        // Create call
        RequestBuilder raw_request_builder = new RequestBuilder(getBackendScheme(), getBackendDomain(), RequestBuilder.Method.POST, mAuthorization, CALL_TAG, this.mUserAgent)
                .addPath("booking_actions")
                .addPath(String.valueOf(id))
                .addPath("executions");
        // Dispatch request
        dispatchRequest(applicationContext, raw_request_builder, callback, new CallbackWrapper<>(applicationContext, callback, BookingActionExecutionResponse.class));
    }

    /*
     * Bindings
     *
     */
    public static class Authorization {
        /**
         * Bearer token. isAuthorized treats null and the empty string alike as signed out.
         */
        public String token;
        /**
         * Team id as a string, written by setSelectedTeam. It is mutable in place, so every holder
         * of this object sees team changes.
         */
        public String team;
        /**
         * Role set only through the constructor, coming from the init argument; it is never
         * persisted.
         */
        public String role;

        /**
         * Stores the three values as given. No field is checked here, so a null or empty token is
         * accepted and only reported later by isAuthorized.
         */
        public Authorization(final String token, final String team, @Nullable final String role) {
            this.token = token;
            this.team = team;
            this.role = role;
        }

        /**
         * True only for a non-null, non-empty token. For example, the empty string written to
         * preferences on sign-out gives false.
         */
        public boolean isAuthorized() {
            return token != null && !token.isEmpty();
        }
    }

    /**
     * Generic client for endpoints under the graph path, where the caller supplies the path
     * segments, parameters and a Jackson JavaType for parsing the reply. It reads the scheme,
     * domain, authorization and user agent from the singleton at call time, so session changes
     * apply to the next call.
     */
    public static class GraphitiApi<T> {
        /**
         * Uses no role override, so the request keeps whatever role the authorization carries.
         */
        public void getGraphitiCallResults(final Context applicationContext, final JavaType responseType,
                final List<String> pathSegments, final Map<String, Object> parameters,
                final Callback<T> callback) {
            // call the method which can be configured with a custom role
            getGraphitiCallResults(applicationContext,
                    null,
                    responseType,
                    pathSegments,
                    parameters,
                    callback);
        }

        /**
         * GET variant. It forwards to graphitiCallResults, which builds and dispatches the
         * request.
         */
        public void getGraphitiCallResults(final Context applicationContext, @Nullable final String role,
                final JavaType responseType, final List<String> pathSegments,
                final Map<String, Object> parameters, final Callback<T> callback) {
            // call to internal method which defines the HTTP method
            graphitiCallResults(applicationContext,
                    role,
                    RequestBuilder.Method.GET,
                    responseType,
                    pathSegments,
                    parameters,
                    callback);
        }

        /**
         * POST variant without a role override.
         */
        public void postGraphitiCallResults(final Context applicationContext, final JavaType responseType,
                final List<String> pathSegments, final Map<String, Object> parameters,
                final Callback<T> callback) {
            // call the method which can be configured with a custom role
            postGraphitiCallResults(applicationContext,
                    null,
                    responseType,
                    pathSegments,
                    parameters,
                    callback);
        }

        /**
         * POST variant with an optional role. Its parameters are still added as query parameters,
         * because graphitiCallResults always uses addQueryParams whatever the method.
         */
        public void postGraphitiCallResults(final Context applicationContext, @Nullable final String role,
                final JavaType responseType, final List<String> pathSegments,
                final Map<String, Object> parameters, final Callback<T> callback) {
            // call to internal method which defines the HTTP method
            graphitiCallResults(applicationContext,
                    role,
                    RequestBuilder.Method.POST,
                    responseType,
                    pathSegments,
                    parameters,
                    callback);
        }

        /**
         * Builds graph/segment/segment… in list order and adds the parameter map to the query
         * string for both GET and POST. The reply is parsed with the given JavaType. A null
         * pathSegments list throws NullPointerException in the loop.
         */
        private void graphitiCallResults(final Context applicationContext, @Nullable final String role,
                               final RequestBuilder.Method method, final JavaType responseType,
                               final List<String> pathSegments, final Map<String, Object> parameters,
                               final Callback<T> callback) {
            // build the request, add path parts and parameters
            RequestBuilder raw_request_builder = new RequestBuilder(getInstance().getBackendScheme(),
                    getInstance().getBackendDomain(),
                    method,
                    getInstance().getAuthorization(),
                    CALL_TAG,
                    getInstance().getUserAgent())
                    .addPath("graph");
            // add the role, if a custom value has been set
            if(role != null) {
                // The role override is set only on this RequestBuilder; the shared Authorization
                // object is not changed.
                raw_request_builder.setRole(role);
            }
            // add paths
            for (String pathSegment : pathSegments) {
                // Segments are appended in list order. For the list ["cars", "3"], the path
                // becomes graph, cars, 3.
                raw_request_builder.addPath(pathSegment);
            }
            // add parameters
            raw_request_builder.addQueryParams(parameters);

            // build the callback
            CallbackWrapper callbackWrapper = new CallbackWrapper<>(applicationContext, callback, responseType);

            // dispatch the request
            getInstance().dispatchRequest(applicationContext, raw_request_builder, callback, callbackWrapper);
        }

        /**
         * DELETE without a role override.
         */
        public void deleteGraphitiCallResults(final Context applicationContext, final JavaType responseType,
                final String id1, final String id2, final Callback<T> callback) {
            // call the method which can be configured with a custom role
            deleteGraphitiCallResults(applicationContext,
                    null,
                    responseType,
                    id1,
                    id2,
                    callback);
        }

        /**
         * Builds graph/id1/id2 with DELETE and no query parameters. Both ids are passed straight
         * to addPath without String.valueOf.
         */
        public void deleteGraphitiCallResults(final Context applicationContext, @Nullable final String role,
                final JavaType responseType, final String id1, final String id2,
                final Callback<T> callback) {
            // build the request and add path parts
            RequestBuilder raw_request_builder = new RequestBuilder(getInstance().getBackendScheme(),
                    getInstance().getBackendDomain(),
                    RequestBuilder.Method.DELETE,
                    getInstance().getAuthorization(),
                    CALL_TAG,
                    getInstance().getUserAgent())
                    .addPath("graph")
                    .addPath(id1)
                    .addPath(id2);
            // add the role, if a custom value has been set
            if(role != null) {
                // As in graphitiCallResults, the role applies only to this one request.
                raw_request_builder.setRole(role);
            }

            // build the callback
            CallbackWrapper callbackWrapper = new CallbackWrapper<>(applicationContext, callback, responseType);

            // dispatch the request
            getInstance().dispatchRequest(applicationContext, raw_request_builder, callback, callbackWrapper);
        }
    }

    /**
     * Each parameter builder below stores named values in its own HashMap under the snake_case
     * keys that the endpoint sends. Setters return the builder for chaining, getters cast the
     * stored value back and return null for keys never set, and setting a key again replaces its
     * earlier value.
     */
    public static class ParamsForGetCurrentAppVersionBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public EnumOperatingSystem getOs() { return (EnumOperatingSystem) mParams.get("os"); }

        public ParamsForGetCurrentAppVersionBuilder setOs(EnumOperatingSystem value) {
            mParams.put("os", value);
            return this;
        }

        public String getVersion() { return (String) mParams.get("version"); }

        public ParamsForGetCurrentAppVersionBuilder setVersion(String value) {
            mParams.put("version", value);
            return this;
        }

        /**
         * Returns the builder's own map rather than a copy, so the endpoint method reads exactly
         * the values set so far.
         */
        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        /**
         * Shows only how many keys are set. A key set to null still counts, since HashMap keeps
         * null values.
         */
        @Override
        public String toString()
        {
            return "Parameters for getCurrentAppVersion (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds the sign-in credentials sent in the body by signIn.
     */
    public static class ParamsForSignInBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public String getEmail() { return (String) mParams.get("email"); }

        public ParamsForSignInBuilder setEmail(String value) {
            mParams.put("email", value);
            return this;
        }

        public String getPassword() { return (String) mParams.get("password"); }

        public ParamsForSignInBuilder setPassword(String value) {
            mParams.put("password", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            // Only the count is printed, so the password never appears when the builder is logged.
            return "Parameters for signIn (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds the single temporary_token value for signInUsingTemporaryToken.
     */
    public static class ParamsForSignInUsingTemporaryTokenBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public String getTemporaryToken() { return (String) mParams.get("temporary_token"); }

        public ParamsForSignInUsingTemporaryTokenBuilder setTemporaryToken(String value) {
            mParams.put("temporary_token", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for signInUsingTemporaryToken (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds the single email value for sendResetPasswordInstructions.
     */
    public static class ParamsForSendResetPasswordInstructionsBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public String getEmail() { return (String) mParams.get("email"); }

        public ParamsForSendResetPasswordInstructionsBuilder setEmail(String value) {
            mParams.put("email", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for sendResetPasswordInstructions (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds the optional account fields for updateAccount. Only keys that have been set are
     * present in the exported map.
     */
    public static class ParamsForUpdateAccountBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public String getEmail() { return (String) mParams.get("email"); }

        public ParamsForUpdateAccountBuilder setEmail(String value) {
            mParams.put("email", value);
            return this;
        }

        public String getFirstName() { return (String) mParams.get("first_name"); }

        public ParamsForUpdateAccountBuilder setFirstName(String value) {
            mParams.put("first_name", value);
            return this;
        }

        public String getLastName() { return (String) mParams.get("last_name"); }

        public ParamsForUpdateAccountBuilder setLastName(String value) {
            mParams.put("last_name", value);
            return this;
        }

        public String getLicenseNumber() { return (String) mParams.get("license_number"); }

        public ParamsForUpdateAccountBuilder setLicenseNumber(String value) {
            mParams.put("license_number", value);
            return this;
        }

        public String getMobileNumber() { return (String) mParams.get("mobile_number"); }

        public ParamsForUpdateAccountBuilder setMobileNumber(String value) {
            mParams.put("mobile_number", value);
            return this;
        }

        /**
         * The Boolean is stored as given; a null is kept as a present key with a null value.
         */
        public Boolean getRequestOrKeepNewsletterSubscription() { return (Boolean) mParams.get("request_or_keep_newsletter_subscription"); }

        public ParamsForUpdateAccountBuilder setRequestOrKeepNewsletterSubscription(Boolean value) {
            mParams.put("request_or_keep_newsletter_subscription", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for updateAccount (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds the redirect value for createWebLoginUrl.
     */
    public static class ParamsForCreateWebLoginUrlBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public String getRedirect() { return (String) mParams.get("redirect"); }

        public ParamsForCreateWebLoginUrlBuilder setRedirect(String value) {
            mParams.put("redirect", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for createWebLoginUrl (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds the customer address, identity and tax fields for updateCustomer.
     */
    public static class ParamsForUpdateCustomerBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public String getAddressAddition() { return (String) mParams.get("address_addition"); }

        public ParamsForUpdateCustomerBuilder setAddressAddition(String value) {
            mParams.put("address_addition", value);
            return this;
        }

        /**
         * Stores a java.util.Date, unlike most other builders, which use Calendar for time values.
         * How it is serialized is left to RequestBuilder.
         */
        public Date getBirthday() { return (Date) mParams.get("birthday"); }

        public ParamsForUpdateCustomerBuilder setBirthday(Date value) {
            mParams.put("birthday", value);
            return this;
        }

        public String getCountry() { return (String) mParams.get("country"); }

        public ParamsForUpdateCustomerBuilder setCountry(String value) {
            mParams.put("country", value);
            return this;
        }

        public String getEmail() { return (String) mParams.get("email"); }

        public ParamsForUpdateCustomerBuilder setEmail(String value) {
            mParams.put("email", value);
            return this;
        }

        public String getFirstName() { return (String) mParams.get("first_name"); }

        public ParamsForUpdateCustomerBuilder setFirstName(String value) {
            mParams.put("first_name", value);
            return this;
        }

        public String getHouseNumber() { return (String) mParams.get("house_number"); }

        public ParamsForUpdateCustomerBuilder setHouseNumber(String value) {
            mParams.put("house_number", value);
            return this;
        }

        public String getLastName() { return (String) mParams.get("last_name"); }

        public ParamsForUpdateCustomerBuilder setLastName(String value) {
            mParams.put("last_name", value);
            return this;
        }

        public String getPhoneNo() { return (String) mParams.get("phone_no"); }

        public ParamsForUpdateCustomerBuilder setPhoneNo(String value) {
            mParams.put("phone_no", value);
            return this;
        }

        public String getPostalCode() { return (String) mParams.get("postal_code"); }

        public ParamsForUpdateCustomerBuilder setPostalCode(String value) {
            mParams.put("postal_code", value);
            return this;
        }

        public String getRegion() { return (String) mParams.get("region"); }

        public ParamsForUpdateCustomerBuilder setRegion(String value) {
            mParams.put("region", value);
            return this;
        }

        public String getStreet() { return (String) mParams.get("street"); }

        public ParamsForUpdateCustomerBuilder setStreet(String value) {
            mParams.put("street", value);
            return this;
        }

        public String getTaxId() { return (String) mParams.get("tax_id"); }

        public ParamsForUpdateCustomerBuilder setTaxId(String value) {
            mParams.put("tax_id", value);
            return this;
        }

        public String getTown() { return (String) mParams.get("town"); }

        public ParamsForUpdateCustomerBuilder setTown(String value) {
            mParams.put("town", value);
            return this;
        }

        public String getVatId() { return (String) mParams.get("vat_id"); }

        public ParamsForUpdateCustomerBuilder setVatId(String value) {
            mParams.put("vat_id", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for updateCustomer (" + mParams.size() + " values set)";
        }
    }

    /**
     * Query values for getCarpools: a position as Float lat and lng, a page number and the
     * public_mode flag.
     */
    public static class ParamsForGetCarpoolsBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Float getLat() { return (Float) mParams.get("lat"); }

        public ParamsForGetCarpoolsBuilder setLat(Float value) {
            mParams.put("lat", value);
            return this;
        }

        public Float getLng() { return (Float) mParams.get("lng"); }

        public ParamsForGetCarpoolsBuilder setLng(Float value) {
            mParams.put("lng", value);
            return this;
        }

        public Integer getPage() { return (Integer) mParams.get("page"); }

        public ParamsForGetCarpoolsBuilder setPage(Integer value) {
            mParams.put("page", value);
            return this;
        }

        public Boolean getPublicMode() { return (Boolean) mParams.get("public_mode"); }

        public ParamsForGetCarpoolsBuilder setPublicMode(Boolean value) {
            mParams.put("public_mode", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for getCarpools (" + mParams.size() + " values set)";
        }
    }

    /**
     * Only a position for getCarpool, sent as query values.
     */
    public static class ParamsForGetCarpoolBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Float getLat() { return (Float) mParams.get("lat"); }

        public ParamsForGetCarpoolBuilder setLat(Float value) {
            mParams.put("lat", value);
            return this;
        }

        public Float getLng() { return (Float) mParams.get("lng"); }

        public ParamsForGetCarpoolBuilder setLng(Float value) {
            mParams.put("lng", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for getCarpool (" + mParams.size() + " values set)";
        }
    }

    /**
     * Body fields for createCarpool. days holds a CarpoolOperationDays model object, and
     * target_time_of_day is a plain string.
     */
    public static class ParamsForCreateCarpoolBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public String getAddress() { return (String) mParams.get("address"); }

        public ParamsForCreateCarpoolBuilder setAddress(String value) {
            mParams.put("address", value);
            return this;
        }

        public CarpoolOperationDays getDays() { return (CarpoolOperationDays) mParams.get("days"); }

        public ParamsForCreateCarpoolBuilder setDays(CarpoolOperationDays value) {
            mParams.put("days", value);
            return this;
        }

        public EnumCarpoolDirection getDirection() { return (EnumCarpoolDirection) mParams.get("direction"); }

        public ParamsForCreateCarpoolBuilder setDirection(EnumCarpoolDirection value) {
            mParams.put("direction", value);
            return this;
        }

        public Float getLat() { return (Float) mParams.get("lat"); }

        public ParamsForCreateCarpoolBuilder setLat(Float value) {
            mParams.put("lat", value);
            return this;
        }

        public Float getLng() { return (Float) mParams.get("lng"); }

        public ParamsForCreateCarpoolBuilder setLng(Float value) {
            mParams.put("lng", value);
            return this;
        }

        public Boolean getMemberSearchActive() { return (Boolean) mParams.get("member_search_active"); }

        public ParamsForCreateCarpoolBuilder setMemberSearchActive(Boolean value) {
            mParams.put("member_search_active", value);
            return this;
        }

        public String getTargetTimeOfDay() { return (String) mParams.get("target_time_of_day"); }

        public ParamsForCreateCarpoolBuilder setTargetTimeOfDay(String value) {
            mParams.put("target_time_of_day", value);
            return this;
        }

        public Integer getTotalSeats() { return (Integer) mParams.get("total_seats"); }

        public ParamsForCreateCarpoolBuilder setTotalSeats(Integer value) {
            mParams.put("total_seats", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for createCarpool (" + mParams.size() + " values set)";
        }
    }

    /**
     * The same fields and keys as the create builder, used by updateCarpool for a partial PATCH.
     */
    public static class ParamsForUpdateCarpoolBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public String getAddress() { return (String) mParams.get("address"); }

        public ParamsForUpdateCarpoolBuilder setAddress(String value) {
            mParams.put("address", value);
            return this;
        }

        public CarpoolOperationDays getDays() { return (CarpoolOperationDays) mParams.get("days"); }

        public ParamsForUpdateCarpoolBuilder setDays(CarpoolOperationDays value) {
            mParams.put("days", value);
            return this;
        }

        public EnumCarpoolDirection getDirection() { return (EnumCarpoolDirection) mParams.get("direction"); }

        public ParamsForUpdateCarpoolBuilder setDirection(EnumCarpoolDirection value) {
            mParams.put("direction", value);
            return this;
        }

        public Float getLat() { return (Float) mParams.get("lat"); }

        public ParamsForUpdateCarpoolBuilder setLat(Float value) {
            mParams.put("lat", value);
            return this;
        }

        public Float getLng() { return (Float) mParams.get("lng"); }

        public ParamsForUpdateCarpoolBuilder setLng(Float value) {
            mParams.put("lng", value);
            return this;
        }

        public Boolean getMemberSearchActive() { return (Boolean) mParams.get("member_search_active"); }

        public ParamsForUpdateCarpoolBuilder setMemberSearchActive(Boolean value) {
            mParams.put("member_search_active", value);
            return this;
        }

        public String getTargetTimeOfDay() { return (String) mParams.get("target_time_of_day"); }

        public ParamsForUpdateCarpoolBuilder setTargetTimeOfDay(String value) {
            mParams.put("target_time_of_day", value);
            return this;
        }

        public Integer getTotalSeats() { return (Integer) mParams.get("total_seats"); }

        public ParamsForUpdateCarpoolBuilder setTotalSeats(Integer value) {
            mParams.put("total_seats", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for updateCarpool (" + mParams.size() + " values set)";
        }
    }

    /**
     * The two settings flags for updateCarpoolSettings. The key activated_bonus_programm is
     * spelled as it stands.
     */
    public static class ParamsForUpdateCarpoolSettingsBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Boolean getAcceptedTerms() { return (Boolean) mParams.get("accepted_terms"); }

        public ParamsForUpdateCarpoolSettingsBuilder setAcceptedTerms(Boolean value) {
            mParams.put("accepted_terms", value);
            return this;
        }

        public Boolean getActivatedBonusProgramm() { return (Boolean) mParams.get("activated_bonus_programm"); }

        public ParamsForUpdateCarpoolSettingsBuilder setActivatedBonusProgramm(Boolean value) {
            mParams.put("activated_bonus_programm", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for updateCarpoolSettings (" + mParams.size() + " values set)";
        }
    }

    /**
     * participate and state for updateCarpoolTrip.
     */
    public static class ParamsForUpdateCarpoolTripBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Boolean getParticipate() { return (Boolean) mParams.get("participate"); }

        public ParamsForUpdateCarpoolTripBuilder setParticipate(Boolean value) {
            mParams.put("participate", value);
            return this;
        }

        public EnumCarpoolTripState getState() { return (EnumCarpoolTripState) mParams.get("state"); }

        public ParamsForUpdateCarpoolTripBuilder setState(EnumCarpoolTripState value) {
            mParams.put("state", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for updateCarpoolTrip (" + mParams.size() + " values set)";
        }
    }

    /**
     * Access request fields for requestCarpoolAccess. trip_date is stored as a Calendar.
     */
    public static class ParamsForRequestCarpoolAccessBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public String getAddress() { return (String) mParams.get("address"); }

        public ParamsForRequestCarpoolAccessBuilder setAddress(String value) {
            mParams.put("address", value);
            return this;
        }

        public Float getLat() { return (Float) mParams.get("lat"); }

        public ParamsForRequestCarpoolAccessBuilder setLat(Float value) {
            mParams.put("lat", value);
            return this;
        }

        public Float getLng() { return (Float) mParams.get("lng"); }

        public ParamsForRequestCarpoolAccessBuilder setLng(Float value) {
            mParams.put("lng", value);
            return this;
        }

        public String getMessage() { return (String) mParams.get("message"); }

        public ParamsForRequestCarpoolAccessBuilder setMessage(String value) {
            mParams.put("message", value);
            return this;
        }

        public Calendar getTripDate() { return (Calendar) mParams.get("trip_date"); }

        public ParamsForRequestCarpoolAccessBuilder setTripDate(Calendar value) {
            mParams.put("trip_date", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for requestCarpoolAccess (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds the carpool user role for updateCarpoolMembership.
     */
    public static class ParamsForUpdateCarpoolMembershipBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public EnumCarpoolUserRole getRole() { return (EnumCarpoolUserRole) mParams.get("role"); }

        public ParamsForUpdateCarpoolMembershipBuilder setRole(EnumCarpoolUserRole value) {
            mParams.put("role", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for updateCarpoolMembership (" + mParams.size() + " values set)";
        }
    }

    /**
     * Query values for getCarsAvailable: a center point, a bounding box given by ne and sw
     * corners, a from/until window, lists of ids and types, ordering, paging and availability
     * flags.
     */
    public static class ParamsForGetCarsAvailableBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        /**
         * The unchecked cast trusts that only the matching setter wrote this key. A different type
         * would surface as a ClassCastException when elements are used.
         */
        public List<Integer> getCarFeatureIds() { return (List<Integer>) mParams.get("car_feature_ids"); }

        public ParamsForGetCarsAvailableBuilder setCarFeatureIds(List<Integer> value) {
            mParams.put("car_feature_ids", value);
            return this;
        }

        public List<EnumCarType> getCarTypes() { return (List<EnumCarType>) mParams.get("car_types"); }

        public ParamsForGetCarsAvailableBuilder setCarTypes(List<EnumCarType> value) {
            mParams.put("car_types", value);
            return this;
        }

        public Calendar getFrom() { return (Calendar) mParams.get("from"); }

        public ParamsForGetCarsAvailableBuilder setFrom(Calendar value) {
            mParams.put("from", value);
            return this;
        }

        public Boolean getIncludeNextAvailableSlot() { return (Boolean) mParams.get("include_next_available_slot"); }

        public ParamsForGetCarsAvailableBuilder setIncludeNextAvailableSlot(Boolean value) {
            mParams.put("include_next_available_slot", value);
            return this;
        }

        public Boolean getIncludeUnavailableCars() { return (Boolean) mParams.get("include_unavailable_cars"); }

        public ParamsForGetCarsAvailableBuilder setIncludeUnavailableCars(Boolean value) {
            mParams.put("include_unavailable_cars", value);
            return this;
        }

        public Boolean getIsPrivate() { return (Boolean) mParams.get("is_private"); }

        public ParamsForGetCarsAvailableBuilder setIsPrivate(Boolean value) {
            mParams.put("is_private", value);
            return this;
        }

        public Float getLat() { return (Float) mParams.get("lat"); }

        public ParamsForGetCarsAvailableBuilder setLat(Float value) {
            mParams.put("lat", value);
            return this;
        }

        public Float getLng() { return (Float) mParams.get("lng"); }

        public ParamsForGetCarsAvailableBuilder setLng(Float value) {
            mParams.put("lng", value);
            return this;
        }

        public Float getNeLat() { return (Float) mParams.get("ne_lat"); }

        public ParamsForGetCarsAvailableBuilder setNeLat(Float value) {
            mParams.put("ne_lat", value);
            return this;
        }

        public Float getNeLng() { return (Float) mParams.get("ne_lng"); }

        public ParamsForGetCarsAvailableBuilder setNeLng(Float value) {
            mParams.put("ne_lng", value);
            return this;
        }

        public Boolean getNoDefaultIsPrivate() { return (Boolean) mParams.get("no_default_is_private"); }

        public ParamsForGetCarsAvailableBuilder setNoDefaultIsPrivate(Boolean value) {
            mParams.put("no_default_is_private", value);
            return this;
        }

        public Boolean getOnlyUnavailableCars() { return (Boolean) mParams.get("only_unavailable_cars"); }

        public ParamsForGetCarsAvailableBuilder setOnlyUnavailableCars(Boolean value) {
            mParams.put("only_unavailable_cars", value);
            return this;
        }

        public EnumCarsOrder getOrder() { return (EnumCarsOrder) mParams.get("order"); }

        public ParamsForGetCarsAvailableBuilder setOrder(EnumCarsOrder value) {
            mParams.put("order", value);
            return this;
        }

        public Integer getPage() { return (Integer) mParams.get("page"); }

        public ParamsForGetCarsAvailableBuilder setPage(Integer value) {
            mParams.put("page", value);
            return this;
        }

        public Integer getParkingId() { return (Integer) mParams.get("parking_id"); }

        public ParamsForGetCarsAvailableBuilder setParkingId(Integer value) {
            mParams.put("parking_id", value);
            return this;
        }

        public Float getPlannedDistance() { return (Float) mParams.get("planned_distance"); }

        public ParamsForGetCarsAvailableBuilder setPlannedDistance(Float value) {
            mParams.put("planned_distance", value);
            return this;
        }

        public Float getSwLat() { return (Float) mParams.get("sw_lat"); }

        public ParamsForGetCarsAvailableBuilder setSwLat(Float value) {
            mParams.put("sw_lat", value);
            return this;
        }

        public Float getSwLng() { return (Float) mParams.get("sw_lng"); }

        public ParamsForGetCarsAvailableBuilder setSwLng(Float value) {
            mParams.put("sw_lng", value);
            return this;
        }

        public Calendar getUntil() { return (Calendar) mParams.get("until"); }

        public ParamsForGetCarsAvailableBuilder setUntil(Calendar value) {
            mParams.put("until", value);
            return this;
        }

        public List<Integer> getVehicleCategoryIds() { return (List<Integer>) mParams.get("vehicle_category_ids"); }

        public ParamsForGetCarsAvailableBuilder setVehicleCategoryIds(List<Integer> value) {
            mParams.put("vehicle_category_ids", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for getCarsAvailable (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds the is_private flag for getCarAvailability.
     */
    public static class ParamsForGetCarAvailabilityBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Boolean getIsPrivate() { return (Boolean) mParams.get("is_private"); }

        public ParamsForGetCarAvailabilityBuilder setIsPrivate(Boolean value) {
            mParams.put("is_private", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for getCarAvailability (" + mParams.size() + " values set)";
        }
    }

    /**
     * Pricing query values for getCarPricing: the time window, coupon handling, the list of
     * bookable extra ids and the planned distance.
     */
    public static class ParamsForGetCarPricingBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Boolean getAutoApplyCoupon() { return (Boolean) mParams.get("auto_apply_coupon"); }

        public ParamsForGetCarPricingBuilder setAutoApplyCoupon(Boolean value) {
            mParams.put("auto_apply_coupon", value);
            return this;
        }

        public List<Integer> getBookableExtraIds() { return (List<Integer>) mParams.get("bookable_extra_ids"); }

        public ParamsForGetCarPricingBuilder setBookableExtraIds(List<Integer> value) {
            mParams.put("bookable_extra_ids", value);
            return this;
        }

        public String getCouponCode() { return (String) mParams.get("coupon_code"); }

        public ParamsForGetCarPricingBuilder setCouponCode(String value) {
            mParams.put("coupon_code", value);
            return this;
        }

        public Calendar getFrom() { return (Calendar) mParams.get("from"); }

        public ParamsForGetCarPricingBuilder setFrom(Calendar value) {
            mParams.put("from", value);
            return this;
        }

        public Boolean getIsPrivate() { return (Boolean) mParams.get("is_private"); }

        public ParamsForGetCarPricingBuilder setIsPrivate(Boolean value) {
            mParams.put("is_private", value);
            return this;
        }

        public Float getPlannedDistance() { return (Float) mParams.get("planned_distance"); }

        public ParamsForGetCarPricingBuilder setPlannedDistance(Float value) {
            mParams.put("planned_distance", value);
            return this;
        }

        public Calendar getUntil() { return (Calendar) mParams.get("until"); }

        public ParamsForGetCarPricingBuilder setUntil(Calendar value) {
            mParams.put("until", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for getCarPricing (" + mParams.size() + " values set)";
        }
    }

    /**
     * Body fields for replayCarState. state holds a CarState model object and timestamp a
     * Calendar.
     */
    public static class ParamsForReplayCarStateBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Integer getBookingId() { return (Integer) mParams.get("booking_id"); }

        public ParamsForReplayCarStateBuilder setBookingId(Integer value) {
            mParams.put("booking_id", value);
            return this;
        }

        public String getParkingHint() { return (String) mParams.get("parking_hint"); }

        public ParamsForReplayCarStateBuilder setParkingHint(String value) {
            mParams.put("parking_hint", value);
            return this;
        }

        public EnumReplayReason getReason() { return (EnumReplayReason) mParams.get("reason"); }

        public ParamsForReplayCarStateBuilder setReason(EnumReplayReason value) {
            mParams.put("reason", value);
            return this;
        }

        public String getReplaySecret() { return (String) mParams.get("replay_secret"); }

        public ParamsForReplayCarStateBuilder setReplaySecret(String value) {
            mParams.put("replay_secret", value);
            return this;
        }

        public CarState getState() { return (CarState) mParams.get("state"); }

        public ParamsForReplayCarStateBuilder setState(CarState value) {
            mParams.put("state", value);
            return this;
        }

        public Calendar getTimestamp() { return (Calendar) mParams.get("timestamp"); }

        public ParamsForReplayCarStateBuilder setTimestamp(Calendar value) {
            mParams.put("timestamp", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for replayCarState (" + mParams.size() + " values set)";
        }
    }

    /**
     * The pricing query values plus the next-slot and unavailable-car flags, for getCar.
     */
    public static class ParamsForGetCarBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Boolean getAutoApplyCoupon() { return (Boolean) mParams.get("auto_apply_coupon"); }

        public ParamsForGetCarBuilder setAutoApplyCoupon(Boolean value) {
            mParams.put("auto_apply_coupon", value);
            return this;
        }

        public List<Integer> getBookableExtraIds() { return (List<Integer>) mParams.get("bookable_extra_ids"); }

        public ParamsForGetCarBuilder setBookableExtraIds(List<Integer> value) {
            mParams.put("bookable_extra_ids", value);
            return this;
        }

        public String getCouponCode() { return (String) mParams.get("coupon_code"); }

        public ParamsForGetCarBuilder setCouponCode(String value) {
            mParams.put("coupon_code", value);
            return this;
        }

        public Calendar getFrom() { return (Calendar) mParams.get("from"); }

        public ParamsForGetCarBuilder setFrom(Calendar value) {
            mParams.put("from", value);
            return this;
        }

        public Boolean getIncludeNextAvailableSlot() { return (Boolean) mParams.get("include_next_available_slot"); }

        public ParamsForGetCarBuilder setIncludeNextAvailableSlot(Boolean value) {
            mParams.put("include_next_available_slot", value);
            return this;
        }

        public Boolean getIncludeUnavailableCars() { return (Boolean) mParams.get("include_unavailable_cars"); }

        public ParamsForGetCarBuilder setIncludeUnavailableCars(Boolean value) {
            mParams.put("include_unavailable_cars", value);
            return this;
        }

        public Boolean getIsPrivate() { return (Boolean) mParams.get("is_private"); }

        public ParamsForGetCarBuilder setIsPrivate(Boolean value) {
            mParams.put("is_private", value);
            return this;
        }

        public Float getPlannedDistance() { return (Float) mParams.get("planned_distance"); }

        public ParamsForGetCarBuilder setPlannedDistance(Float value) {
            mParams.put("planned_distance", value);
            return this;
        }

        public Calendar getUntil() { return (Calendar) mParams.get("until"); }

        public ParamsForGetCarBuilder setUntil(Calendar value) {
            mParams.put("until", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for getCar (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds the is_private flag for getCarTariff.
     */
    public static class ParamsForGetCarTariffBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Boolean getIsPrivate() { return (Boolean) mParams.get("is_private"); }

        public ParamsForGetCarTariffBuilder setIsPrivate(Boolean value) {
            mParams.put("is_private", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for getCarTariff (" + mParams.size() + " values set)";
        }
    }

    /**
     * Paging and ignore_team_scope for getBuyableCoupons.
     */
    public static class ParamsForGetBuyableCouponsBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Boolean getIgnoreTeamScope() { return (Boolean) mParams.get("ignore_team_scope"); }

        public ParamsForGetBuyableCouponsBuilder setIgnoreTeamScope(Boolean value) {
            mParams.put("ignore_team_scope", value);
            return this;
        }

        public Integer getPage() { return (Integer) mParams.get("page"); }

        public ParamsForGetBuyableCouponsBuilder setPage(Integer value) {
            mParams.put("page", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for getBuyableCoupons (" + mParams.size() + " values set)";
        }
    }

    /**
     * Payment source and terms acceptance for buyCouponCode.
     */
    public static class ParamsForBuyCouponCodeBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Integer getPayinSourceId() { return (Integer) mParams.get("payin_source_id"); }

        public ParamsForBuyCouponCodeBuilder setPayinSourceId(Integer value) {
            mParams.put("payin_source_id", value);
            return this;
        }

        public Boolean getTermsAcceptance() { return (Boolean) mParams.get("terms_acceptance"); }

        public ParamsForBuyCouponCodeBuilder setTermsAcceptance(Boolean value) {
            mParams.put("terms_acceptance", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for buyCouponCode (" + mParams.size() + " values set)";
        }
    }

    /**
     * Paging and ignore_team_scope for getCouponsInWallet.
     */
    public static class ParamsForGetCouponsInWalletBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Boolean getIgnoreTeamScope() { return (Boolean) mParams.get("ignore_team_scope"); }

        public ParamsForGetCouponsInWalletBuilder setIgnoreTeamScope(Boolean value) {
            mParams.put("ignore_team_scope", value);
            return this;
        }

        public Integer getPage() { return (Integer) mParams.get("page"); }

        public ParamsForGetCouponsInWalletBuilder setPage(Integer value) {
            mParams.put("page", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for getCouponsInWallet (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds the coupon code for addCouponToWallet.
     */
    public static class ParamsForAddCouponToWalletBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public String getCode() { return (String) mParams.get("code"); }

        public ParamsForAddCouponToWalletBuilder setCode(String value) {
            mParams.put("code", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for addCouponToWallet (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds the page number for getTeams.
     */
    public static class ParamsForGetTeamsBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Integer getPage() { return (Integer) mParams.get("page"); }

        public ParamsForGetTeamsBuilder setPage(Integer value) {
            mParams.put("page", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for getTeams (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds the organization id for createOrganizationTeamSuggestion.
     */
    public static class ParamsForCreateOrganizationTeamSuggestionBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Integer getOrganizationId() { return (Integer) mParams.get("organization_id"); }

        public ParamsForCreateOrganizationTeamSuggestionBuilder setOrganizationId(Integer value) {
            mParams.put("organization_id", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for createOrganizationTeamSuggestion (" + mParams.size() + " values set)";
        }
    }

    /**
     * Search text q, a point, a bounding box and a page for searchTeams.
     */
    public static class ParamsForSearchTeamsBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Float getLat() { return (Float) mParams.get("lat"); }

        public ParamsForSearchTeamsBuilder setLat(Float value) {
            mParams.put("lat", value);
            return this;
        }

        public Float getLng() { return (Float) mParams.get("lng"); }

        public ParamsForSearchTeamsBuilder setLng(Float value) {
            mParams.put("lng", value);
            return this;
        }

        public Float getNeLat() { return (Float) mParams.get("ne_lat"); }

        public ParamsForSearchTeamsBuilder setNeLat(Float value) {
            mParams.put("ne_lat", value);
            return this;
        }

        public Float getNeLng() { return (Float) mParams.get("ne_lng"); }

        public ParamsForSearchTeamsBuilder setNeLng(Float value) {
            mParams.put("ne_lng", value);
            return this;
        }

        public Integer getPage() { return (Integer) mParams.get("page"); }

        public ParamsForSearchTeamsBuilder setPage(Integer value) {
            mParams.put("page", value);
            return this;
        }

        public String getQ() { return (String) mParams.get("q"); }

        public ParamsForSearchTeamsBuilder setQ(String value) {
            mParams.put("q", value);
            return this;
        }

        public Float getSwLat() { return (Float) mParams.get("sw_lat"); }

        public ParamsForSearchTeamsBuilder setSwLat(Float value) {
            mParams.put("sw_lat", value);
            return this;
        }

        public Float getSwLng() { return (Float) mParams.get("sw_lng"); }

        public ParamsForSearchTeamsBuilder setSwLng(Float value) {
            mParams.put("sw_lng", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for searchTeams (" + mParams.size() + " values set)";
        }
    }

    /**
     * Scope, paging and ignore_team_scope for getBookings.
     */
    public static class ParamsForGetBookingsBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Boolean getIgnoreTeamScope() { return (Boolean) mParams.get("ignore_team_scope"); }

        public ParamsForGetBookingsBuilder setIgnoreTeamScope(Boolean value) {
            mParams.put("ignore_team_scope", value);
            return this;
        }

        public Integer getPage() { return (Integer) mParams.get("page"); }

        public ParamsForGetBookingsBuilder setPage(Integer value) {
            mParams.put("page", value);
            return this;
        }

        public EnumBookingScope getScope() { return (EnumBookingScope) mParams.get("scope"); }

        public ParamsForGetBookingsBuilder setScope(EnumBookingScope value) {
            mParams.put("scope", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for getBookings (" + mParams.size() + " values set)";
        }
    }

    /**
     * Coupon code and from/until window for getBookingPreview.
     */
    public static class ParamsForGetBookingPreviewBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public String getCouponCode() { return (String) mParams.get("coupon_code"); }

        public ParamsForGetBookingPreviewBuilder setCouponCode(String value) {
            mParams.put("coupon_code", value);
            return this;
        }

        public Calendar getFrom() { return (Calendar) mParams.get("from"); }

        public ParamsForGetBookingPreviewBuilder setFrom(Calendar value) {
            mParams.put("from", value);
            return this;
        }

        public Calendar getUntil() { return (Calendar) mParams.get("until"); }

        public ParamsForGetBookingPreviewBuilder setUntil(Calendar value) {
            mParams.put("until", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for getBookingPreview (" + mParams.size() + " values set)";
        }
    }

    /**
     * Body fields for createBooking. from and until are Calendars, and bookable_extra_ids is a
     * list of Integer ids.
     */
    public static class ParamsForCreateBookingBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public List<Integer> getBookableExtraIds() { return (List<Integer>) mParams.get("bookable_extra_ids"); }

        public ParamsForCreateBookingBuilder setBookableExtraIds(List<Integer> value) {
            mParams.put("bookable_extra_ids", value);
            return this;
        }

        public Integer getCarId() { return (Integer) mParams.get("car_id"); }

        public ParamsForCreateBookingBuilder setCarId(Integer value) {
            mParams.put("car_id", value);
            return this;
        }

        public Integer getCostCenterId() { return (Integer) mParams.get("cost_center_id"); }

        public ParamsForCreateBookingBuilder setCostCenterId(Integer value) {
            mParams.put("cost_center_id", value);
            return this;
        }

        public String getCouponCode() { return (String) mParams.get("coupon_code"); }

        public ParamsForCreateBookingBuilder setCouponCode(String value) {
            mParams.put("coupon_code", value);
            return this;
        }

        public String getCustomerReference() { return (String) mParams.get("customer_reference"); }

        public ParamsForCreateBookingBuilder setCustomerReference(String value) {
            mParams.put("customer_reference", value);
            return this;
        }

        public Calendar getFrom() { return (Calendar) mParams.get("from"); }

        public ParamsForCreateBookingBuilder setFrom(Calendar value) {
            mParams.put("from", value);
            return this;
        }

        public Boolean getIsPrivate() { return (Boolean) mParams.get("is_private"); }

        public ParamsForCreateBookingBuilder setIsPrivate(Boolean value) {
            mParams.put("is_private", value);
            return this;
        }

        public Integer getPayinSourceId() { return (Integer) mParams.get("payin_source_id"); }

        public ParamsForCreateBookingBuilder setPayinSourceId(Integer value) {
            mParams.put("payin_source_id", value);
            return this;
        }

        public Float getPlannedDistance() { return (Float) mParams.get("planned_distance"); }

        public ParamsForCreateBookingBuilder setPlannedDistance(Float value) {
            mParams.put("planned_distance", value);
            return this;
        }

        public Integer getTakeoverBookingId() { return (Integer) mParams.get("takeover_booking_id"); }

        public ParamsForCreateBookingBuilder setTakeoverBookingId(Integer value) {
            mParams.put("takeover_booking_id", value);
            return this;
        }

        public Boolean getTermsAcceptance() { return (Boolean) mParams.get("terms_acceptance"); }

        public ParamsForCreateBookingBuilder setTermsAcceptance(Boolean value) {
            mParams.put("terms_acceptance", value);
            return this;
        }

        public Calendar getUntil() { return (Calendar) mParams.get("until"); }

        public ParamsForCreateBookingBuilder setUntil(Calendar value) {
            mParams.put("until", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for createBooking (" + mParams.size() + " values set)";
        }
    }

    /**
     * Identical keys to the create-booking builder, sent by previewBooking to the preview path.
     */
    public static class ParamsForPreviewBookingBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public List<Integer> getBookableExtraIds() { return (List<Integer>) mParams.get("bookable_extra_ids"); }

        public ParamsForPreviewBookingBuilder setBookableExtraIds(List<Integer> value) {
            mParams.put("bookable_extra_ids", value);
            return this;
        }

        public Integer getCarId() { return (Integer) mParams.get("car_id"); }

        public ParamsForPreviewBookingBuilder setCarId(Integer value) {
            mParams.put("car_id", value);
            return this;
        }

        public Integer getCostCenterId() { return (Integer) mParams.get("cost_center_id"); }

        public ParamsForPreviewBookingBuilder setCostCenterId(Integer value) {
            mParams.put("cost_center_id", value);
            return this;
        }

        public String getCouponCode() { return (String) mParams.get("coupon_code"); }

        public ParamsForPreviewBookingBuilder setCouponCode(String value) {
            mParams.put("coupon_code", value);
            return this;
        }

        public String getCustomerReference() { return (String) mParams.get("customer_reference"); }

        public ParamsForPreviewBookingBuilder setCustomerReference(String value) {
            mParams.put("customer_reference", value);
            return this;
        }

        public Calendar getFrom() { return (Calendar) mParams.get("from"); }

        public ParamsForPreviewBookingBuilder setFrom(Calendar value) {
            mParams.put("from", value);
            return this;
        }

        public Boolean getIsPrivate() { return (Boolean) mParams.get("is_private"); }

        public ParamsForPreviewBookingBuilder setIsPrivate(Boolean value) {
            mParams.put("is_private", value);
            return this;
        }

        public Integer getPayinSourceId() { return (Integer) mParams.get("payin_source_id"); }

        public ParamsForPreviewBookingBuilder setPayinSourceId(Integer value) {
            mParams.put("payin_source_id", value);
            return this;
        }

        public Float getPlannedDistance() { return (Float) mParams.get("planned_distance"); }

        public ParamsForPreviewBookingBuilder setPlannedDistance(Float value) {
            mParams.put("planned_distance", value);
            return this;
        }

        public Integer getTakeoverBookingId() { return (Integer) mParams.get("takeover_booking_id"); }

        public ParamsForPreviewBookingBuilder setTakeoverBookingId(Integer value) {
            mParams.put("takeover_booking_id", value);
            return this;
        }

        public Boolean getTermsAcceptance() { return (Boolean) mParams.get("terms_acceptance"); }

        public ParamsForPreviewBookingBuilder setTermsAcceptance(Boolean value) {
            mParams.put("terms_acceptance", value);
            return this;
        }

        public Calendar getUntil() { return (Calendar) mParams.get("until"); }

        public ParamsForPreviewBookingBuilder setUntil(Calendar value) {
            mParams.put("until", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for previewBooking (" + mParams.size() + " values set)";
        }
    }

    /**
     * The subset of booking fields that updateBooking can change, sent as a partial PATCH.
     */
    public static class ParamsForUpdateBookingBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Integer getCostCenterId() { return (Integer) mParams.get("cost_center_id"); }

        public ParamsForUpdateBookingBuilder setCostCenterId(Integer value) {
            mParams.put("cost_center_id", value);
            return this;
        }

        public String getCouponCode() { return (String) mParams.get("coupon_code"); }

        public ParamsForUpdateBookingBuilder setCouponCode(String value) {
            mParams.put("coupon_code", value);
            return this;
        }

        public String getCustomerReference() { return (String) mParams.get("customer_reference"); }

        public ParamsForUpdateBookingBuilder setCustomerReference(String value) {
            mParams.put("customer_reference", value);
            return this;
        }

        public Calendar getFrom() { return (Calendar) mParams.get("from"); }

        public ParamsForUpdateBookingBuilder setFrom(Calendar value) {
            mParams.put("from", value);
            return this;
        }

        public Integer getPayinSourceId() { return (Integer) mParams.get("payin_source_id"); }

        public ParamsForUpdateBookingBuilder setPayinSourceId(Integer value) {
            mParams.put("payin_source_id", value);
            return this;
        }

        public Calendar getUntil() { return (Calendar) mParams.get("until"); }

        public ParamsForUpdateBookingBuilder setUntil(Calendar value) {
            mParams.put("until", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for updateBooking (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds the cleanness value for updateCleanness.
     */
    public static class ParamsForUpdateCleannessBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public EnumCleanness getCleanness() { return (EnumCleanness) mParams.get("cleanness"); }

        public ParamsForUpdateCleannessBuilder setCleanness(EnumCleanness value) {
            mParams.put("cleanness", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for updateCleanness (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds the optional confirmation flag for cancelBooking.
     */
    public static class ParamsForCancelBookingBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Boolean getConfirmation() { return (Boolean) mParams.get("confirmation"); }

        public ParamsForCancelBookingBuilder setConfirmation(Boolean value) {
            mParams.put("confirmation", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for cancelBooking (" + mParams.size() + " values set)";
        }
    }

    /**
     * Client position, mileage and near-vehicle state for openCar.
     */
    public static class ParamsForOpenCarBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Float getClientLat() { return (Float) mParams.get("client_lat"); }

        public ParamsForOpenCarBuilder setClientLat(Float value) {
            mParams.put("client_lat", value);
            return this;
        }

        public Float getClientLng() { return (Float) mParams.get("client_lng"); }

        public ParamsForOpenCarBuilder setClientLng(Float value) {
            mParams.put("client_lng", value);
            return this;
        }

        public Float getClientMileage() { return (Float) mParams.get("client_mileage"); }

        public ParamsForOpenCarBuilder setClientMileage(Float value) {
            mParams.put("client_mileage", value);
            return this;
        }

        public EnumNearVehicleState getClientNearVehicle() { return (EnumNearVehicleState) mParams.get("client_near_vehicle"); }

        public ParamsForOpenCarBuilder setClientNearVehicle(EnumNearVehicleState value) {
            mParams.put("client_near_vehicle", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for openCar (" + mParams.size() + " values set)";
        }
    }

    /**
     * Client position and near-vehicle state for intermediateUnlock, with no mileage field.
     */
    public static class ParamsForIntermediateUnlockBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Float getClientLat() { return (Float) mParams.get("client_lat"); }

        public ParamsForIntermediateUnlockBuilder setClientLat(Float value) {
            mParams.put("client_lat", value);
            return this;
        }

        public Float getClientLng() { return (Float) mParams.get("client_lng"); }

        public ParamsForIntermediateUnlockBuilder setClientLng(Float value) {
            mParams.put("client_lng", value);
            return this;
        }

        public EnumNearVehicleState getClientNearVehicle() { return (EnumNearVehicleState) mParams.get("client_near_vehicle"); }

        public ParamsForIntermediateUnlockBuilder setClientNearVehicle(EnumNearVehicleState value) {
            mParams.put("client_near_vehicle", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for intermediateUnlock (" + mParams.size() + " values set)";
        }
    }

    /**
     * The same three client values for intermediateLock.
     */
    public static class ParamsForIntermediateLockBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Float getClientLat() { return (Float) mParams.get("client_lat"); }

        public ParamsForIntermediateLockBuilder setClientLat(Float value) {
            mParams.put("client_lat", value);
            return this;
        }

        public Float getClientLng() { return (Float) mParams.get("client_lng"); }

        public ParamsForIntermediateLockBuilder setClientLng(Float value) {
            mParams.put("client_lng", value);
            return this;
        }

        public EnumNearVehicleState getClientNearVehicle() { return (EnumNearVehicleState) mParams.get("client_near_vehicle"); }

        public ParamsForIntermediateLockBuilder setClientNearVehicle(EnumNearVehicleState value) {
            mParams.put("client_near_vehicle", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for intermediateLock (" + mParams.size() + " values set)";
        }
    }

    /**
     * Client values for closeCar plus the ignore_return_requirements flag.
     */
    public static class ParamsForCloseCarBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Float getClientLat() { return (Float) mParams.get("client_lat"); }

        public ParamsForCloseCarBuilder setClientLat(Float value) {
            mParams.put("client_lat", value);
            return this;
        }

        public Float getClientLng() { return (Float) mParams.get("client_lng"); }

        public ParamsForCloseCarBuilder setClientLng(Float value) {
            mParams.put("client_lng", value);
            return this;
        }

        public Float getClientMileage() { return (Float) mParams.get("client_mileage"); }

        public ParamsForCloseCarBuilder setClientMileage(Float value) {
            mParams.put("client_mileage", value);
            return this;
        }

        public EnumNearVehicleState getClientNearVehicle() { return (EnumNearVehicleState) mParams.get("client_near_vehicle"); }

        public ParamsForCloseCarBuilder setClientNearVehicle(EnumNearVehicleState value) {
            mParams.put("client_near_vehicle", value);
            return this;
        }

        public Boolean getIgnoreReturnRequirements() { return (Boolean) mParams.get("ignore_return_requirements"); }

        public ParamsForCloseCarBuilder setIgnoreReturnRequirements(Boolean value) {
            mParams.put("ignore_return_requirements", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for closeCar (" + mParams.size() + " values set)";
        }
    }

    /**
     * Body fields for sendForceReturnReason, including an optional File. There is no getter for
     * the file.
     */
    public static class ParamsForSendForceReturnReasonBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public String getDescription() { return (String) mParams.get("description"); }

        public ParamsForSendForceReturnReasonBuilder setDescription(String value) {
            mParams.put("description", value);
            return this;
        }

        /**
         * Fails fast when the file does not exist: the exception carries the absolute path, and
         * the builder is left unchanged. A null File throws NullPointerException on exists.
         */
        public ParamsForSendForceReturnReasonBuilder setFile(File value)
                throws FileNotFoundException
        {
            // make sure the file exists, throw an error otherwise
            if(!value.exists()) {
                throw new FileNotFoundException("Could not read file " + value.getAbsolutePath());
            }
            // The File object itself is stored, not its contents, so the file must still exist
            // when the request is built.
            mParams.put("file", value);
            return this;
        }

        public List<MissingReturnRequirement> getMissingReturnRequirements() { return (List<MissingReturnRequirement>) mParams.get("missing_return_requirements"); }

        public ParamsForSendForceReturnReasonBuilder setMissingReturnRequirements(List<MissingReturnRequirement> value) {
            mParams.put("missing_return_requirements", value);
            return this;
        }

        public EnumForceReturnReason getReason() { return (EnumForceReturnReason) mParams.get("reason"); }

        public ParamsForSendForceReturnReasonBuilder setReason(EnumForceReturnReason value) {
            mParams.put("reason", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for sendForceReturnReason (" + mParams.size() + " values set)";
        }
    }

    /**
     * Hint text and reported-at Calendar for sendParkingHint.
     */
    public static class ParamsForSendParkingHintBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public String getParkingHint() { return (String) mParams.get("parking_hint"); }

        public ParamsForSendParkingHintBuilder setParkingHint(String value) {
            mParams.put("parking_hint", value);
            return this;
        }

        public Calendar getParkingHintReportedAt() { return (Calendar) mParams.get("parking_hint_reported_at"); }

        public ParamsForSendParkingHintBuilder setParkingHintReportedAt(Calendar value) {
            mParams.put("parking_hint_reported_at", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for sendParkingHint (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds the page number for getDamagesForBooking.
     */
    public static class ParamsForGetDamagesForBookingBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Integer getPage() { return (Integer) mParams.get("page"); }

        public ParamsForGetDamagesForBookingBuilder setPage(Integer value) {
            mParams.put("page", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for getDamagesForBooking (" + mParams.size() + " values set)";
        }
    }

    /**
     * Body fields for createDamagesForBooking: title, description, kind, location enum, location
     * id and reported time.
     */
    public static class ParamsForCreateDamagesForBookingBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public String getDescription() { return (String) mParams.get("description"); }

        public ParamsForCreateDamagesForBookingBuilder setDescription(String value) {
            mParams.put("description", value);
            return this;
        }

        public EnumDamageKind getKind() { return (EnumDamageKind) mParams.get("kind"); }

        public ParamsForCreateDamagesForBookingBuilder setKind(EnumDamageKind value) {
            mParams.put("kind", value);
            return this;
        }

        public EnumDamageLocation getLocation() { return (EnumDamageLocation) mParams.get("location"); }

        public ParamsForCreateDamagesForBookingBuilder setLocation(EnumDamageLocation value) {
            mParams.put("location", value);
            return this;
        }

        public Integer getLocationId() { return (Integer) mParams.get("location_id"); }

        public ParamsForCreateDamagesForBookingBuilder setLocationId(Integer value) {
            mParams.put("location_id", value);
            return this;
        }

        public Calendar getReportedAt() { return (Calendar) mParams.get("reported_at"); }

        public ParamsForCreateDamagesForBookingBuilder setReportedAt(Calendar value) {
            mParams.put("reported_at", value);
            return this;
        }

        public String getTitle() { return (String) mParams.get("title"); }

        public ParamsForCreateDamagesForBookingBuilder setTitle(String value) {
            mParams.put("title", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for createDamagesForBooking (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds only the image file, under the key "file", for addImageToDamage.
     */
    public static class ParamsForAddImageToDamageBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        /**
         * The existence check runs before storing, so a missing file raises FileNotFoundException
         * and nothing is added.
         */
        public ParamsForAddImageToDamageBuilder setFile(File value)
                throws FileNotFoundException
        {
            // make sure the file exists, throw an error otherwise
            if(!value.exists()) {
                throw new FileNotFoundException("Could not read file " + value.getAbsolutePath());
            }
            mParams.put("file", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for addImageToDamage (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds the page number for getDriversLogsForBooking.
     */
    public static class ParamsForGetDriversLogsForBookingBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Integer getPage() { return (Integer) mParams.get("page"); }

        public ParamsForGetDriversLogsForBookingBuilder setPage(Integer value) {
            mParams.put("page", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for getDriversLogsForBooking (" + mParams.size() + " values set)";
        }
    }

    /**
     * kind and purpose for updateDriversLog.
     */
    public static class ParamsForUpdateDriversLogBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public EnumDriversLogKind getKind() { return (EnumDriversLogKind) mParams.get("kind"); }

        public ParamsForUpdateDriversLogBuilder setKind(EnumDriversLogKind value) {
            mParams.put("kind", value);
            return this;
        }

        public String getPurpose() { return (String) mParams.get("purpose"); }

        public ParamsForUpdateDriversLogBuilder setPurpose(String value) {
            mParams.put("purpose", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for updateDriversLog (" + mParams.size() + " values set)";
        }
    }

    /**
     * Consent time and sdk_payload flag for performDigitalLicenseCheck, sent as query values.
     */
    public static class ParamsForPerformDigitalLicenseCheckBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Calendar getConsentGivenAt() { return (Calendar) mParams.get("consent_given_at"); }

        public ParamsForPerformDigitalLicenseCheckBuilder setConsentGivenAt(Calendar value) {
            mParams.put("consent_given_at", value);
            return this;
        }

        public Boolean getSdkPayload() { return (Boolean) mParams.get("sdk_payload"); }

        public ParamsForPerformDigitalLicenseCheckBuilder setSdkPayload(Boolean value) {
            mParams.put("sdk_payload", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for performDigitalLicenseCheck (" + mParams.size() + " values set)";
        }
    }

    /**
     * Device token and operating system for registerDeviceToken.
     */
    public static class ParamsForRegisterDeviceTokenBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public String getDeviceToken() { return (String) mParams.get("device_token"); }

        public ParamsForRegisterDeviceTokenBuilder setDeviceToken(String value) {
            mParams.put("device_token", value);
            return this;
        }

        public EnumOperatingSystem getOs() { return (EnumOperatingSystem) mParams.get("os"); }

        public ParamsForRegisterDeviceTokenBuilder setOs(EnumOperatingSystem value) {
            mParams.put("os", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for registerDeviceToken (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds the log file under the key "logfile", not "file", for uploadDeviceLogfile.
     */
    public static class ParamsForUploadDeviceLogfileBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        /**
         * Missing files are rejected with FileNotFoundException before the key is stored.
         */
        public ParamsForUploadDeviceLogfileBuilder setLogfile(File value)
                throws FileNotFoundException
        {
            // make sure the file exists, throw an error otherwise
            if(!value.exists()) {
                throw new FileNotFoundException("Could not read file " + value.getAbsolutePath());
            }
            mParams.put("logfile", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for uploadDeviceLogfile (" + mParams.size() + " values set)";
        }
    }

    /**
     * Feedback message, app version, operating system and a free-form scope string for
     * createFeedback.
     */
    public static class ParamsForCreateFeedbackBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public String getAppVersion() { return (String) mParams.get("app_version"); }

        public ParamsForCreateFeedbackBuilder setAppVersion(String value) {
            mParams.put("app_version", value);
            return this;
        }

        public String getMessage() { return (String) mParams.get("message"); }

        public ParamsForCreateFeedbackBuilder setMessage(String value) {
            mParams.put("message", value);
            return this;
        }

        public EnumOperatingSystem getOs() { return (EnumOperatingSystem) mParams.get("os"); }

        public ParamsForCreateFeedbackBuilder setOs(EnumOperatingSystem value) {
            mParams.put("os", value);
            return this;
        }

        public String getScope() { return (String) mParams.get("scope"); }

        public ParamsForCreateFeedbackBuilder setScope(String value) {
            mParams.put("scope", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for createFeedback (" + mParams.size() + " values set)";
        }
    }

    /**
     * Paging and the include_unavailable flag for getPayinSources.
     */
    public static class ParamsForGetPayinSourcesBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Boolean getIncludeUnavailable() { return (Boolean) mParams.get("include_unavailable"); }

        public ParamsForGetPayinSourcesBuilder setIncludeUnavailable(Boolean value) {
            mParams.put("include_unavailable", value);
            return this;
        }

        public Integer getPage() { return (Integer) mParams.get("page"); }

        public ParamsForGetPayinSourcesBuilder setPage(Integer value) {
            mParams.put("page", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for getPayinSources (" + mParams.size() + " values set)";
        }
    }

    /**
     * Source token and is_primary flag for createPayinSource.
     */
    public static class ParamsForCreatePayinSourceBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Boolean getIsPrimary() { return (Boolean) mParams.get("is_primary"); }

        public ParamsForCreatePayinSourceBuilder setIsPrimary(Boolean value) {
            mParams.put("is_primary", value);
            return this;
        }

        public String getSourceToken() { return (String) mParams.get("source_token"); }

        public ParamsForCreatePayinSourceBuilder setSourceToken(String value) {
            mParams.put("source_token", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for createPayinSource (" + mParams.size() + " values set)";
        }
    }

    /**
     * Holds only the is_primary flag for updatePayinSource.
     */
    public static class ParamsForUpdatePayinSourceBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Boolean getIsPrimary() { return (Boolean) mParams.get("is_primary"); }

        public ParamsForUpdatePayinSourceBuilder setIsPrimary(Boolean value) {
            mParams.put("is_primary", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for updatePayinSource (" + mParams.size() + " values set)";
        }
    }

    /**
     * Car id, center point, bounding box and page for searchChargingStations.
     */
    public static class ParamsForSearchChargingStationsBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Integer getCarId() { return (Integer) mParams.get("car_id"); }

        public ParamsForSearchChargingStationsBuilder setCarId(Integer value) {
            mParams.put("car_id", value);
            return this;
        }

        public Float getCenterLat() { return (Float) mParams.get("center_lat"); }

        public ParamsForSearchChargingStationsBuilder setCenterLat(Float value) {
            mParams.put("center_lat", value);
            return this;
        }

        public Float getCenterLng() { return (Float) mParams.get("center_lng"); }

        public ParamsForSearchChargingStationsBuilder setCenterLng(Float value) {
            mParams.put("center_lng", value);
            return this;
        }

        public Float getNeLat() { return (Float) mParams.get("ne_lat"); }

        public ParamsForSearchChargingStationsBuilder setNeLat(Float value) {
            mParams.put("ne_lat", value);
            return this;
        }

        public Float getNeLng() { return (Float) mParams.get("ne_lng"); }

        public ParamsForSearchChargingStationsBuilder setNeLng(Float value) {
            mParams.put("ne_lng", value);
            return this;
        }

        public Integer getPage() { return (Integer) mParams.get("page"); }

        public ParamsForSearchChargingStationsBuilder setPage(Integer value) {
            mParams.put("page", value);
            return this;
        }

        public Float getSwLat() { return (Float) mParams.get("sw_lat"); }

        public ParamsForSearchChargingStationsBuilder setSwLat(Float value) {
            mParams.put("sw_lat", value);
            return this;
        }

        public Float getSwLng() { return (Float) mParams.get("sw_lng"); }

        public ParamsForSearchChargingStationsBuilder setSwLng(Float value) {
            mParams.put("sw_lng", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for searchChargingStations (" + mParams.size() + " values set)";
        }
    }

    /**
     * Paging and the unread_only flag for getAppUserNotifications.
     */
    public static class ParamsForGetAppUserNotificationsBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public Integer getPage() { return (Integer) mParams.get("page"); }

        public ParamsForGetAppUserNotificationsBuilder setPage(Integer value) {
            mParams.put("page", value);
            return this;
        }

        public Boolean getUnreadOnly() { return (Boolean) mParams.get("unread_only"); }

        public ParamsForGetAppUserNotificationsBuilder setUnreadOnly(Boolean value) {
            mParams.put("unread_only", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for getAppUserNotifications (" + mParams.size() + " values set)";
        }
    }

    /**
     * Booking id, two Integer ratings and feedback text for rateBooking. No range is checked here
     * for the rating values.
     */
    public static class ParamsForRateBookingBuilder {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public String getFeedback() { return (String) mParams.get("feedback"); }

        public ParamsForRateBookingBuilder setFeedback(String value) {
            mParams.put("feedback", value);
            return this;
        }

        public Integer getId() { return (Integer) mParams.get("id"); }

        public ParamsForRateBookingBuilder setId(Integer value) {
            mParams.put("id", value);
            return this;
        }

        public Integer getUsageRating() { return (Integer) mParams.get("usage_rating"); }

        public ParamsForRateBookingBuilder setUsageRating(Integer value) {
            mParams.put("usage_rating", value);
            return this;
        }

        public Integer getVehicleRating() { return (Integer) mParams.get("vehicle_rating"); }

        public ParamsForRateBookingBuilder setVehicleRating(Integer value) {
            mParams.put("vehicle_rating", value);
            return this;
        }

        protected HashMap<String, Object> export()
        {
            return mParams;
        }
        @Override
        public String toString()
        {
            return "Parameters for rateBooking (" + mParams.size() + " values set)";
        }
    }
}
