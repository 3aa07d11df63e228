/*
 * Converts SDK call failures into user-facing feedback: message strings, banners or toasts, modal
 * dialogs, inline form errors, and checks for specific server-side client errors. Activity callers
 * get an in-activity failure acknowledgement. Context callers get a toast posted to the main
 * thread. errorToString picks a string resource per Callback.Error, falling back to the enum name.
 * The dialog builders bail out on a missing or finishing activity before touching any UI. The only
 * shared state is the static reference to the not-authenticated dialog, which keeps a second copy
 * from stacking on top of a visible one.
 */
package de.torralix.fleetbutler.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.AccountActivity;
import de.torralix.fleetbutler.activities.DiscoveryDashboardActivity;
import de.torralix.fleetbutler.activities.GenericInfoModalActivity;
import de.torralix.fleetbutler.activities.WelcomeDashboardActivity;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.AttributeError;
import de.torralix.fleetbutler_sdk.models.ValidationError;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.Objects;

import org.json.JSONObject;

public class ErrorHelper {

    /**
     * Shared by every banner and toast in this class, so all error messages stay visible equally
     * long.
     */
    private static final int ERROR_MESSAGE_DURATION = 6000;
    /**
     * Last not-authenticated dialog shown. It is read to suppress duplicates and reset to null
     * when that dialog's window detaches.
     */
    private static AlertDialog mNotAuthenticatedAlert;

    /**
     * Same as onApiError(Activity, String); the flag is ignored.
     */
    public static void onApiError(Activity context, String message, boolean apiError)
    {
        onApiError(context, message);
    }

    /**
     * Activity overloads show an in-activity acknowledgement in the failure style, while the
     * Context overloads below fall back to a toast.
     */
    public static void onApiError(Activity context, String message)
    {
        AcknowledgementHelper.showAcknowledgement(context, message, ERROR_MESSAGE_DURATION, AcknowledgementHelper.EnumAlertContext.FAILURE);
    }

    /**
     * The error enum and optional response body are first flattened to text by errorToString.
     */
    public static void onApiError(Activity context, Callback.Error error, JSONObject jsonObject)
    {
        onApiError(context, errorToString(context, error, jsonObject));
    }

