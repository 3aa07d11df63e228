/*
 * A base dashboard that wraps every subclass layout in a drawer layout and lets the start drawer
 * swap between the menu and the team list. Choosing a team stores it with the Api and closes the
 * drawer; the closing brings the menu back. Location permission results are passed to two hooks
 * that subclasses may override. A one-shot location read keeps any location available at once in
 * mLastKnownLocation and passes the next fix to a listener. The referral button shows only for a
 * selected team with a referral offer.
 */
package de.torralix.fleetbutler.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.github.florent37.viewanimator.ViewAnimator;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.fragments.NavigationFragment;
import de.torralix.fleetbutler.fragments.TeamSelectFragment;
import de.torralix.fleetbutler.helper.LocationManagerHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Team;

/**
 * Base of the dashboards: the drawer with menu and team selection, location permission and the
 * last known location, and the friends referral button.
 */
public abstract class DashboardActivity extends BaseActivity implements NavigationFragment.DrawerActivity {
    /**
     * The request code that onRequestPermissionsResult matches to pick out this class's own
     * permission request.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;

    public interface OnLocationListener {
        void onLocation(Location location);
    }

    /**
     * Written only by readOneTimeCurrentLocation, and only when a location is available at once;
     * it stays null until then.
     */
    protected Location mLastKnownLocation;
    /**
     * Null until setContentView runs; getDrawerLayout hands out this same value.
     */
    private DrawerLayout mDrawerLayout;

    protected abstract void handleAppLinks(Uri appLinkData);

    protected abstract void handleBackgroundNotification();

    /**
     * Hooks that do nothing by default; subclasses override them to react to the outcome of
     * checkForLocationPermission.
     */
    protected void onLocationPermissionGranted() {
    }

    protected void onLocationPermissionDenied() {
    }

    /**
     * The dashboard layout goes into the content of a drawer layout whose start drawer holds the menu,
     * which the toolbar's Menu button opens.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_dashboard);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        getLayoutInflater().inflate(layoutResID, findViewById(R.id.dashboard_content), true);
        // The Menu button only exists after the wrapper layout is inflated, so the listener is set
        // here.
        findViewById(R.id.menu_button).setOnClickListener(v -> mDrawerLayout.openDrawer(GravityCompat.START));
    }

    protected void setupMenu() {
        showDrawerFragment(new NavigationFragment());
    }

    private void showDrawerFragment(Fragment fragment) {
        // commitAllowingStateLoss does not throw after the state is saved, but such a change may
        // be missing after a restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.navigation_frame, fragment).commitAllowingStateLoss();
    }

    @Override
    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    @Override
    public void showTeamSelection() {
        // The menu stays attached under the team list: its drawer toggle tells when the drawer closes.
        Fragment menu = getSupportFragmentManager().findFragmentById(R.id.navigation_frame);
        getSupportFragmentManager().beginTransaction().hide(menu).add(R.id.navigation_frame, new TeamSelectFragment()).commitAllowingStateLoss();
    }

    @Override
    public void onDrawerClosed() {
        // The team list is only shown until the drawer closes; a new menu replaces both.
        if (getSupportFragmentManager().findFragmentById(R.id.navigation_frame) instanceof TeamSelectFragment) {
            setupMenu();
        }
    }

    @Override
    public void onTeamSelected(Team team) {
        // A null team changes nothing in the Api but still closes the drawer.
        if (team != null) {
            Api.getInstance().setSelectedTeam(this, team);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    protected void checkForLocationPermission() {
        // Only fine location is checked, while both fine and coarse are requested together.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        } else {
            onLocationPermissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was cancelled, so neither path runs.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0) {
            // The first result belongs to ACCESS_FINE_LOCATION, the first permission in the
            // request array.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onLocationPermissionGranted();
            } else {
                onLocationPermissionDenied();
            }
        }
    }

    /**
     * A location known right away is kept at once; the listener gets the next fix.
     */
    protected void readOneTimeCurrentLocation(OnLocationListener listener) {
        Location location = LocationManagerHelper.requestSingleUpdate(this, new LocationManagerHelper.LocationCallback() {
            @Override
            public void onNewLocationAvailable(de.torralix.fleetbutler_sdk.models.Location location) {
                // Fixes arrive as SDK locations and are converted before they reach the listener.
                listener.onLocation(LocationManagerHelper.getAndroidLocationFromSdkLocation(location));
            }

            @Override
            public void onReadLocationFailed() {
            }

            @Override
            public void onReadLocationTimeout() {
            }
        });
        if (location != null) {
            mLastKnownLocation = location;
        }
    }

    protected void setupFriendsReferral() {
        View button = findViewById(R.id.friends_referral);
        // Layouts without the button skip the listener, but visibility is still handled.
        if (button != null) {
            button.setOnClickListener(v -> {
                startActivity(new Intent(this, FriendsReferralActivity.class));
                ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
            });
        }
        handleFriendsReferralVisibility();
    }

    /**
     * The button shows only when the selected team has a referral offer.
     */
    protected void handleFriendsReferralVisibility() {
        View frame = findViewById(R.id.friends_referral_frame);
        if (frame != null) {
            Team team = Api.getInstance().getSelectedTeam();
            frame.setVisibility(team != null && team.referral != null ? View.VISIBLE : View.GONE);
        }
    }

    protected void animateFriendsReferralButton() {
        View frame = findViewById(R.id.friends_referral_frame);
        // Only a visible frame pulses, for 400 ms.
        if (frame != null && frame.getVisibility() == View.VISIBLE) {
            ViewAnimator.animate(frame).pulse().duration(400).start();
        }
    }
}
