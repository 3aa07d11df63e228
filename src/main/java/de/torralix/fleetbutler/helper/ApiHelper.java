/*
 * Lets the SDK's Api singleton be pointed at another backend when isBackendChangeable allows it.
 * changeCustomBackend shows a text dialog prefilled with the current scheme and domain, parses the
 * entry, saves it in private SharedPreferences and applies it to Api. loadCustomBackend reads the
 * saved pair back and applies it without saving again. clearCustomBackend removes the saved pair
 * without touching Api. Every other method starts by checking isBackendChangeable, which returns
 * the value of isPrereleaseBuild.
 */
package de.torralix.fleetbutler.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler_sdk.Api;

import java.util.Locale;

public class ApiHelper {

    private static final String PREFERENCES_CUSTOM_BACKEND = "PREFERENCES_CUSTOM_BACKEND";
    private static final String KEY_SCHEME = "KEY_SCHEME";
    private static final String KEY_DOMAIN = "KEY_DOMAIN";

    public static void loadCustomBackend(Context context) {
        if (!isBackendChangeable())
            return;
        // Same preferences file and mode that setCustomBackend writes to and clearCustomBackend
        // empties, so all three work on one stored pair.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_CUSTOM_BACKEND, android.content.Context.MODE_PRIVATE);
        if (preferences == null) return;

        // isPermanent is false because the values were just read from storage; when nothing is
        // stored both are null and setCustomBackend leaves Api unchanged.
        setCustomBackend(context, preferences.getString(KEY_SCHEME, null), preferences.getString(KEY_DOMAIN, null), false);
    }

    private static void setCustomBackend(Context context, String scheme, String domain, boolean isPermanent) {
        if (!isBackendChangeable())
            return;
        // Saving happens before the check below, so an entry with an empty or missing part is
        // still stored, and later loads skip it through that same check.
        if (isPermanent)
            context.getSharedPreferences(PREFERENCES_CUSTOM_BACKEND, android.content.Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_SCHEME, scheme)
                    .putString(KEY_DOMAIN, domain)
                    .apply();
        // Api is changed only when both parts are non-null and non-empty; otherwise its current
        // scheme and domain stay in use.
        if (scheme == null || domain == null || scheme.isEmpty() || domain.isEmpty())
            return;
        Api.getInstance().setBackendScheme(scheme);
        Api.getInstance().setBackendDomain(domain);
    }

    public static void changeCustomBackend(Context context) {
        if (!isBackendChangeable())
            return;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.WhiteLabelAlertDialog);
        builder.setTitle("Enter custom backend URL");
        final EditText urlTextField = new EditText(context);
        // The current scheme and domain are joined with "://", so accepting the dialog unchanged
        // parses back to the same pair.
        urlTextField.setText(String.format(Locale.getDefault(), "%s://%s", Api.getInstance().getBackendScheme(), Api.getInstance().getBackendDomain()));
        builder.setView(urlTextField);
        builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
            Uri url = Uri.parse(urlTextField.getText().toString());
            ApiHelper.setCustomBackend(context, url.getScheme(), url.getAuthority() + url.getPath(), true);
        });
        builder.show();
    }

    public static boolean isBackendChangeable() {
        return ApiHelper.isPrereleaseBuild();
    }

    public static boolean isPrereleaseBuild() {
        // Compares two fixed, different strings, so it returns false, and isBackendChangeable with
        // it; each gated method then returns at its first line.
        return "production".equals("prerelease");
    }

    /**
     * Not gated by isBackendChangeable and does not reset Api, so the backend in use stays until
     * the next loadCustomBackend finds no stored values.
     */
    public static void clearCustomBackend(Context context) {
        context.getSharedPreferences(PREFERENCES_CUSTOM_BACKEND, android.content.Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }
}
