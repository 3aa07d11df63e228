/*
 * Bluetooth-connection-aware variant of the full-screen base: below Android 14 the closing screen
 * slides out to the right with no enter animation, and on newer versions the system default is
 * kept.
 */
package de.torralix.fleetbutler.activities;

import de.torralix.fleetbutler.R;

public abstract class FullscreenIndividualBluetoothConnectionAwareActivity extends BluetoothConnectionAwareActivity {
    @Override
    void overridePendingTransitionExit() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransition(0, R.anim.slide_to_right);
        }
    }

    protected void overridePendingTransitionAndFinish() {
        finish();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransitionExit();
        }
    }
}
