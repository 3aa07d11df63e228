/*
 * Gives dialog-style activities a fade-out exit transition, applied only on Android versions
 * before 14.
 */
package de.torralix.fleetbutler.activities;

import android.os.Build;

import de.torralix.fleetbutler.R;

public abstract class DialogActivity extends BaseActivity {

    @Override
    void overridePendingTransitionExit() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransition(android.R.anim.fade_out, R.anim.hold);
        }
    }
}
