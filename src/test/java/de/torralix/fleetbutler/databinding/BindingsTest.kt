/*
 * Checks generated view bindings in two ways. The first test finds every compiled *Binding class
 * in the build output, calls its static inflate(LayoutInflater) by reflection, and expects an
 * unattached root. The second test checks that a few binding fields are the same views that
 * findViewById returns. It then binds a BoldActionRowViewModel to the data-binding row and checks
 * the text, visibility and click handling that result.
 */
package de.torralix.fleetbutler.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.BoldActionRowViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.BoldActionRowViewModel.EnumBoldActionRowUIState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Layouts inflate through their binding classes, and a data binding shows its item view model. */
@RunWith(RobolectricTestRunner::class)
class BindingsTest {

    @Test
    fun everyBindingInflatesItsLayout() {
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        // A path relative to the working directory, pointing at the compiled binding classes.
        val folder = java.io.File("target/classes/de/torralix/fleetbutler/databinding")
        // Generated implementation classes, such as ItemBoldActionBindingImpl.class, do not end in
        // "Binding.class" and are left out.
        val bindings = folder.list()!!.filter { it.endsWith("Binding.class") }.map { Class.forName("de.torralix.fleetbutler.databinding." + it.removeSuffix(".class")) }
        // Makes the test fail if the folder holds few or no bindings, which would otherwise let
        // the loop pass without checking anything.
        assertTrue(bindings.size > 60)
        for (binding in bindings) {
            // Included layouts have only bind(View); they are bound by the layouts that include them.
            val inflate = binding.methods.firstOrNull { it.name == "inflate" && it.parameterTypes.contentEquals(arrayOf(LayoutInflater::class.java)) } ?: continue
            // The receiver is null because inflate is static. Inflating without a parent leaves
            // root.parent null. The message names the failing binding.
            assertTrue(binding.simpleName, (inflate.invoke(null, inflater) as androidx.viewbinding.ViewBinding).root.parent == null)
        }
    }

    @Test
    fun layoutsInflateThroughTheirBindings() {
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))

        val createBooking = ActivityCreateBookingBinding.inflate(inflater)
        assertSame(createBooking.from, createBooking.root.findViewById(R.id.from))
        // An included layout comes back as its own binding, so its root view is the one carrying
        // the include id.
        assertSame(createBooking.fuelLayout.root, createBooking.root.findViewById(R.id.fuel_layout))
        val list = FragmentGenericListBinding.inflate(inflater)
        assertSame(list.recyclerView, list.root.findViewById(R.id.recycler_view))
        val team = LayoutTeamEntryBinding.inflate(inflater)
        assertSame(team.title, team.root.findViewById(R.id.title))

        val row = ItemBoldActionBinding.inflate(inflater)
        // Data-binding layouts return their generated Impl class from inflate.
        assertTrue(row is ItemBoldActionBindingImpl)
        var clicked = false
        val viewModel = BoldActionRowViewModel(EnumBoldActionRowUIState.ICON, "Invoices") { clicked = true }
        row.itemViewModel = viewModel
        viewModel.setDataBinding(row)
        // Applies the pending bound expressions right away, so the view fields below already show
        // the view model.
        row.executePendingBindings()
        assertEquals("Invoices", row.actionTitle.text.toString())
        assertEquals(View.GONE, row.actionSubtitle.visibility)
        // In the ICON state the test expects the title's first letter, "I" from "Invoices", to
        // stand in for the icon.
        assertEquals("I", row.actionNoIcon.text.toString())
        assertEquals(View.VISIBLE, row.actionNoIcon.visibility)
        assertEquals(View.GONE, row.actionImage.visibility)
        assertEquals(View.VISIBLE, row.imageFrame.visibility)
        // Clicking the frame should run the lambda passed to the view model.
        row.frame.performClick()
        assertTrue(clicked)
    }
}
