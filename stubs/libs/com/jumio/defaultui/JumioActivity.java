// Stand-in for the Jumio ID-check SDK (default UI): the check runs at a service these machines cannot reach, so this plain
// screen shows the flow's token and ends with RESULT_OK on "done" (RESULT_CANCELED on back), handing the token back. On
// "done" it also plays the ID service's report of the uploaded documents to the app's backend (id_service/report).
package com.jumio.defaultui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import de.torralix.fleetbutler_sdk.Api;

public class JumioActivity extends Activity {
    public static final String EXTRA_TOKEN = "com.jumio.defaultui.JumioActivity.EXTRA_TOKEN";
    public static final String EXTRA_DATACENTER = "com.jumio.defaultui.JumioActivity.EXTRA_DATACENTER";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String token = getIntent().getStringExtra(EXTRA_TOKEN);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("ID check " + token + " (" + getIntent().getStringExtra(EXTRA_DATACENTER) + ")");
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        // Tapping OK finishes the screen only after the report request has returned or failed. The
        // request runs on a background thread, and the finish is posted back to the UI thread.
        done.setOnClickListener(v -> new Thread(() -> {
            Api api = Api.getInstance();
            try {
                HttpURLConnection report = (HttpURLConnection) new URL(api.getBackendScheme() + "://" + api.getBackendDomain() + "/id_service/report").openConnection();
                report.setRequestMethod("POST");
                report.setRequestProperty("Content-Type", "application/json");
                report.setDoOutput(true);
                try (OutputStream out = report.getOutputStream()) {
                    out.write(("{\"token\":\"" + token + "\",\"status\":\"ACQUIRED\"}").getBytes(StandardCharsets.UTF_8));
                }
                // The response code is read only so that the request completes. A failing status
                // still ends the flow with RESULT_OK.
                report.getResponseCode();
            } catch (IOException ignored) {
                // the service reports later, or not at all; the flow itself is done
            }
            runOnUiThread(() -> {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token));
                finish();
            });
        }).start());
        root.addView(text);
        root.addView(done);
        setContentView(root);
    }
}
