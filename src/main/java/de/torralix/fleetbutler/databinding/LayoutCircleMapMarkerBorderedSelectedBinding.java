/*
 * Holds typed references to the views of the selected variant of the bordered circle map marker: a
 * background container, an icon, a badge text and a label text under a RelativeLayout root.
 * inflate builds this layout and passes its root to bind. bind finds each child by id and throws
 * with the resource name of the first one that is absent.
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

public final class LayoutCircleMapMarkerBorderedSelectedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final RelativeLayout backgroundView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView markerBadge;

  /**
   * Same object as the private root returned by getRoot, since both are the view given to bind
   * cast to RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView text;

  private LayoutCircleMapMarkerBorderedSelectedBinding(@NonNull RelativeLayout rootView_,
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
  public static LayoutCircleMapMarkerBorderedSelectedBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCircleMapMarkerBorderedSelectedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached, so parent only supplies layout params, and is added
    // afterwards if requested. A null parent together with attachToParent true throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.layout_circle_map_marker_bordered_selected, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCircleMapMarkerBorderedSelectedBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so breaking out of this block leaves id holding the view
    // that was not found.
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

      // Throws ClassCastException when the root is not a RelativeLayout.
      RelativeLayout rootView_ = (RelativeLayout) rootView;

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new LayoutCircleMapMarkerBorderedSelectedBinding((RelativeLayout) rootView,
          backgroundView, icon, markerBadge, rootView_, text);
    }
    // The numeric id is converted to its package-qualified resource name for a readable exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
