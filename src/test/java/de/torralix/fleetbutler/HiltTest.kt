/*
 * Checks the Hilt wiring end to end. The application's component must be the generated singleton
 * component. Building an activity must give it an injected handler bound to that activity and a
 * view model of the expected class.
 */
package de.torralix.fleetbutler

import de.torralix.fleetbutler.activities.OrganizationOffersActivity
import de.torralix.fleetbutler.viewmodels.OrganizationOffersViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Hilt wiring: the application's Dagger component, an entry point's fields and view model. */
@RunWith(RobolectricTestRunner::class)
class HiltTest {
    @Test
    fun entryPointGetsItsInjectedFieldsAndViewModel() {
        val app = RuntimeEnvironment.getApplication() as FleetbutlerApplication
        // The generated component class exists only when the application is wired through Hilt.
        assertTrue(app.generatedComponent() is FleetbutlerApplication_HiltComponents.SingletonC)

        val activity = Robolectric.buildActivity(OrganizationOffersActivity::class.java).setup().get()
        // Injected in onCreate by ActivityC; the view model needs the Hilt factory (it has no
        // no-argument constructor).
        assertSame(activity, activity.errorsHandler.context)
        // Only the Hilt view model factory can build this view model, so its class shows the
        // factory was used.
        assertEquals(OrganizationOffersViewModel::class.java, activity.viewModel.javaClass)
    }
}
