/*
 * Gives typed access to the discovery dashboard layout, which needs only its bottom navigation
 * view. inflate builds the view tree, and bind looks that view up under the root and throws when
 * it is absent.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.torralix.fleetbutler.R;

/**
 * Binds activity_discovery_dashboard: the bottom navigation under the fragment container.
 */
public final class ActivityDiscoveryDashboardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  private ActivityDiscoveryDashboardBinding(@NonNull ConstraintLayout rootView, @NonNull BottomNavigationView bottomNavigation) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiscoveryDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiscoveryDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so bind receives the layout's own root rather than the parent.
    // attachToParent then adds it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_discovery_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiscoveryDashboardBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of the labeled block jumps to the throw with id still naming the view that was
    // not found.
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout.
      return new ActivityDiscoveryDashboardBinding((ConstraintLayout) rootView, bottomNavigation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: a layout without bottom_navigation fails with the resource name of that id in the
    // message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
