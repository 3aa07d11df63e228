/*
 * Wraps the navigation header layout in a binding that exposes its title, image, team-switch views
 * and a plain View field, dummyFrame. inflate builds the tree and defers to bind. bind checks each
 * required child id in turn and either constructs the binding or throws, naming the first id that
 * is absent.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

public final class LayoutNavigationHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dummyFrame;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ConstraintLayout navigationMenuHeader;

  @NonNull
  public final ImageView teamSwitchIcon;

  @NonNull
  public final TextView teamSwitchInfo;

  @NonNull
  public final TextView title;

  private LayoutNavigationHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dummyFrame, @NonNull ImageView image,
      @NonNull ConstraintLayout navigationMenuHeader, @NonNull ImageView teamSwitchIcon,
      @NonNull TextView teamSwitchInfo, @NonNull TextView title) {
    this.rootView = rootView;
    this.dummyFrame = dummyFrame;
    this.image = image;
    this.navigationMenuHeader = navigationMenuHeader;
    this.teamSwitchIcon = teamSwitchIcon;
    this.teamSwitchInfo = teamSwitchInfo;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNavigationHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNavigationHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so inflate returns the header root for bind; parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.layout_navigation_header, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true, since it is dereferenced
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNavigationHeaderBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.dummy_frame;
      View dummyFrame = ViewBindings.findChildViewById(rootView, id);
      if (dummyFrame == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Sits among the lookups but can never break out, because it uses the root itself; a root
      // that is not a ConstraintLayout throws ClassCastException at this cast.
      ConstraintLayout navigationMenuHeader = (ConstraintLayout) rootView;

      id = R.id.team_switch_icon;
      ImageView teamSwitchIcon = ViewBindings.findChildViewById(rootView, id);
      if (teamSwitchIcon == null) {
        break missingId;
      }

      id = R.id.team_switch_info;
      TextView teamSwitchInfo = ViewBindings.findChildViewById(rootView, id);
      if (teamSwitchInfo == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LayoutNavigationHeaderBinding((ConstraintLayout) rootView, dummyFrame, image,
          navigationMenuHeader, teamSwitchIcon, teamSwitchInfo, title);
    }
    // id still holds the id of the lookup that broke out, for example team_switch_info if that
    // view is absent, and its resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
