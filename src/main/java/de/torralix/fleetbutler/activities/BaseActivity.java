/*
 * Every screen builds on this class. onCreate creates the progress overlay that showGlobalProgress
 * and dismissGlobalProgress toggle, so neither may be called before super.onCreate. Each onResume
 * reports the screen through the subclass's setScreenName. overridePendingTransitionAndFinish
 * closes the screen and applies the subclass's exit transition only below Android 14. Small
 * helpers set a dark status bar and the width of dialog-styled screens.
 */
package de.torralix.fleetbutler.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.kaopiz.kprogresshud.KProgressHUD;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler_sdk.models.ValidationError;

/**
 * Base of every screen: the global progress overlay, screen tracking and the exit transition.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Screens that confirm a booking show a validation error of that confirmation themselves.
     */
    public interface ConfirmationErrorListener {
        void onConfirmationError(ValidationError validationError);
    }

    /**
     * Null until onCreate has run.
     */
    private KProgressHUD mGlobalProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGlobalProgress = ActivityExtensionKt.setupGlobalProgressView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenName();
    }

    /**
     * Reports the screen to analytics; called whenever the screen comes to the front.
     */
    abstract void setScreenName();

    /**
     * @return whether the progress was hidden before, i.e. this call changed its state
     */
    public boolean showGlobalProgress() {
        // Nothing is shown while the screen is finishing, so no overlay is attached to a closing
        // window.
        if (mGlobalProgress.isShowing() || isFinishing()) return false;
        mGlobalProgress.show();
        return true;
    }

    /**
     * @return whether the progress was shown before, i.e. this call changed its state
     */
    public boolean dismissGlobalProgress() {
        // When nothing is showing, the call does nothing, so callbacks may call it on every
        // outcome.
        if (!mGlobalProgress.isShowing()) return false;
        mGlobalProgress.dismiss();
        return true;
    }

    /**
     * The transition of a closing screen; subclasses set their own.
     */
    void overridePendingTransitionExit() {
    }

    protected void overridePendingTransitionAndFinish() {
        // The screen is finished first and the exit animation is set afterwards; from
        // UPSIDE_DOWN_CAKE on, the exit hook is not called at all.
        finish();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransitionExit();
        }
    }

    /**
     * A dark status bar with light icons, for screens with a coloured top.
     */
    protected void setDarkStatusBar() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorTextDark));
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
    }

    /**
     * Dialog styled screens take 90 % of the display width and the height of their content.
     */
    protected void setDialogActivityWidth() {
        // For example, a 1080 px wide display gives a 972 px wide window.
        getWindow().setLayout((int) (PrintHelper.getDisplayWidth(this, false) * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
