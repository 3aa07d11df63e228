/*
 * Wraps the inflated activity_in_app_notification_details layout and keeps typed references to its
 * action button, bottom separator, text block and title. Both inflate overloads end in bind. bind
 * looks up every required child by id and either returns a fully populated instance or throws, so
 * an instance never holds a missing view.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

/**
 * Binds activity_in_app_notification_details: title, text and the optional link action.
 */
public final class ActivityInAppNotificationDetailsBinding implements ViewBinding {
  /**
   * Layout root returned by getRoot. bind casts the view it receives to LinearLayout, so the
   * layout's root must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button action;

  @NonNull
  public final View bottomSeparator;

  @NonNull
  public final TextView textBlock;

  @NonNull
  public final TextView title;

  private ActivityInAppNotificationDetailsBinding(@NonNull LinearLayout rootView, @NonNull Button action, @NonNull View bottomSeparator, @NonNull TextView textBlock, @NonNull TextView title) {
    this.rootView = rootView;
    this.action = action;
    this.bottomSeparator = bottomSeparator;
    this.textBlock = textBlock;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInAppNotificationDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInAppNotificationDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with attachToRoot false, because with true it would return the
    // parent instead of the new root and bind would search the wrong view. The parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.activity_in_app_notification_details, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent; with null this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInAppNotificationDetailsBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id looked up. When a lookup fails, the break leaves it naming that
    // first missing view for the message below.
    missingId: {
      id = R.id.action;
      Button action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.bottom_separator;
      View bottomSeparator = ViewBindings.findChildViewById(rootView, id);
      if (bottomSeparator == null) {
        break missingId;
      }

      id = R.id.text_block;
      TextView textBlock = ViewBindings.findChildViewById(rootView, id);
      if (textBlock == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ActivityInAppNotificationDetailsBinding((LinearLayout) rootView, action, bottomSeparator, textBlock, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
