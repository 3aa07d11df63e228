// Stand-in for the Jumio ID-check SDK (default UI): the check runs at a service these machines cannot reach, so this plain
// screen shows the flow's token and ends with RESULT_OK on "done" (RESULT_CANCELED on back), handing the token back.
package com.jumio.defaultui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token));
            finish();
        });
        root.addView(text);
        root.addView(done);
        setContentView(root);
    }
}
