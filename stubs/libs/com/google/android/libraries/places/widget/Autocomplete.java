// Stand-in for the Google Places SDK: builds the Intent for AutocompleteActivity and reads the Place it returns.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    static final String EXTRA_PLACE = "places/place", EXTRA_FIELDS = "places/fields", EXTRA_QUERY = "places/query",
            EXTRA_BIAS = "places/bias";

    private Autocomplete() {}

    public static Place getPlaceFromIntent(Intent intent) { return intent.getParcelableExtra(EXTRA_PLACE); }

    public static class IntentBuilder {
        private final List<Place.Field> fields;
        private RectangularBounds bias;
        private String query;

        /** The screen looks the same in every mode. */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) { this.fields = fields; }

        public IntentBuilder setLocationBias(RectangularBounds bias) { this.bias = bias; return this; }

        public IntentBuilder setInitialQuery(String query) { this.query = query; return this; }

        public Intent build(Context context) {
            if (!Places.isInitialized()) throw new IllegalStateException("Places must be initialized first");
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field f : fields) names.add(f.name());
            Intent intent = new Intent(context, AutocompleteActivity.class)
                    .putStringArrayListExtra(EXTRA_FIELDS, names).putExtra(EXTRA_QUERY, query);
            if (bias != null) intent.putExtra(EXTRA_BIAS, new double[] {bias.getSouthwest().latitude, bias.getSouthwest().longitude,
                    bias.getNortheast().latitude, bias.getNortheast().longitude});
            return intent;
        }
    }
}
