package de.torralix.fleetbutler

import android.content.Intent
import android.os.Looper
import de.torralix.backend.Backend
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.SignInResponse
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts a fresh backend stand-in and points the signed-out app at it, as every job test begins. */
internal fun backendForApp(): Backend = Backend.start().also {
    Api.getInstance().setBackendScheme("http")
    Api.getInstance().setBackendDomain(it.domain())
    Api.getInstance().setAuthorization(RuntimeEnvironment.getApplication(), null, null)
}

/** Runs the main looper until the app starts an activity (answers arrive on OkHttp's threads). */
internal fun nextStarted(): Intent {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("no activity was started")
}

/** Signs a seed user in through the SDK, the answer handled on this thread. */
internal fun signInAs(email: String) {
    val done = object : Callback<SignInResponse>() {}
    done.async = false
    Api.getInstance().signIn(RuntimeEnvironment.getApplication(), Api.ParamsForSignInBuilder().setEmail(email).setPassword("secret-pass"), done)
}
