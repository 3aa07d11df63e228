/*
 * Base for individual screens. On API level 35 and above, it pads the window's decor view by the
 * system bar insets, so content is not drawn under the status and navigation bars. Below Android
 * 14, it also gives closing screens a slide-to-right exit animation;
 * overridePendingTransitionAndFinish combines finishing with that animation.
 */
package de.torralix.fleetbutler.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import de.torralix.fleetbutler.R;

public abstract class IndividualActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT >= 35) {
            View rootView = getWindow().getDecorView();
            // The padding is recomputed on every inset dispatch, so rotation or bar changes update
            // it. The insets are returned unchanged rather than consumed.
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(systemBars.left, systemBars.top,
                        systemBars.right, systemBars.bottom);
                return insets;
            });
        }
    }

    @Override
    void overridePendingTransitionExit() {
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransition(0, R.anim.slide_to_right);
        }
    }

    protected void overridePendingTransitionAndFinish() {
        finish();
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransitionExit();
        }
    }
}
