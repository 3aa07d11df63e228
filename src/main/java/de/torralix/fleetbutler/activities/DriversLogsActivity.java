/*
 * Shows a DriversLogsFragment for the booking passed in the intent. The screen has a toolbar with
 * home navigation, and its base class makes it Bluetooth-connection aware.
 */
package de.torralix.fleetbutler.activities;

import android.os.Bundle;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.fragments.DriversLogsFragment;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler_sdk.models.Booking;

public class DriversLogsActivity extends IndividualBluetoothConnectionAwareActivity {

    public static final String ARGUMENT_BOOKING = "ARGUMENT_BOOKING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drivers_logs);
        ActivityExtensionKt.setupToolbarWithHome(this);

        // The booking may be absent; it is handed unchanged to the fragment factory.
        Booking incomingBooking = getIntent().getParcelableExtra(ARGUMENT_BOOKING);
        // replace puts exactly one fragment into the frame on each onCreate, swapping out whatever
        // the frame held before.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame, DriversLogsFragment.newInstance(incomingBooking))
                .commit();
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "drivers_logs");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes through the shared transition helper and returns false.
        overridePendingTransitionAndFinish();
        return false;
    }
}
