/*
 * Booking creation shown as a modal: up navigation finishes the activity, and below API 34 the
 * screen then slides down to the bottom.
 */
package de.torralix.fleetbutler.activities;

import android.os.Build;

import de.torralix.fleetbutler.R;

public class ModalCreateBookingActivity extends CreateBookingActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Closes here instead of navigating to a parent; false reports that no default up handling
        // is needed.
        overridePendingTransitionAndFinish();
        return false;
    }

    @Override
    protected void overridePendingTransitionAndFinish() {
        finish();
        if (Build.VERSION.SDK_INT < 34) {
            overridePendingTransitionExit();
        }
    }

    @Override
    void overridePendingTransitionExit() {
        if (Build.VERSION.SDK_INT < 34) {
            overridePendingTransition(0, R.anim.slide_to_bottom);
        }
    }
}
