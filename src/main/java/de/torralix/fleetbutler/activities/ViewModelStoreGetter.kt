/*
 * Supplies an activity's ViewModelStore when invoked as a function, reading it anew on each call.
 */
package de.torralix.fleetbutler.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreGetter(
    private val activity: ComponentActivity
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore = activity.viewModelStore
}
