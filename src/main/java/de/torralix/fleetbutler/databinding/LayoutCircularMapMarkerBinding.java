/*
 * Holds typed references to the circular map-marker layout: a FrameLayout container and an icon
 * image under a RelativeLayout root. inflate creates the layout and calls bind, which finds both
 * children by id. If either child is missing, bind throws with its resource name; a root that is
 * not a RelativeLayout fails with ClassCastException at the cast.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

public final class LayoutCircularMapMarkerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout markerContainer;

  @NonNull
  public final ImageView markerIcon;

  private LayoutCircularMapMarkerBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout markerContainer, @NonNull ImageView markerIcon) {
    this.rootView = rootView;
    this.markerContainer = markerContainer;
    this.markerIcon = markerIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCircularMapMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCircularMapMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; with attachToParent true, a null
    // parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.layout_circular_map_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCircularMapMarkerBinding bind(@NonNull View rootView) {
    int id;
    // id is stored before each lookup, so after a failed lookup it names the missing child. The
    // container is checked before the icon, so if both are absent the container is the one
    // reported.
    missingId: {
      id = R.id.markerContainer;
      FrameLayout markerContainer = ViewBindings.findChildViewById(rootView, id);
      if (markerContainer == null) {
        break missingId;
      }

      id = R.id.markerIcon;
      ImageView markerIcon = ViewBindings.findChildViewById(rootView, id);
      if (markerIcon == null) {
        break missingId;
      }

      return new LayoutCircularMapMarkerBinding((RelativeLayout) rootView, markerContainer,
          markerIcon);
    }
    // getResourceName gives the package-qualified name of the missing id for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
