package de.torralix.fleetbutler

import android.app.DownloadManager
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.util.Size
import de.torralix.backend.Backend
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.SignInResponse
import de.torralix.fleetbutler_sdk.models.Team
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.io.File
import java.net.URL

/**
 * Does the host's part that Android does before the app runs and Robolectric does not: names the
 * app's process after its package, as Android does when the manifest names none, gives the device
 * a validated internet connection and a back camera (its facing and output sizes, what CameraX reads
 * to start), and creates the content providers the manifest declares (androidx.startup's starts
 * WorkManager).
 */
internal fun startHost() {
    val app = RuntimeEnvironment.getApplication()
    // This is set before the providers are created further down, so they already see the process
    // name.
    app.applicationInfo.processName = app.packageName
    val connectivity = app.getSystemService(ConnectivityManager::class.java)
    // Only INTERNET and VALIDATED are added to the active network's capabilities; no transport
    // type is set.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    })
    // Camera "0" is the only camera registered, and its only output size is 1280x720.
    shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics().also {
        shadowOf(it).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(it).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(1280, 720)).build())
    })
    // GET_PROVIDERS fills providers, which is null when the manifest declares none, hence orEmpty.
    // GET_META_DATA keeps each provider's meta-data, which androidx.startup reads to find its
    // initializers.
    for (provider in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA).providers.orEmpty())
        // Class.forName returns an unbounded Class, so the cast to Class<ContentProvider> cannot
        // be checked.
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
}

/**
 * Does the system download manager's part that Robolectric's does not: fetches each enqueued
 * request into its destination and broadcasts that it completed.
 */
internal fun finishDownloads() {
    val app = RuntimeEnvironment.getApplication()
    val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
    // Request ids are taken as 0 up to the request count. Every call fetches all of them again,
    // including those an earlier call already finished.
    for (id in 0L until downloads.requestCount) {
        val request = shadowOf(downloads.getRequest(id))
        // The whole body is read into memory on the calling thread. A request whose destination
        // has no path throws on the !!.
        File(request.destination.path!!).writeBytes(URL(request.uri.toString()).readBytes())
        // The extra carries the download id, which lets a receiver tell its own request from
        // others.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
    }
}

/** Starts the host and a fresh backend stand-in and points the signed-out app at it, as every job test begins. */
internal fun backendForApp(): Backend = Backend.start().also {
    startHost()
    Api.getInstance().setBackendScheme("http")
    Api.getInstance().setBackendDomain(it.domain())
    // A null token and user clear any sign-in stored by an earlier test.
    Api.getInstance().setAuthorization(RuntimeEnvironment.getApplication(), null, null)
    de.torralix.fleetbutler.helper.BookingHelper.clearOfflineBookings(RuntimeEnvironment.getApplication()) // a new process starts with no offline bookings marked dirty
}

/** Runs the main looper until the app starts an activity (answers arrive on OkHttp's threads). */
internal fun nextStarted(): Intent {
    // Each round idles first, so callbacks already posted run before the check. 100 rounds of 50
    // ms give about 5 s of real time.
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity removes the intent it returns, so repeated calls yield activities in
        // the order they were started.
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("no activity was started")
}

/** The list's row showing the label (the dashboard strip's, My bookings'), each item scrolled to in turn; null while no row shows it (the strip loads a card first). */
internal fun stripRow(strip: androidx.recyclerview.widget.RecyclerView, label: String): android.view.View? =
    (0 until (strip.adapter?.itemCount ?: 0)).firstNotNullOfOrNull { i ->
        strip.scrollToPosition(i); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        (0 until strip.childCount).map { strip.getChildAt(it) }.firstOrNull { words(it).contains(label) } }

/** Signs a seed user in through the SDK, the answer handled on this thread. */
internal fun signInAs(email: String) {
    // This empty subclass overrides nothing, so the sign-in's answer is not read here.
    val done = object : Callback<SignInResponse>() {}
    // With async off, the answer is handled on the calling thread before signIn returns.
    done.async = false
    // Every seed user is signed in with this same password.
    Api.getInstance().signIn(RuntimeEnvironment.getApplication(), Api.ParamsForSignInBuilder().setEmail(email).setPassword("secret-pass"), done)
}

/** Makes the seed team the user's selected one, as a team switch does. */
internal fun selectTeam(id: Int) {
    // The listener sets team; the polling below reads it.
    var team: Team? = null
    TeamHelper.changeSelectedTeam(RuntimeEnvironment.getApplication(), id, object : TeamHelper.TeamChangeListener {
        override fun teamChanged(changed: Team) { team = changed }
        override fun teamChangeFailed() {}
    })
    // Once team is set, each remaining round does nothing. If teamChangeFailed is called instead,
    // team stays null and the team!! below throws.
    repeat(100) { if (team == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
    org.junit.Assert.assertEquals(id, team!!.id)
}
