/*
 * Modal screens: below API 34, closing slides the screen down to the bottom with no enter
 * animation.
 */
package de.torralix.fleetbutler.activities;

import android.os.Build;

import de.torralix.fleetbutler.R;

public abstract class ModalActivity extends BaseActivity {

    @Override
    void overridePendingTransitionExit() {
        if (Build.VERSION.SDK_INT < 34) {
            overridePendingTransition(0, R.anim.slide_to_bottom);
        }
    }
}
