/*
 * Shows the app's side navigation drawer and keeps it in step with the host activity and the
 * selected team. The host must implement DrawerActivity, which supplies the drawer layout and
 * toolbar and is stored in onAttach. onCreateView then wires an ActionBarDrawerToggle to that
 * drawer and fills the header from the team. Menu taps go through onOptionsItemSelected, which
 * opens the matching screen or external page and closes the drawer. onResume and each drawer
 * opening refresh the team header and show or hide menu items based on team features and resource
 * flags.
 */
package de.torralix.fleetbutler.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.github.florent37.tutoshowcase.TutoShowcase;
import com.google.android.material.navigation.NavigationView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.AccountActivity;
import de.torralix.fleetbutler.activities.CarpoolsActivity;
import de.torralix.fleetbutler.activities.DriverDashboardActivity;
import de.torralix.fleetbutler.activities.FamilySharingActivity;
import de.torralix.fleetbutler.activities.LiveMapActivity;
import de.torralix.fleetbutler.activities.MyBookingsActivity;
import de.torralix.fleetbutler.activities.SupportActivity;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.StaticRedirectsHelper;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Provider;
import de.torralix.fleetbutler_sdk.models.Team;

public class NavigationFragment extends Fragment {

    /**
     * Key passed to TutoShowcase.showOnce, which ties the team-switch hint to this key so that it
     * is not shown on every drawer opening.
     */
    private static final String SHOWCASE_TEAM_SWITCH_TUTORIAL = "SHOWCASE_TEAM_SWITCH_TUTORIAL";
    /**
     * Host callbacks, set in onAttach only when the context implements DrawerActivity; every
     * drawer action in this class goes through it.
     */
    public DrawerActivity mDrawerActivity;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private NavigationView mNavigationView;
    private ImageView mHeaderImage;
    /**
     * Header view that the team-switch tutorial circles; it stays null when the navigation view
     * has no header.
     */
    private View mHeaderDummyHintView;
    private TextView mHeaderTitle;
    private ImageView mProviderImageView;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_navigation, container, false);
        mNavigationView = view.findViewById(R.id.navigation);
        // Selections reuse onOptionsItemSelected. The drawer is closed here only when that call
        // returns true, which happens when the toggle consumed the item. For the menu entries,
        // onOptionsItemSelected closes the drawer itself and returns false.
        mNavigationView.setNavigationItemSelectedListener(menuItem -> {
            if (NavigationFragment.this.onOptionsItemSelected(menuItem)) {
                mDrawerActivity.getDrawerLayout().closeDrawer(GravityCompat.START);
                return true;
            }
            return false;
        });

        mProviderImageView = view.findViewById(R.id.provider);
        // Index 0 is the first header view; when there is none, the three header fields stay null
        // and updateTeam skips the header part.
        View headerView = mNavigationView.getHeaderView(0);
        if (headerView != null) {
            mHeaderImage = headerView.findViewById(R.id.image);
            mHeaderDummyHintView = headerView.findViewById(R.id.dummy_frame);
            mHeaderTitle = headerView.findViewById(R.id.title);
            // Tapping the team header asks the host to show team selection.
            headerView.setOnClickListener(view1 -> mDrawerActivity.showTeamSelection());
        }

        // onAttach has already set mDrawerActivity, which setupDrawer needs. updateTeam comes
        // after the header views are looked up so it can fill them.
        setupDrawer();
        updateTeam();

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement DrawerActivity leaves mDrawerActivity null.
        if (context instanceof DrawerActivity) {
            mDrawerActivity = (DrawerActivity) context;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A replaced menu no longer hears the drawer.
        mDrawerActivity.getDrawerLayout().removeDrawerListener(mActionBarDrawerToggle);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a team switch or feature change made on another screen shows up
        // when the user returns.
        updateTeam();
        // Carpool and family-sharing entries are visible only while the selected team has those
        // features enabled.
        mNavigationView.getMenu().findItem(R.id.action_carpools).setVisible(TeamHelper.featureCarpooling());
        mNavigationView.getMenu().findItem(R.id.action_family_sharing).setVisible(TeamHelper.featureFamilySharing());

        // Show only if no other view displays the map
        mNavigationView.getMenu().findItem(R.id.action_map).setVisible(!TeamHelper.featureFreeFloating()
                && !TeamHelper.featureStationBasedMap());

        // Show service instructions only if url exists
        mNavigationView.getMenu().findItem(R.id.action_service_instructions)
                .setVisible(getResources().getBoolean(R.bool.has_generic_service_instructions_url));

    }

    private void setupDrawer() {
        // Anonymous subclass so that opening and closing the drawer also refresh the team and
        // notify the host. The two zeros are the open and close description resources.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerActivity.getDrawerLayout(),
                mDrawerActivity.getToolbar(), 0, 0) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Team data is reloaded each time the drawer opens, so the header is current even
                // without an onResume.
                updateTeam();
                if (getActivity() != null) {
                    AnalyticsHelper.trackCustomScreen(getActivity(), "menu");
                }
                // The tutorial is shown only in builds where this boolean resource is true.
                if (getResources().getBoolean(R.bool.show_add_sharing_offers)) {
                    showTeamSwitcherTutorial();
                }

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Forwards the close event so the host can react once the drawer is fully shut.
                mDrawerActivity.onDrawerClosed();
            }
        };

        // Sets the toolbar's drawer indicator to match whether the drawer is currently open.
        mActionBarDrawerToggle.syncState();
        if (mDrawerActivity.getDrawerLayout() != null) {
            mDrawerActivity.getDrawerLayout().addDrawerListener(mActionBarDrawerToggle);
        }
    }

    private void showTeamSwitcherTutorial() {
        if (getActivity() == null) {
            return;
        }
        // Overlay anchored on the header hint view; clicking anywhere on it dismisses the overlay.
        TutoShowcase builder = TutoShowcase.from(getActivity());
        builder.setContentView(R.layout.layout_tutorial_team_switcher)
                .on(mHeaderDummyHintView)
                .addCircle()
                .onClick(view -> builder.dismiss());
        builder.showOnce(SHOWCASE_TEAM_SWITCH_TUTORIAL, true);
    }

    private void updateTeam() {
        // With no selected team the method returns early, so the header and provider logo keep
        // their earlier content.
        Team team = Api.getInstance().getSelectedTeam();

        if (team == null) {
            return;
        }

        // Guards on the header image only, because all three header views are looked up together
        // in onCreateView.
        if (mHeaderImage != null) {
            // When a team has no image, the header shows the placeholder.
            if (team.image != null && team.image.mediumUrl != null) {
                PrintHelper.picture(getContext(), team.image.mediumUrl, mHeaderImage, R.drawable.ic_group_black_24dp,
                        false);
            } else {
                mHeaderImage.setImageResource(R.drawable.ic_group_black_24dp);
            }
            mHeaderTitle.setText(team.name);
        }
        Provider provider = team.provider;
        // The provider logo is loaded only when the whole image URL chain is present; otherwise
        // the view keeps whatever it showed before.
        if (provider != null && provider.image != null && provider.image.mediumUrl != null) {
            PrintHelper.picture(getContext(), provider.image.mediumUrl, mProviderImageView,
                    R.drawable.ic_business_black_24dp, false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        if (mActionBarDrawerToggle != null) {
            // The toggle must see configuration changes to keep its indicator correct after
            // rotation or a size change.
            mActionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mActionBarDrawerToggle != null && mActionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // The cast requires the host to be a DriverDashboardActivity whenever an item reaches this
        // point; a null activity skips the launch.
        DriverDashboardActivity dashboardActivity = (DriverDashboardActivity) getActivity();

        int itemId = item.getItemId();
        // The map screen starts through the dashboard's own result launcher so its result goes
        // back to the dashboard. The other screens use a plain startActivity, each followed by the
        // same slide-in transition.
        if (itemId == R.id.action_map) {
            Intent intentMap = new Intent(getContext(), LiveMapActivity.class);
            if (dashboardActivity != null) {
                dashboardActivity.mLiveMapActivityResultLauncher.launch(intentMap);
                ActivityExtensionKt.overridePendingTransitionOpen(dashboardActivity, R.anim.slide_from_right,
                        R.anim.hold);
            }
        } else if (itemId == R.id.action_bookings) {
            Intent intentBookings = new Intent(getContext(), MyBookingsActivity.class);
            if (dashboardActivity != null) {
                startActivity(intentBookings);
                ActivityExtensionKt.overridePendingTransitionOpen(dashboardActivity, R.anim.slide_from_right,
                        R.anim.hold);
            }
        } else if (itemId == R.id.action_carpools) {
            Intent intentCarpools = new Intent(getContext(), CarpoolsActivity.class);
            if (dashboardActivity != null) {
                startActivity(intentCarpools);
                ActivityExtensionKt.overridePendingTransitionOpen(dashboardActivity, R.anim.slide_from_right,
                        R.anim.hold);
            }
        } else if (itemId == R.id.action_family_sharing) {
            Intent intentFamilyAndFriends = new Intent(getContext(), FamilySharingActivity.class);
            if (dashboardActivity != null) {
                startActivity(intentFamilyAndFriends);
                ActivityExtensionKt.overridePendingTransitionOpen(dashboardActivity, R.anim.slide_from_right,
                        R.anim.hold);
            }
        } else if (itemId == R.id.action_help) {
            Intent intentHelp = new Intent(getContext(), SupportActivity.class);
            if (dashboardActivity != null) {
                startActivity(intentHelp);
                ActivityExtensionKt.overridePendingTransitionOpen(dashboardActivity, R.anim.slide_from_right,
                        R.anim.hold);
            }
        } else if (itemId == R.id.action_account) {
            Intent intentAccount = new Intent(getContext(), AccountActivity.class);
            if (dashboardActivity != null) {
                dashboardActivity.startActivity(intentAccount);
                ActivityExtensionKt.overridePendingTransitionOpen(dashboardActivity, R.anim.slide_from_right,
                        R.anim.hold);
            }
        } else if (itemId == R.id.action_service_instructions) {
            // Privacy, imprint and service instructions open static pages through
            // StaticRedirectsHelper, and each also logs an analytics screen name.
            StaticRedirectsHelper.openServiceInstructions(getContext());
            if (getActivity() != null) {
                AnalyticsHelper.trackCustomScreen(getActivity(), "service_instructions");
            }
        } else if (itemId == R.id.action_privacy) {
            StaticRedirectsHelper.openPrivacyUrl(getContext());
            if (getActivity() != null) {
                AnalyticsHelper.trackCustomScreen(getActivity(), "privacy");
            }
        } else if (itemId == R.id.action_imprint) {
            StaticRedirectsHelper.openImprintUrl(getContext());
            if (getActivity() != null) {
                AnalyticsHelper.trackCustomScreen(getActivity(), "imprint");
            }
        } else if (itemId != R.id.action_overview) {
            // The overview item only closes the drawer
            return super.onOptionsItemSelected(item);
        }

        // Reached by every handled menu item and by the overview item, so the drawer always closes
        // after a selection.
        mDrawerActivity.getDrawerLayout().closeDrawer(GravityCompat.START);

        // Returns false even after handling the item, so the navigation listener above does not
        // close the drawer a second time.
        return false;
    }

    /**
     * Contract the host activity must implement for the drawer, the toolbar and team selection.
     */
    public interface DrawerActivity {
        void onDrawerClosed();

        DrawerLayout getDrawerLayout();

        Toolbar getToolbar();

        void showTeamSelection();

        void onTeamSelected(Team team);
    }
}
