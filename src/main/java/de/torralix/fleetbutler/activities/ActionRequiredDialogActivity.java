/*
 * Shows a transparent dialog about pending actions. Choosing check closes it and returns
 * SHOW_ACTIONS_RESULT_CODE to the caller, while choosing later just closes it without setting a
 * result.
 */
package de.torralix.fleetbutler.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.helper.AnalyticsHelper;

public class ActionRequiredDialogActivity extends DialogActivity {
    public static final String ARGUMENT_NUMBER_OF_ACTIONS = "ARGUMENT_NUMBER_OF_ACTIONS";
    public static final int SHOW_ACTIONS_RESULT_CODE = 10;
    private int mNumberOfActions;

    //<editor-fold desc="#### LIFECYCLE ####">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_required_dialog);
        // Fully transparent, so only the layout's own dialog shape is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        setDialogActivityWidth();

        // Falls back to 0 when the caller passed no count.
        mNumberOfActions = getIntent().getIntExtra(ARGUMENT_NUMBER_OF_ACTIONS, 0);

        findViewById(R.id.check).setOnClickListener((v) -> openNotifications());
        findViewById(R.id.later).setOnClickListener((v) -> finish());
    }
    //</editor-fold>

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "app_update");
    }

    private void openNotifications() {
        // The result has to be set before finish so the calling activity receives it.
        setResult(SHOW_ACTIONS_RESULT_CODE);
        finish();
        overridePendingTransitionExit();
    }
}
