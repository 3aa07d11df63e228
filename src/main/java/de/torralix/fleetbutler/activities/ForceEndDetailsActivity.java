/*
 * Collects the details a force return needs and hands them back to the calling activity as result
 * extras. There are two modes, chosen by the boolean manual-location extra. In manual-location
 * mode, the reason is fixed to the wrong-location reason and the user picks a return area.
 * Otherwise, the user picks a reason from a dialog. In both modes, a photo from the image capture
 * activity and a free-text description are required. Every input change calls
 * handleDoneButtonState, which enables the done button only once all required values are present.
 */
package de.torralix.fleetbutler.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.ErrorHelper;
import de.torralix.fleetbutler.helper.ImageHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.WebRoutesHelper;
import de.torralix.fleetbutler.ui.SquaredImageView;
import de.torralix.fleetbutler_sdk.models.Area;
import de.torralix.fleetbutler_sdk.models.Attachment;
import de.torralix.fleetbutler_sdk.models.EnumForceReturnReason;
import de.torralix.fleetbutler_sdk.models.Location;
import de.torralix.fleetbutler_sdk.models.ReturnRequirement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity is called to provide the required data for a force return.
 */
public class ForceEndDetailsActivity extends ModalBluetoothConnectionAwareActivity {

    /**
     * Input extras: an optional penalties attachment, the mode flag, and the ReturnRequirement
     * whose areas feed the location dialog.
     */
    public static final String ARGUMENT_PENALTIES_ATTACHMENT = "ARGUMENT_PENALTIES_ATTACHMENT";
    public static final String ARGUMENT_NEEDS_MANUAL_LOCATION_SELECTION = "ARGUMENT_NEEDS_MANUAL_LOCATION_SELECTION";
    public static final String ARGUMENT_RETURN_REQUIREMENTS = "ARGUMENT_RETURN_REQUIREMENTS";

    public static final String ARGUMENT_NEEDS_FORCE_END_REASON_SELECTION = "ARGUMENT_NEEDS_FORCE_END_REASON_SELECTION";
    /**
     * Result extras written by the done button: reason index, optional area centre Location, photo
     * File and description text.
     */
    public static final String ARGUMENT_FORCE_RETURN_REASON_INDEX = "ARGUMENT_FORCE_RETURN_REASON_INDEX";
    public static final String ARGUMENT_FORCE_RETURN_SELECTED_MANUAL_LOCATION = "ARGUMENT_FORCE_RETURN_SELECTED_MANUAL_LOCATION";
    public static final String ARGUMENT_FORCE_RETURN_IMAGE_FILE = "ARGUMENT_FORCE_RETURN_IMAGE_FILE";
    public static final String ARGUMENT_FORCE_RETURN_DESCRIPTION = "ARGUMENT_FORCE_RETURN_DESCRIPTION";

    /**
     * When true, an area centre must be picked before the done button enables, and the reason card
     * is hidden.
     */
    private boolean mIsManualLocationSelectionNeeded;
    /**
     * Index into mForceReturnReasonNames, where -1 means no reason is chosen yet; the done button
     * stays disabled while it is -1.
     */
    public int mSelectedForceReturnReasonIndex = -1;
    public Location mSelectedManualReturnLocation;
    private File mCurrentPhotoFile;
    private TextView mForceReturnReasonText;
    private CardView mForceReturnReasonLayout;
    private MaterialButton mDoneButton;
    private SquaredImageView mProblemImage;
    private EditText mForceReturnDescriptionEditText;
    private TextView mSelectedManualLocationText;
    /**
     * Filled from the requirement when the location dialog opens, so the positive-click listener
     * can map the checked row back to an Area.
     */
    private List<Area> mReturnLocationsList = new ArrayList<>();
    private CharSequence[] mForceReturnReasonNames;

