package de.torralix.fleetbutler.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Uses the extras of [extrasProducer] if it yields any, otherwise the activity's default creation extras.
 */
class DefaultViewModelCreationExtrasGetter(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {

    /**
     * A null producer or a producer returning null both fall back to the activity's defaults.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
