/*
 * Takes the features from the intent and keeps the names of those that have one. It shows them in
 * a plain list adapter built once. A missing extra gives an empty list.
 */
package de.torralix.fleetbutler.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler_sdk.models.CarFeature;

/**
 * Lists all features of a car by name.
 */
public class CarFeaturesActivity extends IndividualActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_features);
        ActivityExtensionKt.setupToolbarWithHome(this);

        ArrayList<CarFeature> features = getIntent().getParcelableArrayListExtra("ARGUMENT_CAR_FEATURES");
        ArrayList<String> names = new ArrayList<>();
        if (features != null) {
            for (CarFeature feature : features) {
                // Null features and features without a name are skipped, so the adapter never
                // receives a null string.
                if (feature != null && feature.name != null) names.add(feature.name);
            }
        }
        ((ListView) findViewById(R.id.features_list)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes without setting a result, with the exit transition.
        overridePendingTransitionAndFinish();
        return true;
    }

    @Override
    protected void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "car_features");
    }
}
