/*
 * Shows and edits the signed-in user's account as a preference screen: name, email, phone,
 * licence, biometric unlock, newsletter, private billing address, birthday, payment, coupons,
 * invoices, subscriptions, calendar link, logout and account deletion. Each resume fetches the
 * user from the Api, and onLoaded rebinds every preference from mUser. Edits are sent back through
 * updateUser (account fields) or updateCustomer (billing fields), and each response runs onLoaded
 * again. Biometric unlock may need a PIN step in UserPinActivity first; its result comes back
 * through a launcher before the biometric prompt runs. A suggested team that differs from the
 * selected one switches teams and restarts the app's routing.
 */
package de.torralix.fleetbutler.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.AccountActivity;
import de.torralix.fleetbutler.activities.BaseActivity;
import de.torralix.fleetbutler.activities.CouponsActivity;
import de.torralix.fleetbutler.activities.PayInSourcesActivity;
import de.torralix.fleetbutler.activities.PhoneNumberEntryActivity;
import de.torralix.fleetbutler.activities.RoutingActivity;
import de.torralix.fleetbutler.activities.UserPinActivity;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AccountHelper;
import de.torralix.fleetbutler.helper.AcknowledgementHelper;
import de.torralix.fleetbutler.helper.AppUserNotificationsActionsHelper;
import de.torralix.fleetbutler.helper.BiometricHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.StaticRedirectsHelper;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler.helper.UserPinHelper;
import de.torralix.fleetbutler.helper.WebRoutesHelper;
import de.torralix.fleetbutler.ui.CustomLicenseStatusPreference;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Customer;
import de.torralix.fleetbutler_sdk.models.EnumNewsletterSubscriptionState;
import de.torralix.fleetbutler_sdk.models.Team;
import de.torralix.fleetbutler_sdk.models.TeamsResponse;
import de.torralix.fleetbutler_sdk.models.User;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AccountFragment extends PreferenceFragmentCompat {
    /**
     * Bundle key for the flag that makes the first data load open the licence number dialog.
     */
    private static final String ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY = "ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY";
    /**
     * Holds null until the first account fetch succeeds, and onLoaded does nothing while it is
     * null. Replaced by every successful account or customer update.
     */
    private User mUser;
    private boolean mShouldOpenLicenseNumberEntry;
    /**
     * True from the start of updateUser until its request finishes; onResume skips its refetch
     * meanwhile, so the pending save's response is not raced by a second load.
     */
    private boolean mIsSavingUser;
    /**
     * Root view of the list, used to find the views of the custom unconfirmed-email row layout.
     */
    private View mParentView;

    /**
     * Only result code 1 from the PIN screen moves on to the biometric prompt; RESULT_OK (-1),
     * RESULT_CANCELED (0) and any other code leave the checkbox unchanged.
     */
    private final ActivityResultLauncher<Intent> mUserPinActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == 1) {
            showBiometricPrompt();
        }
    });

    /**
     * Handles the phone number screen's result. A fresh User carries only the new number, so
     * updateUser fills only that account field and leaves the others null. The summary is set
     * before the request so the new number shows at once.
     */
    private final ActivityResultLauncher<Intent> mPhoneNumberEntryActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                User user = new User();
                user.mobileNumber = data.getStringExtra("ARGUMENT_PHONE_NUMBER");
                findPreference("mobile_number").setSummary(user.mobileNumber);
                updateUser(user);
            }
        }
    });

    /**
     * Creates the fragment with its arguments bundle. onCreate returns early when there are no
     * arguments, so the country list is only filled for instances made here.
     */
    public static AccountFragment newInstance(boolean shouldOpenLicenseNumberEntry) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY, shouldOpenLicenseNumberEntry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for setUnconfirmedEmailView, which runs later from the list's hierarchy listener.
        mParentView = view;
    }

    /**
     * Callback for a preference being updated with a newly supplied value.
     */
    private interface OnUpdatePreferenceListener {
        void onUpdatePreference(Object newValue);
    }

    /**
     * Binds a preference to a value and installs a change listener that updates the
     * preference's summary to reflect its new value.
     */
    private static void bindPreferenceSummaryToValue(Preference preference, Object initialValue, OnUpdatePreferenceListener onUpdatePreferenceListener) {
        Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = (p, newValue) -> {
            // if the value has not changed, don't update the preference (e.g. if the fragment is reopened)
            if (newValue != null && !newValue.equals(initialValue)) {
                setSummary(p, newValue);
                if (onUpdatePreferenceListener != null) {
                    onUpdatePreferenceListener.onUpdatePreference(newValue);
                }
            }
            // Returning false stops the framework from saving the value, so the server data stays
            // the only source shown.
            return false;
        };

        // Trigger the listener immediately with the preference's current value.
        preference.setPersistent(false);
        setSummary(preference, initialValue);
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, initialValue);
    }

    /**
     * Turns a value into display text. A null value gives a null summary. For a ListPreference the
     * stored key is swapped for its label: a value found at index 2 of the entry values shows
     * entries[2]. A value not in the list is shown as its raw string. EditTextPreference text is
     * set too, so its dialog opens with the current value.
     */
    private static void setSummary(Preference preference, Object value) {
        String summary = value != null ? String.valueOf(value) : null;
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(summary);
            if (index >= 0) {
                summary = String.valueOf(listPreference.getEntries()[index]);
            }
        }
        if (preference instanceof EditTextPreference) {
            ((EditTextPreference) preference).setText(summary);
        }
        preference.setSummary(summary);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // PreferenceFragmentCompat runs onCreatePreferences inside super.onCreate, so the XML
        // preferences exist by the time findPreference is called below.
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            // With readAgain false, the XML defaults are written only the first time they are
            // applied.
            PreferenceManager.setDefaultValues(getContext(), R.xml.pref_general, false);
        }

        if (getArguments() == null) {
            return;
        }

        mShouldOpenLicenseNumberEntry = getArguments().getBoolean(ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY, false);

        // set countries list
        Map countries = AccountHelper.getLocalizedListOfCountries();
        ListPreference country_preference = findPreference("private_country");
        // Both arrays come from the same map, so the i-th label (a map value) pairs with the i-th
        // stored key (a map key).
        country_preference.setEntries((CharSequence[]) countries.values().toArray(new CharSequence[0]));
        country_preference.setEntryValues((CharSequence[]) countries.keySet().toArray(new CharSequence[0]));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // onLoaded returns at once on first creation, because mUser is only set later in onResume.
        // It fills the screen here only if this fragment instance already holds a user.
        addPreferencesFromResource(R.xml.pref_general);

        onLoaded();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A save is in flight, and its response will call onLoaded itself.
        if (mIsSavingUser) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Reloads the account on every resume, so changes made in screens opened from here show up
        // on return.
        Api.getInstance().getAccount(activity, new BasicCallback<User>(getActivity()) {
            @Override
            public void success(User user) {
                if (isAdded()) {
                    AccountFragment.this.mUser = user;
                    onLoaded();
                }
            }

            // finished runs after success and after failure alike, so logout stays reachable even
            // when the account fetch fails.
            @Override
            public void finished() {
                super.finished();
                findPreference("logout").setOnPreferenceClickListener(preference -> {
                    onLogout();
                    return false;
                });
            }
        });

        // The team check below runs only when a subscriptions management URL exists, the same
        // condition that keeps the subscriptions category on screen.
        if (TeamHelper.getSubscriptionsManagementUrl() == null) {
            return;
        }

        Api.getInstance().getTeams(activity, new BasicCallback<TeamsResponse>(activity) {
            @Override
            public void success(TeamsResponse response) {
                super.success(response);

                if (response.suggestedTeam == null) {
                    return;
                }
                Team selectedTeam = Api.getInstance().getSelectedTeam();
                // Switches only when no team is selected or the ids differ. After saving the new
                // team, the app restarts through RoutingActivity and the current activity
                // finishes.
                if (selectedTeam == null || !Objects.equals(response.suggestedTeam.id, selectedTeam.id)) {
                    Api.getInstance().setSelectedTeam(activity, response.suggestedTeam);
                    Intent intent = new Intent(activity, RoutingActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Rebinds every preference from mUser and is safe to call repeatedly: listeners are replaced,
     * not stacked. It runs after each fetch and each update, success or failure. Any edit shown
     * optimistically is reset to the values in mUser.
     */
    private void onLoaded() {
        if (mUser == null) {
            return;
        }

        // Stores the current token again together with the freshly loaded user.
        Api.getInstance().setAuthorization(getContext(), Api.getInstance().getAuthorization(), mUser);

        // Each account-field callback sends a User holding only the edited field, so one edit
        // never resends the other account fields.
        bindPreferenceSummaryToValue(findPreference("first_name"), mUser.firstName, obj -> {
            User user = new User();
            user.firstName = String.valueOf(obj);
            updateUser(user);
        });
        bindPreferenceSummaryToValue(findPreference("last_name"), mUser.lastName, obj -> {
            User user = new User();
            user.lastName = String.valueOf(obj);
            updateUser(user);
        });
        bindPreferenceSummaryToValue(findPreference("email"), mUser.email, obj -> {
            User user = new User();
            user.email = String.valueOf(obj);
            updateUser(user);
        });

        // change layout for unconfirmed Email address
        if (mUser.confirmed != null && !mUser.confirmed) {
            findPreference("email").setLayoutResource(R.layout.preference_email_uncofirmed);
        }

        // The mobile number is not edited inline. A click opens PhoneNumberEntryActivity with the
        // current number, and the result comes back through
        // mPhoneNumberEntryActivityResultLauncher.
        findPreference("mobile_number").setSummary(mUser.mobileNumber);
        findPreference("mobile_number").setOnPreferenceClickListener(preference -> {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return false;
            }
            Intent phoneIntent = new Intent(activity, PhoneNumberEntryActivity.class);
            phoneIntent.putExtra("ARGUMENT_PHONE_NUMBER", mUser.mobileNumber);
            mPhoneNumberEntryActivityResultLauncher.launch(phoneIntent);
            ActivityExtensionKt.overridePendingTransitionOpen(activity, R.anim.slide_from_bottom, R.anim.hold);
            return true;
        });
        bindPreferenceSummaryToValue(findPreference("license_number"), mUser.licenseNumber, obj -> {
            User user = new User();
            user.licenseNumber = String.valueOf(obj);
            updateUser(user);
        });

        CustomLicenseStatusPreference licenseStatusPreference = findPreference("license_status");
        if (licenseStatusPreference != null) {
            if (mUser.nextLicenseCheck != null) {
                Date currentDate = new Date();
                Context context = getContext();

                // A check date now or in the past shows in the error colour. For example,
                // yesterday's date makes currentDate.before(date) false, so the error branch runs.
                // Without a context the date is shown in the plain style even when it has passed.
                if (context != null && !currentDate.before(mUser.nextLicenseCheck)) {
                    // show alert if date has elapsed
                    licenseStatusPreference.setInformationText(PrintHelper.formatDate(mUser.nextLicenseCheck), ContextCompat.getColor(context, R.color.errorBackground));
                } else {
                    licenseStatusPreference.setInformationText(PrintHelper.formatDate(mUser.nextLicenseCheck));
                }
            } else {
                licenseStatusPreference.setInformationText(getString(R.string.common_unknown));
            }

            licenseStatusPreference.setOnPreferenceClickListener(preference -> {
                AccountFragment.this.onLicenseCheck(mUser);
                return false;
            });
        }

        // Visible only when UserPinHelper allows it. The checked state reflects the stored
        // setting, not the preference's own storage.
        CheckBoxPreference biometric_preference = findPreference("biometric");
        biometric_preference.setVisible(UserPinHelper.shouldShowPinBiometricCheckMark(getContext()));
        biometric_preference.setChecked(UserPinHelper.isBiometricAllowed(getContext()));
        biometric_preference.setOnPreferenceChangeListener((preference, newValue) -> {
            if (getContext() == null) {
                return false;
            }

            // allow cancellation
            if (biometric_preference.isChecked()) {
                UserPinHelper.setIsBiometricAllowed(getContext(), false);
                return true;
            }

            // Hardware present but no fingerprint available shows the settings hint. When there is
            // no hardware at all, this check passes and the flow continues.
            if (BiometricHelper.isHardwareSupported(getContext()) && !BiometricHelper.isFingerprintAvailable(getContext())) {
                showBiometricNotConfiguredAlert();
                return false;
            }

            // A PIN entry comes first when not yet eligible; the PIN screen's result can then lead
            // on to the biometric prompt.
            if (!UserPinHelper.isEligibleToAllowBiometric(getContext())) {
                showPinEntry();
            } else {
                showBiometricPrompt();
            }

            return false;
        });

        final CheckBoxPreference newsletterPreference = findPreference("newsletter");
        final String consentText = TeamHelper.getNewsletterConsentText();
        newsletterPreference.setVisible(consentText != null);
        // A null state counts as UNSUBSCRIBED. CONFIRMATION_REQUESTED adds the double opt-in note
        // and falls through to be shown checked like SUBSCRIBED. Every other state stays unchecked
        // with an empty summary.
        EnumNewsletterSubscriptionState state = mUser.newsletterSubscriptionState != null ? mUser.newsletterSubscriptionState : EnumNewsletterSubscriptionState.UNSUBSCRIBED;
        boolean isChecked = false;
        String summary = "";
        switch (state) {
            case CONFIRMATION_REQUESTED:
                summary = getString(R.string.account_newsletter_double_opt_in_info_text);
                // fall-through
            case SUBSCRIBED:
                isChecked = true;
                break;
        }

        newsletterPreference.setTitle(consentText);
        newsletterPreference.setSummary(summary);
        newsletterPreference.setChecked(isChecked);
        // The request is chosen from the state before the toggle: a checked box sends
        // UNSUBSCRIBED, an unchecked one asks for CONFIRMATION_REQUESTED. Returning true flips the
        // box at once, and the response's onLoaded sets the final state.
        newsletterPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            User user = new User();
            if (newsletterPreference.isChecked()) {
                user.newsletterSubscriptionState = EnumNewsletterSubscriptionState.UNSUBSCRIBED;
            } else {
                user.newsletterSubscriptionState = EnumNewsletterSubscriptionState.CONFIRMATION_REQUESTED;
            }
            updateUser(user);
            return true;
        });

        // An empty Customer gives the billing bindings an object to edit when the account has none
        // yet.
        if (mUser.customer == null) {
            mUser.customer = new Customer();
        }

        // Every billing callback edits this same object, which is mUser.customer itself. Edits
        // therefore build up across fields even while updateCustomer refuses to send them.
        final Customer customer = mUser.customer;

        bindPreferenceSummaryToValue(findPreference("private_email"), customer.email, obj -> {
            customer.email = String.valueOf(obj);
            updateCustomer(customer);
        });
        bindPreferenceSummaryToValue(findPreference("private_street_only"), customer.streetWithoutHouseNumber, obj -> {
            customer.streetWithoutHouseNumber = String.valueOf(obj);
            updateCustomer(customer);
        });
        bindPreferenceSummaryToValue(findPreference("private_house_number"), customer.houseNumber, obj -> {
            customer.houseNumber = String.valueOf(obj);
            updateCustomer(customer);
        });
        bindPreferenceSummaryToValue(findPreference("private_zip_code"), customer.postalCode, obj -> {
            customer.postalCode = String.valueOf(obj);
            updateCustomer(customer);
        });
        bindPreferenceSummaryToValue(findPreference("private_town_only"), customer.townWithoutPostalCode, obj -> {
            customer.townWithoutPostalCode = String.valueOf(obj);
            updateCustomer(customer);
        });

        final EditTextPreference regionPreference = findPreference("private_region");
        // The region label depends on the customer's country; without a country-specific title,
        // the XML title stays.
        final String regionTitle = PrintHelper.regionField(getContext(), customer.country);
        if (regionTitle != null) {
            regionPreference.setTitle(regionTitle);
            regionPreference.setDialogTitle(regionTitle);
        }

        // Region and tax id are shown and bound only when the customer's additionalFields lists
        // them. Otherwise they are hidden and never edited.
        if (customer.additionalFields == null || !customer.additionalFields.contains("region")) {
            regionPreference.setVisible(false);
        } else {
            regionPreference.setVisible(true);
            bindPreferenceSummaryToValue(regionPreference, customer.region, obj -> {
                customer.region = String.valueOf(obj);
                updateCustomer(customer);
            });
        }

        ListPreference countryPreference = findPreference("private_country");
        // Sets the list's selected key so its dialog marks the current country; the summary shows
        // the country's label.
        countryPreference.setValue(customer.country);
        bindPreferenceSummaryToValue(countryPreference, customer.country, obj -> {
            customer.country = String.valueOf(obj);
            updateCustomer(customer);
        });

        bindPreferenceSummaryToValue(findPreference("private_address_addition"), customer.addressAddition, obj -> {
            customer.addressAddition = String.valueOf(obj);
            updateCustomer(customer);
        });

        EditTextPreference invoiceIdPreference = findPreference("tax_id");
        if (customer.additionalFields == null || !customer.additionalFields.contains("tax_id")) {
            invoiceIdPreference.setVisible(false);
        } else {
            invoiceIdPreference.setVisible(true);
            bindPreferenceSummaryToValue(invoiceIdPreference, customer.taxId, obj -> {
                customer.taxId = String.valueOf(obj);
                updateCustomer(customer);
            });
        }

        findPreference("private_birthday").setOnPreferenceClickListener(preference -> {
            if (getActivity() == null) {
                return false;
            }

            Calendar myCal = Calendar.getInstance();

            // The picker opens at the stored birthday, or at today's date 25 years back when none
            // is set.
            if (customer.birthday != null) {
                myCal.setTime(customer.birthday);
            } else {
                myCal.add(Calendar.YEAR, -25);
            }

            // DatePickerDialog months are zero-based like Calendar.MONTH, so they are passed
            // through unchanged. The new date keeps the current time of day, because newCal starts
            // from now.
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), R.style.DatePickerDialog, (datePickerDialog, year, monthOfYear, dayOfMonth) -> {
                // update customer model
                Calendar newCal = Calendar.getInstance();
                newCal.set(Calendar.YEAR, year);
                newCal.set(Calendar.MONTH, monthOfYear);
                newCal.set(Calendar.DATE, dayOfMonth);
                customer.birthday = newCal.getTime();
                // The summary is updated before the request, so the chosen date shows even when
                // updateCustomer returns early for missing fields.
                onBirthdaySelected(customer.birthday);
                updateCustomer(customer);
            }, myCal.get(Calendar.YEAR), myCal.get(Calendar.MONTH), myCal.get(Calendar.DATE));
            datePicker.show();

            return false;
        });
        // Shows a stored birthday on load; with none, the XML summary stays.
        onBirthdaySelected(customer.birthday);

        findPreference("private_payment_configuration").setOnPreferenceClickListener(preference -> {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return false;
            }
            startActivity(new Intent(activity, PayInSourcesActivity.class));
            ActivityExtensionKt.overridePendingTransitionOpen(activity, R.anim.slide_from_right, R.anim.hold);
            return true;
        });

        // Must run after the customer exists, since it returns early without one.
        updatePaymentConfiguration();

        findPreference("private_coupons").setOnPreferenceClickListener(preference -> {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return false;
            }
            Intent couponsIntent = new Intent(activity, CouponsActivity.class);
            couponsIntent.putExtra("ARGUMENT_SELECTION_MODE", false);
            startActivity(couponsIntent);
            ActivityExtensionKt.overridePendingTransitionOpen(activity, R.anim.slide_from_right, R.anim.hold);
            return true;
        });

        final String invoicesUrl = TeamHelper.getInvoicesUrl();
        final Preference invoicesPreference = findPreference("private_invoices");
        // Without an invoices URL the entry is removed from the private category instead of being
        // left without an action.
        if (invoicesUrl != null) {
            if (invoicesPreference != null) {
                invoicesPreference.setOnPreferenceClickListener(preference -> {
                    if (getContext() == null) {
                        return false;
                    }
                    WebRoutesHelper.openUrlInChromeTab(getContext(), invoicesUrl, true, true);
                    return true;
                });
            }
        } else {
            PreferenceCategory privateCategory = findPreference("pref_key_category_private");
            if (invoicesPreference != null) {
                privateCategory.removePreference(invoicesPreference);
            }
        }

        final String subscriptionsManagementUrl = TeamHelper.getSubscriptionsManagementUrl();
        if (subscriptionsManagementUrl != null) {
            Preference teamSubscriptionsPreference = findPreference("team_subscription");
            if (teamSubscriptionsPreference != null) {
                teamSubscriptionsPreference.setOnPreferenceClickListener(preference -> {
                    if (getContext() == null) {
                        return false;
                    }

                    WebRoutesHelper.openUrlInChromeTab(getContext(), subscriptionsManagementUrl, true, true);
                    return true;
                });
            }
        } else {
            // Without a subscriptions URL the whole subscriptions category is removed from the
            // screen.
            PreferenceScreen preferenceScreen = findPreference("pref_screen");
            PreferenceCategory subscriptionsCategory = findPreference("pref_key_category_subscriptions");
            if (subscriptionsCategory != null) {
                preferenceScreen.removePreference(subscriptionsCategory);
            }
        }

        findPreference("calendar_subscription").setOnPreferenceClickListener(preference -> {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return false;
            }
            // The confirmation dialog appears only when the link was actually copied.
            if (!AccountHelper.copyCalendarLinkToClipboard(activity)) {
                return false;
            }

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.WhiteLabelAlertDialog);
            builder.setMessage(R.string.calendar_subscription_copy_link_message_android);
            builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss());
            builder.show();

            return true;
        });

        findPreference("delete_account").setOnPreferenceClickListener(preference -> {
            onDeleteAccount();
            return false;
        });

        // Opens the licence number dialog on the first load that has data, then clears the flag so
        // later reloads on resume or after saves do not open it again.
        if (mShouldOpenLicenseNumberEntry) {
            getPreferenceManager().showDialog(findPreference("license_number"));
            mShouldOpenLicenseNumberEntry = false;
        }

        // List rows are created as the list lays out and scrolls, so the custom email row may not
        // exist while onLoaded runs. Each added child re-runs setUnconfirmedEmailView to wire it
        // up once it appears.
        getListView().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                setUnconfirmedEmailView();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /**
     * Runs only when mUser.confirmed is explicitly false. The listener that calls it is installed
     * by onLoaded after its null check, so mUser is set. The hasOnClickListeners check keeps
     * repeated calls from replacing the button's listener.
     */
    private void setUnconfirmedEmailView() {
        if (mUser.confirmed == null || mUser.confirmed) {
            return;
        }

        View button = mParentView.findViewById(R.id.confirm_email_button);
        if (button != null && !button.hasOnClickListeners()) {
            button.setOnClickListener(v -> {
                if (getActivity() == null) {
                    return;
                }
                AppUserNotificationsActionsHelper.showEmailConfirmationDialog(mUser, getActivity());
            });
        }

        TextView emailAddress = mParentView.findViewById(R.id.email_address);
        // The text is set only when it differs, so each child addition does not rewrite an
        // unchanged view.
        if (emailAddress != null && !emailAddress.getText().toString().equals(mUser.email)) {
            // keep the shown address in sync with the user's current email
            emailAddress.setText(mUser.email);
        }
    }

    /**
     * Binds with a null callback, so it only changes the displayed date; storing and sending are
     * done by the caller.
     */
    private void onBirthdaySelected(Date date) {
        if (date != null) {
            String localized_date = PrintHelper.formatDate(date);
            bindPreferenceSummaryToValue(findPreference("private_birthday"), localized_date, null);
        }
    }

    /**
     * Summary first shows configured or not configured. When payments are not configurable (null
     * counts as false), the entry is disabled and the summary is replaced by the not-configurable
     * label. Null-callback bindings make this display-only.
     */
    private void updatePaymentConfiguration() {
        if (mUser == null || mUser.customer == null) {
            return;
        }

        Preference preference = findPreference("private_payment_configuration");
        bindPreferenceSummaryToValue(preference, getString(mUser.customer.paymentConfigured != null && mUser.customer.paymentConfigured ? R.string.account_private_rides_payment_configured_label : R.string.account_private_rides_payment_not_configured_label), null);
        preference.setEnabled(mUser.customer.paymentsConfigurable != null && mUser.customer.paymentsConfigurable);
        if (!preference.isEnabled()) {
            bindPreferenceSummaryToValue(preference, getString(R.string.account_private_rides_payment_not_configurable_label), null);
        }
    }

    /**
     * Only an AccountActivity host shows the licence verification info; any other host ignores the
     * click.
     */
    private void onLicenseCheck(User user) {
        if (user == null) {
            return;
        }

        if (getActivity() instanceof AccountActivity) {
            ((AccountActivity) getActivity()).showLicenseVerificationInfo();
        }
    }

    private void onLogout() {
        if (getActivity() == null) {
            return;
        }

        AccountHelper.signOut(getActivity(), false);
    }

    private void onDeleteAccount() {
        if (getContext() == null) {
            return;
        }
        StaticRedirectsHelper.openAccountOptions(getContext());
    }

    /**
     * Sends a sparse update: the caller fills only the changed fields and the rest stay null. On
     * success the returned user replaces mUser; on failure the old mUser is rebound, which undoes
     * the optimistic summary. The saving flag is cleared in finished, after either path.
     */
    private void updateUser(User user) {
        if (getActivity() == null) {
            return;
        }

        mIsSavingUser = true;
        Api.ParamsForUpdateAccountBuilder params = new Api.ParamsForUpdateAccountBuilder();
        params.setEmail(user.email);
        params.setFirstName(user.firstName);
        params.setLastName(user.lastName);
        params.setMobileNumber(user.mobileNumber);
        // An empty licence number becomes null before it is sent, so clearing the field sends null
        // rather than an empty string.
        if (TextUtils.isEmpty(user.licenseNumber)) {
            user.licenseNumber = null; // reset to null if no licenseNumber is set
        }
        params.setLicenseNumber(user.licenseNumber);
        // The newsletter flag is set only when the caller chose a state; any state other than
        // UNSUBSCRIBED asks to keep or request the subscription.
        if (user.newsletterSubscriptionState != null) {
            params.setRequestOrKeepNewsletterSubscription(user.newsletterSubscriptionState != EnumNewsletterSubscriptionState.UNSUBSCRIBED);
        }

        Api.getInstance().updateAccount(getActivity(), params, new BasicCallback<User>(getActivity()) {
            @Override
            public void success(User user) {
                if (isAdded()) {
                    AccountFragment.this.mUser = user;
                    onLoaded();
                }
            }

            @Override
            public void failure(de.torralix.fleetbutler_sdk.Callback.Error error, JSONObject details) {
                super.failure(error, details);
                if (isAdded()) {
                    onLoaded();
                }
            }

            @Override
            public void finished() {
                super.finished();
                mIsSavingUser = false;
            }
        });
    }

    /**
     * Sends nothing until email, street, house number, postal code, town, birthday and country are
     * all set. Region, address addition and tax id may be null. On failure onLoaded rebinds from
     * mUser.customer, the same object the callbacks edited, so the screen keeps the unsent local
     * values.
     */
    private void updateCustomer(Customer customer) {
        if (getActivity() == null) {
            return;
        }

        if (customer.email == null || customer.streetWithoutHouseNumber == null ||
                customer.houseNumber == null || customer.postalCode == null || customer.townWithoutPostalCode == null ||
                customer.birthday == null || customer.country == null) {
            return;
        }

        Api.ParamsForUpdateCustomerBuilder params = new Api.ParamsForUpdateCustomerBuilder();
        params.setEmail(customer.email);
        params.setStreet(customer.streetWithoutHouseNumber);
        params.setHouseNumber(customer.houseNumber);
        params.setPostalCode(customer.postalCode);
        params.setTown(customer.townWithoutPostalCode);
        params.setRegion(customer.region);
        params.setCountry(customer.country);
        params.setAddressAddition(customer.addressAddition);
        params.setTaxId(customer.taxId);
        params.setBirthday(customer.birthday);

        Api.getInstance().updateCustomer(getActivity(), params, new BasicCallback<Customer>(getActivity()) {
            @Override
            public void success(Customer customer) {
                if (isAdded()) {
                    // The server's customer replaces the locally edited object. The following
                    // onLoaded then rebinds all billing fields and closures to this new instance.
                    AccountFragment.this.mUser.customer = customer;
                    updatePaymentConfiguration();
                    onLoaded();
                }
            }

            @Override
            public void failure(de.torralix.fleetbutler_sdk.Callback.Error error, JSONObject details) {
                super.failure(error, details);
                if (isAdded()) {
                    onLoaded();
                }
            }
        });
    }

    /**
     * Opens the PIN screen in entry mode for biometric allowance; its result arrives in
     * mUserPinActivityResultLauncher.
     */
    private void showPinEntry() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        Intent pinIntent = new Intent(getActivity(), UserPinActivity.class);
        pinIntent.putExtra("ARGUMENT_PIN_ENTRY_MODE", true);
        pinIntent.putExtra("ARGUMENT_PIN_ENTRY_FOR_BIOMETRIC_ALLOWANCE", true);
        mUserPinActivityResultLauncher.launch(pinIntent);
        ActivityExtensionKt.overridePendingTransitionOpen(activity, R.anim.slide_from_bottom, R.anim.hold);
    }

    /**
     * Does nothing when biometrics are already allowed. The callback runs on the executor thread,
     * so the checkbox and dialog updates in setBiometricAllowed are posted to the UI thread. If
     * the user is still not eligible after authenticating, the PIN step is shown instead.
     */
    private void showBiometricPrompt() {
        if (UserPinHelper.isBiometricAllowed(getContext())) {
            return;
        }

        BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                if (UserPinHelper.isEligibleToAllowBiometric(getContext())) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(AccountFragment.this::setBiometricAllowed);
                } else {
                    showPinEntry();
                }
            }
        };

        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }

        // A new single-thread executor per prompt; BiometricPrompt delivers the authentication
        // callbacks on it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        BiometricPrompt biometricPrompt = new BiometricPrompt(activity, executor, callback);
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometric_scan_dialog_title))
                .setSubtitle("")
                .setDescription("")
                .setNegativeButtonText(getString(R.string.common_cancel))
                .build();

        // Use a new cipher key name for every prompt.
        String cipherKeyName = Long.toString(System.currentTimeMillis());
        BiometricHelper biometricHelper = new BiometricHelper(cipherKeyName);

        BiometricPrompt.CryptoObject mEncryptionCryptoObject = biometricHelper.getEncryptionCryptoObject();
        // Without a crypto object no prompt is shown, and the not-configured alert explains why.
        if (mEncryptionCryptoObject != null) {
            BiometricHelper.saveLastUsedCipherKeyName(activity, cipherKeyName);
            biometricPrompt.authenticate(promptInfo, mEncryptionCryptoObject);
        } else {
            showBiometricNotConfiguredAlert();
        }
    }

    /**
     * Ticks the checkbox, shows the success dialog and stores the permission; only the
     * authentication success path calls this.
     */
    private void setBiometricAllowed() {
        CheckBoxPreference biometric_preference = findPreference("biometric");
        biometric_preference.setChecked(true);

        AcknowledgementHelper.showSuccessDialog(getActivity(), getString(R.string.biometric_success_dialog_message_text), null);

        UserPinHelper.setIsBiometricAllowed(getContext(), true);
    }

    private void showBiometricNotConfiguredAlert() {
        Activity activity = getActivity();
        // Skipped when the fragment has no activity or it is finishing, since a dialog could not
        // be shown there.
        if (activity == null || activity.isFinishing()) return;

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.WhiteLabelAlertDialog);
        builder.setTitle(getString(R.string.biometric_info_dialog_title));
        builder.setMessage(getString(R.string.account_biometric_info_dialog_settings_text));
        builder.setPositiveButton(getString(R.string.common_ok), null);
        builder.show();
    }
}
