/*
 * Runs the manual licence validation screen, placing ManualLicenseCheckFragment into the content
 * container and passing it the fallback flag from the intent. A second intent flag picks between
 * two layouts: a minimal one with a toolbar and up arrow that hides the header controls, or the
 * full instructions layout with a dark status bar. The same minimal-view flag later picks the exit
 * animation.
 */
package de.torralix.fleetbutler.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.fragments.ManualLicenseCheckFragment;
import de.torralix.fleetbutler.helper.AnalyticsHelper;

public class ManualLicenseCheckActivity extends GenericInstructionsActivity {

    public static final String ARGUMENT_IS_FALLBACK = "ARGUMENT_IS_FALLBACK";
    public static final String ARGUMENT_IS_MINIMAL_VIEW = "ARGUMENT_IS_MINIMAL_VIEW";
    private boolean mIsMinimalView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags default to false when there is no intent or the extra is absent.
        boolean isFallback = getIntent() != null && getIntent().getBooleanExtra(ARGUMENT_IS_FALLBACK, false);
        mIsMinimalView = getIntent() != null && getIntent().getBooleanExtra(ARGUMENT_IS_MINIMAL_VIEW, false);

        if (mIsMinimalView) {
            // On API level 35 and above, the decor view is padded by the system bar insets so
            // content stays clear of the status and navigation bars. The insets are returned
            // unconsumed so child views still receive them.
            if (Build.VERSION.SDK_INT >= 35) {
                ViewCompat.setOnApplyWindowInsetsListener(
                        getWindow().getDecorView(),
                        (v, windowInsets) -> {
                            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                            return windowInsets;
                        }
                );
            }

            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView title =  findViewById(R.id.title);

            toolbar.setVisibility(View.VISIBLE);

            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(title.getText());
            }
            // The toolbar's up arrow replaces the close controls, so these and the introduction
            // are hidden in minimal view.
            findViewById(R.id.close).setVisibility(View.GONE);
            findViewById(R.id.close_label).setVisibility(View.GONE);
            findViewById(R.id.introduction).setVisibility(View.GONE);
            title.setVisibility(View.GONE);
        } else {
            setDarkStatusBar();
        }

        // Hidden in both modes; the fragment supplies its own content and actions.
        findViewById(R.id.separator).setVisibility(View.GONE);
        findViewById(R.id.alright).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.manual_license_validation_title));
        // replace swaps in a new fragment on every onCreate, including after the activity is
        // re-created.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, ManualLicenseCheckFragment.newInstance(isFallback)).commit();
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "manual_license_validation");
    }

    @Override
    void overridePendingTransitionExit() {
        // Below API 34 only. Minimal view slides out to the right, otherwise to the bottom, with
        // no enter animation.
        if (Build.VERSION.SDK_INT < 34) {
            int exitAnim = R.anim.slide_to_bottom;
            if (mIsMinimalView) {
                exitAnim = R.anim.slide_to_right;
            }
            overridePendingTransition(0, exitAnim);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish comes first so the exit animation applies to this close; returning false after
        // handling it skips any default up navigation.
        finish();
        overridePendingTransitionExit();
        return false;
    }
}
