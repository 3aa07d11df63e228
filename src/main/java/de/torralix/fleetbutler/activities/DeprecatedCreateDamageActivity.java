/*
 * Lets a user report a damage for the booking passed in the intent, optionally with one photo. In
 * car mode the user picks a kind and a location from single-choice dialogs, and choosing a kind
 * enables the create button. Otherwise those rows are hidden and a non-empty description enables
 * the button. A photo comes back from the image capture screen through the result launcher and is
 * kept in mCurrentPhotoFile. Creating posts the damage first, then uploads the photo to the new
 * damage id if there is one, and finishes with RESULT_OK; on a connection failure the report is
 * stored locally instead.
 */
package de.torralix.fleetbutler.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.CarHelper;
import de.torralix.fleetbutler.helper.DeprecatedDamageHelper;
import de.torralix.fleetbutler.helper.ImageHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.Damage;
import de.torralix.fleetbutler_sdk.models.EnumDamageKind;
import de.torralix.fleetbutler_sdk.models.EnumDamageLocation;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class DeprecatedCreateDamageActivity extends IndividualActivity {

    public static final String ARGUMENT_BOOKING = "ARGUMENT_BOOKING";

    private EditText mDescription;
    private CardView mCreateDamage;
    private TextView mKind;
    private TextView mLocation;
    private ImageView mImage;
    /**
     * Resized photo to attach; it stays null until a capture succeeds, and createDamage uses null
     * to skip the image upload.
     */
    private File mCurrentPhotoFile;
    private Booking mBooking;
    /**
     * Derived once in onCreate from the booking's car vehicle type; a missing booking or car
     * passes null to CarHelper.isCar.
     */
    private boolean mIsCarMode;
    private CharSequence[] mDamageKindNames;
    private CharSequence[] mDamageLocationNames;
    /**
     * Index into mDamageKindNames of the chosen kind. The value -1 means nothing is chosen: the
     * dialog then shows no checked item, and the value is passed as-is to
     * PrintHelper.getDamageKindEnum.
     */
    private int mSelectedKindIndex = -1;
    private int mSelectedLocationIndex = -1;

    /**
     * Registered as a field initializer so it exists before the activity starts; cancelled results
     * and results without data are ignored.
     */
    private final ActivityResultLauncher<Intent> mImageCaptureActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // There are no request codes
                    Intent data = result.getData();
                    if (data == null) {
                        return;
                    }

                    // Hide "take photo" icon/text
                    View iconAndTextFrame = findViewById(R.id.take_photo_hint);
                    iconAndTextFrame.setVisibility(View.GONE);

                    // Get file with image
                    mCurrentPhotoFile = (File) data.getSerializableExtra("ARGUMENT_TAKEN_IMAGE");

                    // Some image processing
                    mCurrentPhotoFile = ImageHelper.resizeImageFile(this, mCurrentPhotoFile, 1000);
                    // The resize can return null; in that case the hint is already hidden, but no
                    // preview is drawn and no photo is attached.
                    if (mCurrentPhotoFile == null) {
                        return;
                    }

                    // Preview side length is the converted display width minus the horizontal
                    // margin on both sides. For example, 1080 px with a 16 px margin gives 1080 -
                    // 32 = 1048.
                    int squareWidth = PrintHelper.dpToPx(PrintHelper.getDisplayWidth(this, true)) -
                            (int) getResources().getDimension(R.dimen.material_horizontal_margin) * 2;

                    // The width is set on the layout params before squarePicture draws into the
                    // view, so the view is square-sized first.
                    mImage.getLayoutParams().width = squareWidth;
                    mImage.requestLayout();
                    PrintHelper.squarePicture(this, mCurrentPhotoFile, mImage, squareWidth);
                }
            }
    );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_damage);
        ActivityExtensionKt.setupToolbarWithHome(this);

        mBooking = getIntent().getParcelableExtra(ARGUMENT_BOOKING);
        mIsCarMode = CarHelper.isCar(mBooking != null && mBooking.car != null ? mBooking.car.vehicleType : null);

        // damage kind
        mDamageKindNames = new String[PrintHelper.getAllDamageKindNames(this).size() - 1];
        // The order of this array is the index the dialog reports, which createDamage later maps
        // back to an enum through PrintHelper.
        mDamageKindNames = PrintHelper.getAllDamageKindNames(this).toArray(mDamageKindNames);
        mKind = findViewById(R.id.kind);
        // Each tap builds a fresh dialog that preselects the last choice.
        mKind.setOnClickListener(v -> new MaterialAlertDialogBuilder(this)
                .setSingleChoiceItems(
                        mDamageKindNames,
                        mSelectedKindIndex,
                        getDamageKindDialogOnClickListener()
                ).show());

        // damage location
        mDamageLocationNames = new String[PrintHelper.getAllDamageLocationNames(this).size() - 1];
        mDamageLocationNames = PrintHelper.getAllDamageLocationNames(this).toArray(mDamageLocationNames);
        mLocation = findViewById(R.id.location);
        mLocation.setOnClickListener(v -> new MaterialAlertDialogBuilder(this)
                .setSingleChoiceItems(
                        mDamageLocationNames,
                        mSelectedLocationIndex,
                        getDamageLocationDialogOnClickListener()
                ).show());

        // images
        mImage = findViewById(R.id.image);
        View imageFrame = findViewById(R.id.image_frame);
        imageFrame.setOnClickListener(v -> openCamera());

        // create button
        mCreateDamage = findViewById(R.id.create);
        // Starts disabled. In car mode only picking a kind enables it; otherwise the description
        // watcher below does.
        enableCreateDamageButton(false); // by default button has to be deactivated
        mCreateDamage.setOnClickListener(v -> createDamage());
        mDescription = findViewById(R.id.description);
        mDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // enabling of button is for car mode handled else where
                if (!mIsCarMode) {
                    // Re-evaluated on every edit, so clearing the text disables the button again.
                    enableCreateDamageButton(!mDescription.getText().toString().isEmpty());
                }
            }
        });

        // set different layout for car mode
        setUIMode();
    }

    /**
     * Must run after the views are bound, because it reads mDescription. Outside car mode it hides
     * the kind and location rows and swaps the description hint.
     */
    private void setUIMode() {
        if (!mIsCarMode) {
            View kindLayout = findViewById(R.id.kind_layout);
            View locationLayout = findViewById(R.id.location_layout);
            kindLayout.setVisibility(View.GONE);
            locationLayout.setVisibility(View.GONE);
            mDescription.setHint(getString(R.string.create_damage_write_description_title));
        }
    }

    /**
     * Keeps the enabled state and the card colour in step. createDamage disables the button while
     * a request runs, so it cannot be sent twice.
     */
    private void enableCreateDamageButton(boolean enable) {
        mCreateDamage.setEnabled(enable);
        mCreateDamage.setCardBackgroundColor(ContextCompat.getColor(this, enable ? R.color.colorWhiteLabelCriticalButton : R.color.colorLightLightGray));
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "create_damage");
    }

    @Override
    public boolean onSupportNavigateUp() {
        overridePendingTransitionAndFinish();
        return false;
    }

    private DialogInterface.OnClickListener getDamageKindDialogOnClickListener() {
        return (dialogInterface, selectedIndex) -> {
            // In car mode only the kind selection enables the button; the location stays optional.
            if (mIsCarMode) {
                enableCreateDamageButton(true);
            }
            mSelectedKindIndex = selectedIndex;
            mKind.setText(String.format(Locale.getDefault(), "%s: %s", getString(R.string.create_damage_kind_button), mDamageKindNames[selectedIndex]));
            dialogInterface.dismiss();
        };
    }

    private DialogInterface.OnClickListener getDamageLocationDialogOnClickListener() {
        return (dialogInterface, selectedIndex) -> {
            mSelectedLocationIndex = selectedIndex;
            mLocation.setText(String.format(Locale.getDefault(), "%s: %s", getString(R.string.create_damage_location_button), mDamageLocationNames[selectedIndex]));
            dialogInterface.dismiss();
        };
    }

    private void createDamage() {
        // Without a booking id nothing can be posted, so the tap is ignored and the button stays
        // enabled.
        if (mBooking == null || mBooking.id == null) {
            return;
        }
        enableCreateDamageButton(false);
        showGlobalProgress();

        String description = mDescription.getText().toString();
        Api.ParamsForCreateDamagesForBookingBuilder paramsBuilder = new Api.ParamsForCreateDamagesForBookingBuilder();
        // Kind and location are sent only when their index maps to an enum, so an unpicked
        // location is omitted. Non-car reports send the OTHER kind's name as the title instead.
        if (mIsCarMode) {
            EnumDamageKind enumDamageKind = PrintHelper.getDamageKindEnum(mSelectedKindIndex);
            if (enumDamageKind != null) {
                paramsBuilder.setKind(enumDamageKind);
            }
            EnumDamageLocation enumDamageLocation = PrintHelper.getDamageLocationEnum(mSelectedLocationIndex);
            if (enumDamageLocation != null) {
                paramsBuilder.setLocation(enumDamageLocation);
            }
        } else {
            paramsBuilder.setTitle(EnumDamageKind.OTHER.toString());
        }
        // An empty description is left out of the request.
        if (!description.isEmpty()) {
            paramsBuilder.setDescription(description);
        }
        // The reported time is the device's current time at submission.
        paramsBuilder.setReportedAt(Calendar.getInstance());

        Api.getInstance().createDamagesForBooking(this, Integer.toString(mBooking.id), paramsBuilder,
                new BasicCallback<Damage>(this) {
                    @Override
                    public void success(Damage result) {
                        super.success(result);
                        // Without a photo the activity finishes right away; with one, finishing is
                        // deferred to the upload callback.
                        if (mCurrentPhotoFile == null) {
                            dismissGlobalProgress();
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            try {
                                createImageForDamage(result); // also finishes activity after some images are uploaded
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                dismissGlobalProgress();
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void failure(Callback.Error error, JSONObject errorResponse) {
                        super.failure(error, errorResponse);
                        dismissGlobalProgress();
                        // Only NO_CONNECTION saves the report through DeprecatedDamageHelper,
                        // together with the photo file and booking, and finishes. Any other error
                        // re-enables the button so the user can retry.
                        if (error.equals(Callback.Error.NO_CONNECTION)) {
                            DeprecatedDamageHelper.addLocalDamage(DeprecatedCreateDamageActivity.this, paramsBuilder, mCurrentPhotoFile, mBooking);
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            enableCreateDamageButton(true);
                        }
                    }
                });
    }

    private void openCamera() {
        Intent intent = new Intent(this, ImageCaptureActivity.class);
        // Text the capture screen shows when it asks for camera permission.
        intent.putExtra("ARGUMENT_CAMERA_PERMISSION_TEXT", getString(R.string.camera_permission_damage_report_info_text));
        mImageCaptureActivityResultLauncher.launch(intent);
        // Applied right after launching, so the capture screen slides in from the bottom over this
        // one.
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    private void createImageForDamage(Damage result) throws FileNotFoundException {
        if (result.id == null) {
            return;
        }

        Api.ParamsForAddImageToDamageBuilder paramsBuilder = new Api.ParamsForAddImageToDamageBuilder();
        if (mCurrentPhotoFile != null) {
            paramsBuilder.setFile(mCurrentPhotoFile);
        }

        Api.getInstance().addImageToDamage(this, Integer.toString(result.id), paramsBuilder,
                new BasicCallback<Damage>(this) {
                    @Override
                    public void finished() {
                        super.finished();
                        dismissGlobalProgress();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }
}
