/*
 * Same fade-out exit as DialogActivity, for dialog-style screens built on
 * BluetoothConnectionAwareActivity; it is skipped from Android 14 on.
 */
package de.torralix.fleetbutler.activities;

import android.os.Build;

import de.torralix.fleetbutler.R;

public abstract class DialogBluetoothConnectionAwareActivity extends BluetoothConnectionAwareActivity {

    @Override
    void overridePendingTransitionExit() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransition(android.R.anim.fade_out, R.anim.hold);
        }
    }
}