    private final ActivityResultLauncher<Intent> mImageCaptureActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        mCurrentPhotoFile = ImageHelper.resizeImageFile(this, (File) data.getSerializableExtra("ARGUMENT_TAKEN_IMAGE"), 1000);
                        if (mCurrentPhotoFile != null) {
                            findViewById(R.id.force_return_image_text).setVisibility(View.GONE);
                            int displayWidth = PrintHelper.getDisplayWidth(this, true);
                            // Preview width is the display width passed through dpToPx, minus the
                            // horizontal margin on both sides; for example, 1080 px with a 48 px
                            // margin gives 984 px. The same value sizes the view and the squared
                            // bitmap.
                            int targetWidth = PrintHelper.dpToPx(displayWidth) - (int) (getResources().getDimension(R.dimen.material_horizontal_margin) * 2);
                            mProblemImage.getLayoutParams().width = targetWidth;
                            mProblemImage.requestLayout();
                            PrintHelper.squarePicture(this, mCurrentPhotoFile, mProblemImage, targetWidth);
                        }
                        handleDoneButtonState();
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_end_details);
        setDarkStatusBar();

        // The array handed to toArray only supplies the element type; toArray returns a correctly
        // sized array, which replaces it.
        mForceReturnReasonNames = new String[PrintHelper.getAllForceReturnReasonNames(this).size() - 1];
        mForceReturnReasonNames = PrintHelper.getAllForceReturnReasonNames(this)
                .toArray(mForceReturnReasonNames);

        mForceReturnReasonText = findViewById(R.id.force_return_reason_text);
        mForceReturnReasonLayout = findViewById(R.id.force_return_reason);
        mForceReturnReasonLayout.setOnClickListener(v -> onSelectForceReturnReason());

        mIsManualLocationSelectionNeeded = getIntent().getBooleanExtra(ARGUMENT_NEEDS_MANUAL_LOCATION_SELECTION, false);
        // Reason selection and manual location selection are mutually exclusive: exactly one of
        // the two inputs is shown.
        boolean isForceReturnReasonSelectionNeeded = !mIsManualLocationSelectionNeeded;

        View manualReturnLocationLayout = findViewById(R.id.force_return_locations_list);
        mSelectedManualLocationText = findViewById(R.id.force_return_locations_list_text);
        manualReturnLocationLayout.setVisibility(mIsManualLocationSelectionNeeded ? View.VISIBLE : View.GONE);
        // Read once here and captured by the click listener; it may be null, which
        // openReturnLocationsList handles by showing the support error.
        ReturnRequirement requirements = getIntent().getParcelableExtra(ARGUMENT_RETURN_REQUIREMENTS);
        manualReturnLocationLayout.setOnClickListener(v -> {
            openReturnLocationsList(requirements);
        });

        mProblemImage = findViewById(R.id.problem_image);
        mProblemImage.setOnClickListener(v -> {
            openCamera();
        });

        View imageLayout = findViewById(R.id.force_return_image);
        imageLayout.setOnClickListener(v -> {
            openCamera();
        });

        mForceReturnDescriptionEditText = findViewById(R.id.force_return_description);
        // Only onTextChanged matters: each keystroke re-evaluates the done button, so clearing the
        // text disables it again.
        mForceReturnDescriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handleDoneButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mDoneButton = findViewById(R.id.done_button);
        // Reachable only while the button is enabled, so the reason index is never -1 here and a
        // photo is present. The location extra is omitted when none was picked.
        mDoneButton.setOnClickListener(v -> {
            String description = mForceReturnDescriptionEditText.getText().toString();

            Intent resultData = new Intent();
            resultData.putExtra(ARGUMENT_FORCE_RETURN_REASON_INDEX, mSelectedForceReturnReasonIndex);
            if (mSelectedManualReturnLocation != null) {
                resultData.putExtra(ARGUMENT_FORCE_RETURN_SELECTED_MANUAL_LOCATION, mSelectedManualReturnLocation);
            }
            resultData.putExtra(ARGUMENT_FORCE_RETURN_IMAGE_FILE, mCurrentPhotoFile);
            resultData.putExtra(ARGUMENT_FORCE_RETURN_DESCRIPTION, description);

            setResultAndFinish(RESULT_OK, resultData);
        });

        View closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(v -> {
            // Cancelling sends no data, so the caller must not read the result extras on
            // RESULT_CANCELED.
            setResultAndFinish(RESULT_CANCELED, null);
        });

        Attachment penaltiesAttachment = getIntent().getParcelableExtra(ARGUMENT_PENALTIES_ATTACHMENT);
        if (penaltiesAttachment != null) {
            TextView penaltiesTextView = findViewById(R.id.penalties_text);
            penaltiesTextView.setVisibility(View.VISIBLE);
            // The button label is embedded in the hint text and then looked up again, so
            // setColorOnPartOfTextView can colour that substring bold. The whole text view, not
            // just the label, opens the attachment URL.
            String text = getString(R.string.force_end_penalty_hint_text, getString(R.string.force_end_penalty_hint_button));
            String buttonText = getString(R.string.force_end_penalty_hint_button);
            int colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
            PrintHelper.setColorOnPartOfTextView(penaltiesTextView, text, buttonText, colorPrimary, Typeface.BOLD);
            penaltiesTextView.setOnClickListener(v -> {
                WebRoutesHelper.openUrl(this, penaltiesAttachment.url);
            });
        }

        TextView title = findViewById(R.id.title);
        TextView description = findViewById(R.id.description);

        setForceReturnReasonEnabled(isForceReturnReasonSelectionNeeded);
        if (mIsManualLocationSelectionNeeded) {
            // The manual selection is needed, so set the default force end reason accordingly.
            mSelectedForceReturnReasonIndex = PrintHelper.getIndexForForceReturnReasonEnum(this, EnumForceReturnReason.WRONG_LOCATION);
            mForceReturnReasonText.setText(mForceReturnReasonNames[mSelectedForceReturnReasonIndex]);
            title.setText(getString(R.string.force_end_unknown_location_title));
            description.setVisibility(View.VISIBLE);
        }
        // Runs last, after the default reason may have been set, so the initial button state
        // reflects both modes.
        handleDoneButtonState();
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "force_end_details");
    }

    private void onSelectForceReturnReason() {
        // The single-choice list has no item listener; the checked row is read only when the
        // positive button is pressed, so cancelling leaves the previous reason unchanged.
        new MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
                .setTitle(getString(R.string.force_end_details_problem_type_button_title))
                .setSingleChoiceItems(mForceReturnReasonNames, mSelectedForceReturnReasonIndex, null)
                .setPositiveButton(getString(R.string.common_go_ahead), getForceReturnReasonDialogOnPositiveClickListener())
                .setNegativeButton(getString(android.R.string.cancel), null)
                .show();
    }

    private DialogInterface.OnClickListener getForceReturnReasonDialogOnPositiveClickListener() {
        return (dialog, which) -> {
            dialog.dismiss();
            // getCheckedItemPosition returns -1 when nothing is checked. That value is still
            // stored, which clears the selection, but the label and button state are then left
            // unchanged.
            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            mSelectedForceReturnReasonIndex = selectedPosition;
            if (mSelectedForceReturnReasonIndex != -1) {
                mForceReturnReasonText.setText(mForceReturnReasonNames[selectedPosition]);
                handleDoneButtonState();
            }
        };
    }

    /**
     * Returns the dialog that was shown, either the location picker or the customer-support error
     * when there is no requirement or it has no areas.
     */
    public AlertDialog openReturnLocationsList(ReturnRequirement requirement) {
        // Show error message if no return locations can be shown.
        if (requirement == null || requirement.areas == null || requirement.areas.size() == 0) {
            return ErrorHelper.showCallCustomerSupportError(this);
        }

        mReturnLocationsList = requirement.areas;

        // Location names are built from the same list that is stored in mReturnLocationsList, so a
        // row position equals an area index.
        CharSequence[] locationNames = new CharSequence[mReturnLocationsList.size()];
        locationNames = PrintHelper.getAllReturnLocations(this, mReturnLocationsList)
                .toArray(locationNames);
        return new MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
                .setTitle(getString(R.string.end_booking_vehicle_force_return_select_return_location_title))
                .setSingleChoiceItems(locationNames, -1, null)
                .setPositiveButton(getString(R.string.common_go_ahead), getReturnLocationsListDialogOnPositiveClickListener())
                .setNegativeButton(getString(android.R.string.cancel), null)
                .show();
    }

    private DialogInterface.OnClickListener getReturnLocationsListDialogOnPositiveClickListener() {
        return (dialog, which) -> {
            dialog.dismiss();
            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            if (selectedPosition == -1) {
                return;
            }

            // Rebuilds the names from mReturnLocationsList rather than capturing them, relying on
            // the list still matching the one used to open the dialog.
            CharSequence[] locationNames = new CharSequence[mReturnLocationsList.size()];
            locationNames = PrintHelper.getAllReturnLocations(this, mReturnLocationsList)
                    .toArray(locationNames);

            String selectedReturnLocationName = locationNames[selectedPosition].toString();

            mSelectedManualLocationText.setText(selectedReturnLocationName);
            if (selectedPosition <= mReturnLocationsList.size() - 1) {
                // Only the area's centre point is kept and returned as the manual return location.
                mSelectedManualReturnLocation = mReturnLocationsList.get(selectedPosition).center;
            }

            handleDoneButtonState();
        };
    }

    private void handleDoneButtonState() {
        // All four conditions must hold to enable the button: a reason, non-empty description and
        // photo, and an area centre if manual selection is on. For example, a reason and photo
        // with blank text stay disabled.
        if (mSelectedForceReturnReasonIndex == -1 ||
                TextUtils.isEmpty(mForceReturnDescriptionEditText.getText().toString())
                || mCurrentPhotoFile == null || (mIsManualLocationSelectionNeeded && mSelectedManualReturnLocation == null)) {
            setDoneButtonEnabled(false);
        } else {
            setDoneButtonEnabled(true);
        }
    }

    /**
     * Colours are switched together with the enabled flag, so a disabled button also looks dimmed.
     */
    private void setDoneButtonEnabled(boolean enabled) {
        int color = enabled ? ContextCompat.getColor(this, R.color.colorTextDark) :
                ContextCompat.getColor(this, R.color.fiftyAlphaBlack);
        mDoneButton.setTextColor(color);
        ViewCompat.setBackgroundTintList(mDoneButton, ContextCompat.getColorStateList(this, (enabled ? R.color.colorPrimary : R.color.fiftyAlphaLightGray)));
        mDoneButton.setEnabled(enabled);
    }

    private void setForceReturnReasonEnabled(boolean enabled) {
        mForceReturnReasonLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void openCamera() {
        // The permission text extra lets ImageCaptureActivity explain why camera access is needed
        // for this screen.
        Intent intent = new Intent(ForceEndDetailsActivity.this, ImageCaptureActivity.class);
        intent.putExtra("ARGUMENT_CAMERA_PERMISSION_TEXT", getString(R.string.camera_permission_force_return_reason_info_text));
        mImageCaptureActivityResultLauncher.launch(intent);
        // Applied right after launch so the capture screen slides up from the bottom while this
        // one holds still.
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes without calling setResult, so the caller receives the default RESULT_CANCELED
        // with no data.
        finish();
        return false;
    }

    public void setResultAndFinish(int resultCode, Intent data) {
        // setResult must come before finish for the caller to receive it; the exit transition is
        // applied afterwards.
        setResult(resultCode, data);
        finish();
        overridePendingTransitionExit();
    }

}
