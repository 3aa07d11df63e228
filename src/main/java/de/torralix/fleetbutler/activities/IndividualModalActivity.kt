/*
 * Lays out a full screen modal whose heading is the title view filled by setModalTitle.
 * closeActivity finishes with the class's transition.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.widget.TextView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.setupToolbarWithHome

/**
 * A full screen modal: a toolbar with the title over the content in R.id.container_frame.
 */
abstract class IndividualModalActivity : IndividualActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_individual_modal)
        setupToolbarWithHome()
        // Cleared so the toolbar shows no activity title next to the title view.
        title = ""
    }

    fun setModalTitle(title: String) {
        findViewById<TextView>(R.id.title).text = title
    }

    open fun closeActivity() {
        overridePendingTransitionAndFinish()
    }
}
