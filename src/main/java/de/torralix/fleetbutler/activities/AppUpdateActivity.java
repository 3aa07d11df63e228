package de.torralix.fleetbutler.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.ErrorHelper;
import de.torralix.fleetbutler_sdk.models.AppVersionResponse;

/**
 * Recommends updating the app; "update" opens the update URL of the version check, or the app's
 * store page when the check gives none.
 */
public class AppUpdateActivity extends DialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
        // A fully transparent window background, so only the layout's own shape is drawn around
        // the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        setDialogActivityWidth();

        AppVersionResponse appVersion = getIntent().getParcelableExtra("ARGUMENT_APP_VERSION");
        String url = appVersion != null && !TextUtils.isEmpty(appVersion.appUpdateUrl) ? appVersion.appUpdateUrl
                : "market://details?id=" + getPackageName();
        findViewById(R.id.update).setOnClickListener(v -> openUpdate(url));
        findViewById(R.id.later).setOnClickListener(v -> overridePendingTransitionAndFinish());
    }

    private void openUpdate(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ErrorHelper.showError(this, getString(R.string.app_update_no_store_error));
            return;
        }
        overridePendingTransitionAndFinish();
    }

    @Override
    protected void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "app_update");
    }
}