    /**
     * A null context is silently ignored. Posting to the main looper lets network callbacks on
     * background threads call this, and the toast is built on the application context rather than
     * the one passed in.
     */
    public static void onApiError(Context context, String message)
    {
        if (null == context)
            return;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> AcknowledgementHelper.showToast(
                context.getApplicationContext(),
                message,
            ERROR_MESSAGE_DURATION
        ));
    }

    public static void onApiError(Context context, Callback.Error error, JSONObject jsonObject)
    {
        onApiError(context, errorToString(context, error, jsonObject));
    }

    /**
     * Identical presentation to onApiError(Activity, String), for messages that did not come from
     * an API call.
     */
    public static void showError(Activity context, String message)
    {
        AcknowledgementHelper.showAcknowledgement(context, message, ERROR_MESSAGE_DURATION, AcknowledgementHelper.EnumAlertContext.FAILURE);
    }

    /**
     * Never returns null: a null error and every error except NO_CONNECTION yield the generic
     * empty-state text.
     */
    public static String emptyStateError(Context context, Callback.Error error)
    {
        if (null == error)
            return context.getString(R.string.common_error_empty_state_text);

        if (error == Callback.Error.NO_CONNECTION)
            return context.getString(R.string.common_error_no_connection_error);

        return context.getString(R.string.common_error_empty_state_text);
    }

    /**
     * Unlike emptyStateError, a null error yields null here, so callers can test for "no error".
     * All non-connection errors share one generic failure text.
     */
    public static String getErrorString(Context context, Callback.Error error)
    {
        if (null == error)
            return null;

        if (error == Callback.Error.NO_CONNECTION)
            return context.getString(R.string.common_error_no_connection_error);

        return context.getString(R.string.common_error_failure_error);
    }

    public static void showAccountCompletionError(Activity context)
    {
        // Skipping finishing activities avoids attaching a dialog to a window that is being torn
        // down.
        if (context.isFinishing())
            return;

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.WhiteLabelAlertDialog);
        builder.setMessage(context.getString(R.string.confirm_booking_complete_profile_error));

        builder.setPositiveButton(context.getString(R.string.confirm_booking_complete_profile_button), (dialog, which) -> {
            Intent intent = new Intent(context, AccountActivity.class);
            // SINGLE_TOP reuses the account screen if it is already on top instead of stacking
            // another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            ActivityExtensionKt.overridePendingTransitionOpen(context, R.anim.slide_from_right, R.anim.hold);
        });

        builder.setNegativeButton(context.getString(R.string.common_cancel), (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    public static void showNoConnectionPossibleError(@Nullable Activity context, boolean showVehicleCallButton)
    {
        showNoConnectionPossibleError(context, showVehicleCallButton, null);
    }

    /**
     * The positive button only dismisses the dialog, whatever its label. A null label falls back
     * to the common retry text.
     */
    public static void showNoConnectionPossibleError(@Nullable Activity context, boolean showVehicleCallButton, @Nullable String retryButtonText)
    {
        if (context == null || context.isFinishing())
            return;

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.WhiteLabelAlertDialog);

        final String message = context.getString(R.string.common_error_no_connection_to_car_possible_info);

        // The call button is added only on request and opens the help center rather than dialing
        // directly.
        if (showVehicleCallButton)
        {
            builder.setNegativeButton(context.getString(R.string.common_call), (dialog, which) -> StaticRedirectsHelper.openHelpCenter(context));
        }

        builder.setMessage(message);

        if (retryButtonText == null)
            retryButtonText = context.getString(R.string.common_retry);

        builder.setPositiveButton(retryButtonText, (dialog, which) -> {
            dialog.dismiss();
        });

        builder.show();
    }

    /**
     * Same situation as showNoConnectionPossibleError, but rendered with a custom layout carrying
     * an icon, title and hint text.
     */
    public static void showNoConnectionPossibleErrorWithHints(@Nullable Activity context, boolean showVehicleCallButton) {

        if (context == null || context.isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
        // The dialog is created before the view is inflated so the button listeners below can
        // capture and dismiss it.
        AlertDialog alert = builder.create();

        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_custom_alert_dialog, null);

        ImageView image = (ImageView) dialogView.findViewById(R.id.image);
        image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock_with_warning));

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(context.getString(R.string.client_only_ble_hints_dialog_title));

        TextView description = (TextView) dialogView.findViewById(R.id.description);
        description.setText(context.getString(R.string.client_only_ble_hints_dialog_description));

        Button positiveButton = (Button) dialogView.findViewById(R.id.positive_button);
        positiveButton.setText(context.getString(R.string.common_ok));
        positiveButton.setOnClickListener(v -> {
            alert.dismiss();
        });

        // The negative button is made visible only here. Without the flag it keeps whatever
        // visibility the layout declares.
        if (showVehicleCallButton) {
            Button negativeButton = (Button) dialogView.findViewById(R.id.negative_button);
            negativeButton.setText(context.getString(R.string.help_customer_supprt_label));
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(v -> StaticRedirectsHelper.openHelpCenter(context));
        }

        alert.setView(dialogView);
        // A tap outside the dialog does not close it, so the user reads the hints and uses a
        // button.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Returns the dialog actually shown so the caller can dismiss it later, or null when no dialog
     * was shown.
     */
    @Nullable
    public static AlertDialog showCallCustomerSupportError(@Nullable Activity context)
    {
        if (null == context || context.isFinishing())
            return null;

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.WhiteLabelAlertDialog);
        builder.setMessage(context.getString(R.string.common_error_message));

        builder.setPositiveButton(context.getString(R.string.common_call), (dialog, which) -> {
            StaticRedirectsHelper.openHelpCenter(context);
        });

        builder.setNegativeButton(context.getString(R.string.common_cancel), (dialog, which) -> dialog.dismiss());

        return builder.show();
    }

    public static void showNotAuthenticatedError(Activity context) {

        if (context == null || context.isFinishing())
            return;

        // Several failing requests can report the same missing authentication. Only one dialog is
        // kept on screen at a time.
        if (mNotAuthenticatedAlert != null && mNotAuthenticatedAlert.isShowing())
            return;

        final boolean showSharingOfferButton = context.getResources().getBoolean(R.bool.show_add_sharing_offers);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.WhiteLabelAlertDialog);

        final String message = context.getString(R.string.common_error_not_authenticated);
        builder.setMessage(message);

        // The offer button depends first on a boolean resource and then on a feature flag.
        // Example: resource true and flag off opens the welcome dashboard with the sharing-offer
        // label.
        if (showSharingOfferButton) {

            final boolean showDiscoveryDashboard = FeatureFlagHelper.isFeatureEnabled(context, FeatureFlagHelper.EnumFeatureType.DISCOVERY_DASHBOARD);
            final int buttonTitle = showDiscoveryDashboard ? R.string.offer_selection_button_title : R.string.unauthorized_dialog_add_sharing_offer_button;

            builder.setPositiveButton(context.getString(buttonTitle), (dialog, which) -> {
                Intent intent;
                if (showDiscoveryDashboard) {
                    intent = new Intent(context, DiscoveryDashboardActivity.class);
                    // Both destinations receive the same extra, so they open in their logged-in
                    // variant.
                    intent.putExtra("ARGUMENT_IS_LOGGED_IN_MODE", true);
                }
                else {
                    intent = new Intent(context, WelcomeDashboardActivity.class);
                    intent.putExtra("ARGUMENT_IS_LOGGED_IN_MODE", true);
                }
                context.startActivity(intent);
            });
        }

        // Logout is offered in every configuration, even when the offer button is hidden.
        builder.setNegativeButton(context.getString(R.string.common_logout), (dialog, which) -> AccountHelper.signOut(context, false));

        final AlertDialog alert = builder.show();
        mNotAuthenticatedAlert = alert;
        mNotAuthenticatedAlert.show();
        // Clearing the field on detach lets the next call show a new dialog. The identity check
        // keeps an older dialog detaching late from wiping the reference to a newer one.
        alert.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Dismissed or its activity was destroyed: drop the reference.
                if (mNotAuthenticatedAlert == alert)
                    mNotAuthenticatedAlert = null;
            }
        });
    }

    /**
     * With a context, the listed errors map to localized strings. Any other error, or any error
     * without a context, becomes the enum name, plus ": " and the JSON text when a body is
     * present.
     */
    private static String errorToString(Context context, Callback.Error error, JSONObject jsonObject)
    {
        if (null != context)
        {
            switch (error)
            {
                case NO_CONNECTION:
                    return context.getString(R.string.common_error_no_connection_error);
                case SERVER_ERROR:
                case SERVER_EXTERNAL_TIMEOUT:
                case SERVER_MUTEX_LOCK:
                    return context.getString(R.string.common_error_server_error);
                case SECURITY_ISSUE:
                    return context.getString(R.string.common_error_security_issue);
                default:
                    break;
            }
        }

        if (null != jsonObject)
            return String.format("%s: %s", error.name(), jsonObject);
        else
            return error.name();
    }

    /**
     * Passing null disables the error state on the layout and removes its message.
     */
    public static void clearError(View view) {
        applyError(view, null);
    }

    public static void applyError(View view, String errorText) {
        if (view == null) {
            return;
        }
        // The search starts at the view's parent, because the error is shown by a surrounding
        // TextInputLayout, not by the field itself.
        applyError(view.getParent(), errorText, true);
    }

    /**
     * Looks at most two levels up: the given parent, then, with checkNextParent true, its own
     * parent with the flag cleared. A field nested one container inside the layout still finds it.
     */
    private static void applyError(ViewParent viewParent, String errorText, boolean checkNextParent) {
        if (viewParent == null) {
            return;
        }

        if (viewParent instanceof TextInputLayout) {
            TextInputLayout layout = (TextInputLayout) viewParent;
            // The error state is enabled only while there is text, so a null error also removes
            // the space reserved for it.
            layout.setErrorEnabled(errorText != null);
            layout.setError(errorText);
            return;
        }

        if (checkNextParent) {
            applyError(viewParent.getParent(), errorText, false);
            return;
        }

        // Reached when neither ancestor is a TextInputLayout. The error is only logged, and
        // nothing is shown to the user.
        SentryLogcatAdapter.w("Form-Error", "Can't display error for class " + viewParent.getClass().getName());
    }

    /**
     * True only for a CLIENT_ERROR whose body parses into validation errors containing an entry
     * named "base" with the reason "cannot_be_locked". Any other shape returns false.
     */
    public static boolean lockProcessFailedBecauseOfClientError(Callback.Error error, JSONObject jsonObject)
    {
        if (error == Callback.Error.CLIENT_ERROR && jsonObject != null) {

            ValidationError validationError = ValidationError.fromJSON(jsonObject.toString());

            IF_BLOCK:
            {
                // Breaking out of the labeled block jumps straight to the final return false when
                // nothing can be inspected.
                if (null == validationError || null == validationError.errors || validationError.errors.size() <= 0)
                    break IF_BLOCK;

                for (AttributeError error1 : validationError.errors)
                {
                    if (!Objects.equals(error1.name, "base"))
                        continue;

                    if (null == error1.reasons || !error1.reasons.contains("cannot_be_locked"))
                        continue;

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true when the proximity modal was launched, so the caller can skip its own generic
     * error handling.
     */
    public static boolean handleProximityError(Activity context, Callback.Error error, JSONObject jsonObject) {
        if (failedBecauseOfProximity(error, jsonObject)) {
            showProximityInfo(context);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the generic info modal, configured entirely through intent extras, sliding up from the
     * bottom.
     */
    public static void showProximityInfo(Activity context) {

        if (context == null) {
            return;
        }

        Intent infoModalIntent = new Intent(context, GenericInfoModalActivity.class);
        infoModalIntent.putExtra("ARGUMENT_TITLE", context.getString(R.string.intro_screen_too_far_away_to_access_vehicle_title_label));
        infoModalIntent.putExtra("ARGUMENT_ICON_DRAWABLE_ID", R.drawable.img_location_3d_image);
        infoModalIntent.putExtra("ARGUMENT_DESCRIPTION", context.getString(R.string.intro_screen_too_far_away_to_access_vehicle_text));
        infoModalIntent.putExtra("ARGUMENT_BUTTON_TITLE", context.getString(R.string.common_ok));
        context.startActivity(infoModalIntent);
        ActivityExtensionKt.overridePendingTransitionOpen(context, R.anim.slide_from_bottom, R.anim.hold);
    }

    /**
     * Same parsing as lockProcessFailedBecauseOfClientError, but it matches an entry named "user"
     * with the reason "not_in_vehicle_proximity".
     */
    private static boolean failedBecauseOfProximity(Callback.Error error, JSONObject jsonObject) {
        if (error == Callback.Error.CLIENT_ERROR && jsonObject != null) {

            ValidationError validationError = ValidationError.fromJSON(jsonObject.toString());

            if (null == validationError || null == validationError.errors || validationError.errors.size() <= 0)
                return false;

            for (AttributeError error1 : validationError.errors) {
                if (!Objects.equals(error1.name, "user"))
                    continue;

                if (null == error1.reasons || !error1.reasons.contains("not_in_vehicle_proximity"))
                    continue;

                return true;
            }
        }

        return false;
    }
}
