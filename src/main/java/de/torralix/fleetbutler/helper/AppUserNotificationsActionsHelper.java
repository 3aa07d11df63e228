/*
 * Shows a dialog telling the user to confirm their email, with the address filled into the
 * message. The positive button asks the Api singleton to resend the confirmation and, on success,
 * shows an acknowledgement with duration argument 3000. Failures are left to BasicCallback's own
 * handling, and the negative button just cancels the dialog.
 */
package de.torralix.fleetbutler.helper;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.EmptyHash;
import de.torralix.fleetbutler_sdk.models.User;

public class AppUserNotificationsActionsHelper {

    public static void showEmailConfirmationDialog(User user, final Activity activity) {
        // Returns without a dialog when the activity is finishing or there is no user; a null
        // activity is not checked and is dereferenced here.
        if (activity.isFinishing() || user == null) return;

        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(activity, R.style.WhiteLabelAlertDialog);
        dialog.setTitle(activity.getString(R.string.dashboard_confirm_email_dialog_title));
        // The user's email is passed as the format argument of the message string.
        dialog.setMessage(activity.getString(R.string.dashboard_confirm_email_info_text, user.email));

        dialog.setPositiveButton(activity.getString(R.string.dashboard_confirm_email_resend_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Api.getInstance().sendConfirmation(activity, new BasicCallback<EmptyHash>(activity) {
                    @Override
                    public void success(EmptyHash data) {
                        // Runs BasicCallback's own success handling before the acknowledgement is
                        // shown.
                        super.success(data);
                        AcknowledgementHelper.showAcknowledgement(activity, activity.getString(R.string.dashboard_confirm_email_resent_successful_text), 3000, AcknowledgementHelper.EnumAlertContext.SUCCESS);
                    }
                });
            }
        });

        // Cancel only closes the dialog; no request is sent.
        dialog.setNegativeButton(activity.getString(R.string.common_cancel), (dialogInterface, i) -> dialogInterface.cancel());
        dialog.show();
    }
}
