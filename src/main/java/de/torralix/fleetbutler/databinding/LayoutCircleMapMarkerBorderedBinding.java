/*
 * Holds typed references to the views of the bordered circle map-marker layout: a background
 * container, an icon, a badge text and a label text inside a RelativeLayout root. inflate builds
 * the layout and hands its root to bind. bind looks up each child by id and, on the first child it
 * cannot find, fails with that view's readable resource name.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

public final class LayoutCircleMapMarkerBorderedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final RelativeLayout backgroundView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView markerBadge;

  /**
   * Same object as the private root returned by getRoot; both come from casting the view passed to
   * bind.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView text;

  private LayoutCircleMapMarkerBorderedBinding(@NonNull RelativeLayout rootView_,
      @NonNull RelativeLayout backgroundView, @NonNull ImageView icon,
      @NonNull TextView markerBadge, @NonNull RelativeLayout rootView, @NonNull TextView text) {
    this.rootView_ = rootView_;
    this.backgroundView = backgroundView;
    this.icon = icon;
    this.markerBadge = markerBadge;
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static LayoutCircleMapMarkerBorderedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCircleMapMarkerBorderedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so layout params come from parent, then adds the view itself
    // when asked. If attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_circle_map_marker_bordered, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCircleMapMarkerBorderedBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a lookup fails and the block is left, id still names
    // the missing view.
    missingId: {
      id = R.id.background_view;
      RelativeLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.marker_badge;
      TextView markerBadge = ViewBindings.findChildViewById(rootView, id);
      if (markerBadge == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout; that root is stored both as
      // rootView and as the getRoot result.
      RelativeLayout rootView_ = (RelativeLayout) rootView;

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new LayoutCircleMapMarkerBorderedBinding((RelativeLayout) rootView, backgroundView,
          icon, markerBadge, rootView_, text);
    }
    // getResourceName turns the numeric id into its package-qualified name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
