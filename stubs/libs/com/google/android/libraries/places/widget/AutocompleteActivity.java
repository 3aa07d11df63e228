// Stand-in for the Google Places SDK: the search screen. A typed query (search key) is looked up with android.location.Geocoder,
// inside the bias box first; a tapped result goes back as a Place with the requested fields. With no match the query itself is offered.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutocompleteActivity extends Activity {
    private final List<Place> places = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText query = new EditText(this);
        query.setSingleLine(true);
        query.setHint(android.R.string.search_go);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        root.addView(query);
        root.addView(list);
        setContentView(root);
        // This searches only when the search key is pressed, where the real screen offers
        // predictions while typing.
        query.setOnEditorActionListener((v, action, event) -> { search(v.getText().toString()); return true; });
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Only RESULT_OK is ever set; the real screen may also finish with
            // AutocompleteActivity.RESULT_ERROR.
            setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, places.get(position)));
            finish();
        });
        String initial = getIntent().getStringExtra(Autocomplete.EXTRA_QUERY);
        if (initial != null) {
            query.setText(initial);
            search(initial);
        }
    }

    private void search(String text) {
        places.clear();
        adapter.clear();
        if (text.trim().isEmpty()) return;
        List<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        if (fields == null) fields = Collections.emptyList();
        for (Address a : lookUp(text)) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) line.append(i > 0 ? ", " : "").append(a.getAddressLine(i));
            String name = a.getFeatureName() != null ? a.getFeatureName() : text;
            LatLng at = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : null;
            // Fields not requested stay null, as the real Place's getters give null for fields not
            // asked for.
            add(new Place(fields.contains("NAME") ? name : null, fields.contains("ADDRESS") ? line.toString() : null,
                    fields.contains("LAT_LNG") ? at : null), name + "\n" + line);
        }
        if (places.isEmpty()) add(new Place(fields.contains("NAME") ? text : null, null, null), text);
    }

    private void add(Place place, String label) {
        places.add(place);
        adapter.add(label);
    }

    private List<Address> lookUp(String text) {
        if (!Geocoder.isPresent()) return Collections.emptyList();
        Geocoder geocoder = new Geocoder(this);
        double[] b = getIntent().getDoubleArrayExtra(Autocomplete.EXTRA_BIAS);
        try {
            List<Address> found = b == null ? null : geocoder.getFromLocationName(text, 5, b[0], b[1], b[2], b[3]);
            if (found == null || found.isEmpty()) found = geocoder.getFromLocationName(text, 5);
            return found == null ? Collections.<Address>emptyList() : found;
        } catch (IOException | IllegalArgumentException e) {
            return Collections.emptyList();
        }
    }
}
