/*
 * Shows one onboarding slide that asks for a single runtime permission, location, Bluetooth or
 * notifications, chosen by a fragment argument. The button calls showPermission, which advances at
 * once if the permission is already held and otherwise launches the system request. Each request
 * callback either moves to the next slide or shows a hint and rebinds the same button, to ask
 * again or to open system settings. When the user returns from settings, the settings launcher
 * re-runs showPermission. mIsPermissionShownOnce records that the prompt was launched or skipped,
 * and canMoveFurther reports it to the host.
 */
package de.torralix.fleetbutler.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.BluetoothPermissionActivity;
import de.torralix.fleetbutler.activities.IntroActivity;
import de.torralix.fleetbutler.activities.LocationPermissionActivity;
import de.torralix.fleetbutler.activities.NotificationPermissionActivity;
import de.torralix.fleetbutler.helper.BluetoothHelper;
import de.torralix.fleetbutler.helper.LocationManagerHelper;
import de.torralix.fleetbutler.helper.NotificationsHelper;
import de.torralix.fleetbutler.helper.OnBoardingHelper;

public class IntroPermissionFragment extends IntroGeneralFragment {

    /**
     * The text of each constant is what newInstance stores in the arguments and what
     * getEnumByValue matches against.
     */
    public enum EnumPermissionType {
        LOCATION("location"),
        BLUETOOTH("bluetooth"),
        NOTIFICATION("notification");

        private final String text;

        EnumPermissionType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

        /**
         * Null, empty and unmatched values all fall back to LOCATION; for example "bluetooth"
         * gives BLUETOOTH and "camera" gives LOCATION.
         */
        public static EnumPermissionType getEnumByValue(String value) {
            if (value == null || value.isEmpty()) {
                return LOCATION;
            }

            for (EnumPermissionType e : values()) {
                if (value.equals(e.toString())) {
                    return e;
                }
            }
            return LOCATION;
        }
    }

    static String ARGUMENT_PERMISSION_TYPE = "ARGUMENT_PERMISSION_TYPE";
    /**
     * Result code handed to the standalone permission activities when they finish after a grant.
     */
    private static final int GOT_PERMISSION_RESULT = 3;

    // View
    private TextView mHintView;
    private TextView mButtonTitle;
    private View mButton;

    // Permission
    private EnumPermissionType mPermissionType;
    private ActivityResultLauncher<Intent> mPermissionSettingsResultLauncher;
    private ActivityResultLauncher<String[]> mLocationPermissionResultLauncher;
    private ActivityResultLauncher<String[]> mBluetoothPermissionResultLauncher;
    private ActivityResultLauncher<String[]> mNotificationPermissionResultLauncher;
    /**
     * Set after a request is launched, after a slide with no request on the running SDK, or after
     * showNextSlide; canMoveFurther returns it.
     */
    private boolean mIsPermissionShownOnce = false;


