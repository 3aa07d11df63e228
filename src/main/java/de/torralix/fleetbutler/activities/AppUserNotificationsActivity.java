/*
 * Lists the user's in-app notifications in a paged list with sticky headers, pull to refresh and
 * an empty state. Every onResume and every swipe calls refreshAppUserNotifications. On the first
 * call it builds and wires the adapter, and on later calls it only reloads it. Tapping the local
 * create-PIN item closes the screen with SHOW_PIN_CREATION_VIEW_RESULT_CODE for the caller.
 * Tapping a server notification marks it read when it is a custom one, then opens it, falling back
 * to a details screen.
 */
package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.adapter.InAppNotificationsAdapter;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.AppUserNotificationHelper;
import de.torralix.fleetbutler.helper.UserNotificationsHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.AppUserNotification;

public class AppUserNotificationsActivity extends ModalActivity implements SwipeRefreshLayout.OnRefreshListener {
    public static final int SHOW_PIN_CREATION_VIEW_RESULT_CODE = 11;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    public RecyclerView mAppUserNotificationsRecyclerView;
    private View mEmptyView;
    /**
     * Made visible once a loaded page has items, and hidden again by the adapter's constructor
     * callback.
     */
    private View mTopSeparator;

    //<editor-fold desc="#### LIFECYCLE ####">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_user_notifications);

        mTopSeparator = findViewById(R.id.separator);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mAppUserNotificationsRecyclerView = findViewById(R.id.recycler_view);
        mEmptyView = findViewById(R.id.empty);

        // This manager only supplies the orientation for the divider. The adapter's scroll
        // listener is given its own separate LinearLayoutManager further down.
        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(this);

        mAppUserNotificationsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAppUserNotificationsRecyclerView.addItemDecoration(new DividerItemDecoration(mAppUserNotificationsRecyclerView.getContext(), mLayoutManager.getOrientation()));
        findViewById(R.id.close).setOnClickListener(v -> {
            finish();
            overridePendingTransitionExit();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so changes made on screens opened from here show
        // up afterwards.
        refreshAppUserNotifications();
    }
    //</editor-fold>

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "app_user_notifications");
    }

    private void refreshAppUserNotifications() {
        // A one-element array lets the lambdas below, which may only capture effectively final
        // locals, reach the adapter that is created after them.
        final InAppNotificationsAdapter[] adapter = {(InAppNotificationsAdapter) mAppUserNotificationsRecyclerView.getAdapter()};
        // The adapter is null only on the first refresh. That keeps the listeners and decorations
        // from being attached more than once.
        if(adapter[0] == null) {
            adapter[0] = new InAppNotificationsAdapter(() -> {
                mTopSeparator.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            });
            mAppUserNotificationsRecyclerView.setAdapter(adapter[0]);
            adapter[0].applyScrollListener(mAppUserNotificationsRecyclerView, new LinearLayoutManager(this));
            adapter[0].applyEmptyState(mAppUserNotificationsRecyclerView, mEmptyView);

            adapter[0].setOnItemClickListener((view1, appUserNotification) -> {
                // Local entries are built in the app, and only the CREATE_PIN type reacts to a
                // tap.
                if(appUserNotification instanceof AppUserNotificationHelper.LocalAppUserNotification) {
                    //Is local notification
                    if(((AppUserNotificationHelper.LocalAppUserNotification) appUserNotification).localType == AppUserNotificationHelper.EnumLocalAppUserNotificationType.CREATE_PIN){
                        handleShowingCreatePinView();
                    }
                }
                else{
                    //Is normal notification
                    if(UserNotificationsHelper.isCustomNotification(appUserNotification) && appUserNotification.id != null) {
                        Api.getInstance().markAppUserNotificationAsRead(this, appUserNotification.id, new BasicCallback<AppUserNotification>(this) {
                            @Override
                            public void success(AppUserNotification model) {
                                super.success(model);
                                adapter[0].reload(AppUserNotificationsActivity.this, true);
                            }
                        });
                    }

                    // When openUserNotification returns false, nothing handled the notification.
                    // It is then passed whole to the details screen.
                    if(!AppUserNotificationHelper.openUserNotification(this, appUserNotification)) {
                        Intent intent = new Intent(this, InAppNotificationDetailsActivity.class);
                        intent.putExtra("ARGUMENT_IN_APP_NOTIFICATION", appUserNotification);
                        startActivity(intent);
                        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_right, R.anim.hold);
                    }
                }
            });

            // Headers come from the adapter. Adding this decoration only on first setup avoids
            // stacking duplicate headers on each refresh.
            final StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter[0]);
            mAppUserNotificationsRecyclerView.addItemDecoration(headersDecoration);

            adapter[0].setOnPageLoadedListener((data, totalRecords) -> {
                // A null or empty page leaves the separator as it is, but the refresh spinner
                // stops in every case.
                if (data != null && data.size() > 0) {
                    mTopSeparator.setVisibility(View.VISIBLE);
                }
                mSwipeRefreshLayout.setRefreshing(false);
            });

        }
        else{
            adapter[0].reload(this, false);
        }
    }

    protected void handleShowingCreatePinView(){
        // Set before finish so the caller gets the code and can show PIN creation.
        setResult(SHOW_PIN_CREATION_VIEW_RESULT_CODE);
        finish();
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    @Override
    public void onRefresh() {
        refreshAppUserNotifications();
    }
}
