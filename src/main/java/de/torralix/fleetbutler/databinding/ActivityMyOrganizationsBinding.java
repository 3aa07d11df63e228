/*
 * Inflates or wraps activity_my_organizations and exposes its single organizations RecyclerView.
 * bind refuses to build the object unless that list is found, so the field is never null.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

/**
 * Binds activity_my_organizations: the list of organizations.
 */
public final class ActivityMyOrganizationsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView organizations;

  private ActivityMyOrganizationsBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView organizations) {
    this.rootView = rootView;
    this.organizations = organizations;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyOrganizationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyOrganizationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches by hand after inflating with attachToRoot false, so the returned view is always the
    // layout root that bind expects.
    View root = inflater.inflate(R.layout.activity_my_organizations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyOrganizationsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.organizations;
      RecyclerView organizations = ViewBindings.findChildViewById(rootView, id);
      if (organizations == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given view is not a LinearLayout, for example
      // when bind is handed a child instead of the root.
      return new ActivityMyOrganizationsBinding((LinearLayout) rootView, organizations);
    }
    // Reached only after a break. The resource name of the failed id makes the exception message
    // point at the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