    public static IntroPermissionFragment newInstance(@ColorRes int backgroundColorId,
                                                @ColorRes int buttonColor,
                                                @DrawableRes int drawable,
                                                String title,
                                                String description,
                                                EnumPermissionType permissionType) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_BACKGROUND_COLOR, backgroundColorId);
        args.putInt(ARGUMENT_BUTTON_COLOR, buttonColor);
        args.putInt(ARGUMENT_IMAGE_DRAWABLE_ID, drawable);
        args.putString(ARGUMENT_TITLE, title);
        args.putString(ARGUMENT_DESCRIPTION, description);
        // Stored as the enum's text and turned back into the enum in onCreate.
        args.putString(ARGUMENT_PERMISSION_TYPE, permissionType.toString());

        IntroPermissionFragment f = new IntroPermissionFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments mPermissionType stays null, so showPermission matches no branch
            // and does nothing.
            mPermissionType = EnumPermissionType.getEnumByValue(getArguments().getString(ARGUMENT_PERMISSION_TYPE));
        }

        // All launchers are registered in onCreate because registerForActivityResult has to be
        // called before the fragment reaches the STARTED state.
        mPermissionSettingsResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    // After returning from settings, showPermission runs again only for the
                    // slide's own type when its helper reports that the permission is no longer
                    // needed; showPermission then re-checks the grant and either advances or
                    // prompts.
                    if ((mPermissionType == EnumPermissionType.LOCATION && !LocationManagerHelper.isLocationPermissionNeeded(activity))
                            || (mPermissionType == EnumPermissionType.BLUETOOTH && !BluetoothHelper.checkIfNeedsBluetoothPermission(activity))
                            || (mPermissionType == EnumPermissionType.NOTIFICATION && !NotificationsHelper.checkIfNeedsNotificationPermission(activity))) {
                        /**
                         *  we came back from android settings after permission was denied
                         *  user now changed permission state
                         */
                        showPermission();
                    }
                });

        mLocationPermissionResultLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                isGranted -> {
                    // Only the fine-location answer decides; a grant of coarse location alone is
                    // handled as a denial.
                    Boolean fineLocationGranted = isGranted.get(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (fineLocationGranted != null && fineLocationGranted) {
                        showNextSlide();
                    } else {
                        // After a denial, a false rationale flag means the system will not show
                        // the dialog again, so the button is switched to open settings.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // denied and show popup again not checked
                            showLocationPermissionDeniedAndNotShowAgainState();
                        } else {
                            // denied
                            mHintView.setText(getString(R.string.intro_screen_location_permission_denied_hint_text));
                            mButtonTitle.setText(getString(R.string.intro_screen_request_button));
                            // Rebinds the request listener because a previous result may have
                            // bound the button to the settings listener.
                            mButton.setOnClickListener(mShowPermissionClickListener);
                            mHintView.setVisibility(View.VISIBLE);
                        }
                    }
        });

        mBluetoothPermissionResultLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                isGranted -> {
                    // The answer is read only on Android 12 and above, the only versions on which
                    // showPermission launches this request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        Boolean permissionGranted = isGranted.get(Manifest.permission.BLUETOOTH_SCAN);
                        Boolean permissionGraneted2 = isGranted.get(Manifest.permission.BLUETOOTH_CONNECT);
                        // Both scan and connect must be granted to advance; the rationale check
                        // below looks at BLUETOOTH_SCAN only.
                        if (permissionGranted != null && permissionGranted
                                && permissionGraneted2 != null && permissionGraneted2) {
                            showNextSlide();
                        } else {
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN)) {
                                // denied and show popup again not checked
                                showBluetoothPermissionDeniedAndNotShowAgainState();
                            } else {
                                // denied
                                mHintView.setText(getString(R.string.intro_screen_nearby_devices_permission_denied_hint_text));
                                mButtonTitle.setText(getString(R.string.intro_screen_request_button));
                                mButton.setOnClickListener(mShowPermissionClickListener);
                                mHintView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
        });

        mNotificationPermissionResultLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                isGranted -> {
                    // Acts only on Android 13 and above, matching the version check in
                    // showPermission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        Boolean notificationGranted = isGranted.get(Manifest.permission.POST_NOTIFICATIONS);
                        if (notificationGranted != null && notificationGranted) {
                            showNextSlide();
                        } else {
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                                // denied and show popup again not checked
                                showNotificationPermissionDeniedAndNotShowAgainState();
                            } else {
                                // denied
                                mHintView.setText(getString(R.string.intro_screen_notifications_permission_denied_hint_text));
                                mButtonTitle.setText(getString(R.string.intro_screen_request_button));
                                mButton.setOnClickListener(mShowPermissionClickListener);
                                mHintView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_permission, container, false);

        ((ImageView) view.findViewById(R.id.image)).setImageResource(mImageDrawableId);
        ((TextView) view.findViewById(R.id.title)).setText(mTitle);
        ((TextView) view.findViewById(R.id.info_text)).setText(mDescription);

        mHintView = view.findViewById(R.id.hint);
        mButtonTitle = view.findViewById(R.id.button_title);

        mButton = view.findViewById(R.id.allow);
        mButton.setOnClickListener(mShowPermissionClickListener);

        // The notification slide records that it was displayed when its view is built, whether or
        // not the permission is granted later.
        if(mPermissionType == EnumPermissionType.NOTIFICATION) {
            Context context = getContext();
            if (context != null) {
                OnBoardingHelper.setNotificationPermissionViewShowed(context);
            }
        }

        return view;
    }

    @Override
    public boolean canMoveFurther() {
        return mIsPermissionShownOnce;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        // Starts the permission flow as a side effect and returns null instead of an error text.
        showPermission();
        return null;
    }

    private void showPermission() {
        Activity activity = getActivity();
        // Returns without touching mIsPermissionShownOnce when there is no usable activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (mPermissionType == EnumPermissionType.LOCATION) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Requests fine and coarse location together; the answer arrives in the location
                // launcher's callback.
                mLocationPermissionResultLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
                // Set as soon as the dialog is launched, before the user answers, so the slide can
                // be left even after a denial.
                mIsPermissionShownOnce = true;
            } else {
                // Already granted: restores the request listener and advances without a dialog.
                mButton.setOnClickListener(mShowPermissionClickListener);
                showNextSlide();
            }
        } else if (mPermissionType == EnumPermissionType.BLUETOOTH) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    mBluetoothPermissionResultLauncher.launch(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT});
                    mIsPermissionShownOnce = true;
                } else {
                    mButton.setOnClickListener(mShowPermissionClickListener);
                    showNextSlide();
                }
            } else {
                // Below Android 12 no runtime Bluetooth request is made; the flag is set but the
                // slide does not advance by itself.
                mIsPermissionShownOnce = true;
            }
        } else if (mPermissionType == EnumPermissionType.NOTIFICATION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    mNotificationPermissionResultLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
                    mIsPermissionShownOnce = true;
                } else {
                    mButton.setOnClickListener(mShowPermissionClickListener);
                    showNextSlide();
                }
            } else {
                // Below Android 13 no runtime notification request is made; as with Bluetooth,
                // only the flag is set.
                mIsPermissionShownOnce = true;
            }
        }
    }

    private final View.OnClickListener mShowPermissionClickListener = view -> showPermission();

    /**
     * "Don't ask again" state: the hint changes and the button now opens system settings instead
     * of the dialog.
     */
    private void showLocationPermissionDeniedAndNotShowAgainState() {
        mHintView.setText(getString(R.string.intro_screen_location_permission_denied_not_show_again_hint_text));
        mButtonTitle.setText(getString(R.string.intro_screen_change_settings_button));
        mButton.setOnClickListener(mShowSettingsClickListener);
        mHintView.setVisibility(View.VISIBLE);
    }

    private void showBluetoothPermissionDeniedAndNotShowAgainState() {
        // Uses the same hint text as the plain Bluetooth denial; only the button title and
        // listener differ.
        mHintView.setText(getString(R.string.intro_screen_nearby_devices_permission_denied_hint_text));
        mButtonTitle.setText(getString(R.string.intro_screen_change_settings_button));
        mButton.setOnClickListener(mShowSettingsClickListener);
        mHintView.setVisibility(View.VISIBLE);
    }

    private void showNotificationPermissionDeniedAndNotShowAgainState() {
        mHintView.setText(getString(R.string.intro_screen_notifications_permission_denied_hint_text));
        mButtonTitle.setText(getString(R.string.intro_screen_change_settings_button));
        mButton.setOnClickListener(mShowSettingsClickListener);
        mHintView.setVisibility(View.VISIBLE);
    }

    // Permission granted -> move to next slide
    private void showNextSlide() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Set before navigating so canMoveFurther allows leaving the slide.
        mIsPermissionShownOnce = true;

        if (activity instanceof IntroActivity) {
            // Inside IntroActivity the page turns after a 250 ms delay; the standalone permission
            // activities instead finish with GOT_PERMISSION_RESULT, and any other host only gets
            // the flag set.
            new Handler().postDelayed(((IntroActivity)activity)::goToNextPage, 250);
        } else if (activity instanceof LocationPermissionActivity) {
            ((LocationPermissionActivity)activity).setResultAndFinish(GOT_PERMISSION_RESULT);
        } else if (activity instanceof BluetoothPermissionActivity) {
            ((BluetoothPermissionActivity)activity).setResultAndFinish(GOT_PERMISSION_RESULT);
        } else if (activity instanceof NotificationPermissionActivity) {
            ((NotificationPermissionActivity)activity).setResultAndFinish(GOT_PERMISSION_RESULT);
        }
    }

    private final View.OnClickListener mShowSettingsClickListener = view -> showSettings();

    private void showSettings() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // All three permission types use the settings intent from LocationManagerHelper; when it
        // returns null, the click does nothing.
        Intent intent = LocationManagerHelper.getPermissionSettingsIntent(activity);

        if (intent != null) {
            // The settings screen's result returns to the settings launcher registered in
            // onCreate, which re-checks the permission.
            mPermissionSettingsResultLauncher.launch(intent);
        }
    }
}
