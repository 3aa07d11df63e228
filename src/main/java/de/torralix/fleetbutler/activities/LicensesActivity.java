/*
 * Shows the third-party licenses screen. A header names the app through its app-name string, and a
 * LicensesFragment is placed into the frame container. Up navigation closes the screen with the
 * inherited slide-out animation.
 */
package de.torralix.fleetbutler.activities;

import android.os.Bundle;
import android.widget.TextView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.fragments.LicensesFragment;
import de.torralix.fleetbutler.helper.AnalyticsHelper;

public class LicensesActivity extends IndividualActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_licenses);
        ActivityExtensionKt.setupToolbarWithHome(this);

        TextView header = findViewById(R.id.header);
        header.setText(getString(R.string.licenses_description_text, getString(R.string.white_label_app_name)));

        // Uses replace rather than add, so the frame never holds more than this one fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, new LicensesFragment()).commit();
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "third_party_licenses");
    }

    @Override
    public boolean onSupportNavigateUp() {
        overridePendingTransitionAndFinish();
        return false;
    }
}
