/*
 * Shows the account's driver's license number, loaded from the API, and lets the user change it
 * through a one-field dialog. Confirming the dialog sends an account update, and the number
 * returned by the server replaces the displayed one. Both requests swap the number for a progress
 * bar while they run. When created as a fallback, the screen also shows a warning note.
 */
package de.torralix.fleetbutler.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.User;

public class ManualLicenseCheckFragment extends Fragment {

    private static final String ARGUMENT_IS_FALLBACK = "ARGUMENT_IS_FALLBACK";
    /**
     * Read in onCreate and defaults to false when the argument or the whole arguments bundle is
     * missing.
     */
    private boolean mIsFallback;
    private TextView mDriversLicenseNumber;
    private ProgressBar mProgress;

    public ManualLicenseCheckFragment() {
        // Required empty public constructor
    }

    public static ManualLicenseCheckFragment newInstance(boolean isFallback) {
        ManualLicenseCheckFragment fragment = new ManualLicenseCheckFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGUMENT_IS_FALLBACK, isFallback);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            return;
        }
        mIsFallback = getArguments().getBoolean(ARGUMENT_IS_FALLBACK, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manual_license_check, container, false);

        mDriversLicenseNumber = view.findViewById(R.id.drivers_license);
        mProgress = view.findViewById(R.id.progress);

        // Called only after both views are assigned, because updateProgressVisibility uses them
        // immediately.
        loadCurrentLicenseNumber();

        TextView tv = view.findViewById(R.id.info);
        tv.setText(TeamHelper.getManualLicenseValidationInfo());

        if (mIsFallback) {
            tv = view.findViewById(R.id.fallback_note);
            tv.setVisibility(View.VISIBLE);
            if (getContext() != null) {
                Drawable warningImg = ContextCompat.getDrawable(getContext(), R.drawable.ic_warning_outline_yellow_24dp);
                // Places the warning icon at the start of the fallback note.
                tv.setCompoundDrawablesWithIntrinsicBounds(warningImg,
                        null, null,null);
            }
        }

        View lv = view.findViewById(R.id.drivers_license_frame);
        lv.setOnClickListener(v -> showEditLicenseNumberDialog());

        return view;
    }

    private void showEditLicenseNumberDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_single_input, null);
        EditText et = dialogView.findViewById(R.id.input_field);
        // The dialog starts with the number currently on screen, which is empty before the first
        // load succeeds.
        et.setText(mDriversLicenseNumber.getText().toString());
        et.requestFocus();
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.WhiteLabelAlertDialog);

        builder.setTitle(R.string.account_license_number_label);
        builder.setView(dialogView);

        builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
            updateDriversLicenseNumber(et.getText().toString());
            dialogInterface.dismiss();
        });
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });

        final AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        if (window != null) {
            // Asks for the soft keyboard to open together with the dialog, since the input field
            // already has focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        alertDialog.show();
    }

    private void updateDriversLicenseNumber(String driversLicenseNumber) {
        if (getActivity() == null) {
            return;
        }

        updateProgressVisibility(true);
        Api.ParamsForUpdateAccountBuilder paramsForUpdateAccountBuilder = new Api.ParamsForUpdateAccountBuilder();
        // An empty entry is sent as a null license number; for example "" becomes null, and
        // "B072RRE2I55" is sent unchanged.
        paramsForUpdateAccountBuilder.setLicenseNumber(TextUtils.isEmpty(driversLicenseNumber) ? null : driversLicenseNumber);
        Api.getInstance().updateAccount(getActivity(), paramsForUpdateAccountBuilder, new BasicCallback<User>(getActivity()) {
            @Override
            public void finished() {
                super.finished();

                updateProgressVisibility(false);
            }

            @Override
            public void success(User updateAccountResponse) {
                // The display shows what the server returned, not what the user typed.
                setDriversLicenseNumber(updateAccountResponse.licenseNumber);
            }
        });
    }

    private void setDriversLicenseNumber(final String driversLicenseNumber) {
        // Null or empty numbers are ignored, so the label keeps its previous text; after clearing
        // the number, the old value stays visible.
        if (TextUtils.isEmpty(driversLicenseNumber)) {
            return;
        }

        mDriversLicenseNumber.setText(driversLicenseNumber);
    }

    private void loadCurrentLicenseNumber() {
        if (getActivity() == null) {
            return;
        }

        updateProgressVisibility(true);
        Api.getInstance().getAccount(getActivity(), new BasicCallback<User>(getActivity()) {
            @Override
            public void finished() {
                super.finished();

                updateProgressVisibility(false);
            }

            @Override
            public void success(User driversLicenseNumber) {
                // Skips the view update when the fragment is no longer attached by the time the
                // response arrives.
                if (!isAdded()) {
                    return;
                }
                setDriversLicenseNumber(driversLicenseNumber.licenseNumber);
            }
        });
    }

    private void updateProgressVisibility(boolean show) {
        // During a request the number is INVISIBLE rather than GONE, so it keeps its layout space;
        // afterwards the progress bar is GONE.
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        mDriversLicenseNumber.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

}
