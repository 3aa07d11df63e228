/*
 * Checks under Robolectric that the app's package name is the expected one and that the manifest's
 * label resolves to the app_name string.
 */
package de.torralix.fleetbutler

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The resources aapt builds from src/main/res are the ones the app reads at run time. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun appResourcesLoad() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals("de.torralix.fleetbutler", app.packageName)
        assertEquals(app.getString(R.string.app_name), app.applicationInfo.loadLabel(app.packageManager).toString())
    }
}
