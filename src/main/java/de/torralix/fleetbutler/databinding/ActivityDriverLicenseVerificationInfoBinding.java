/*
 * Gives typed access to the driver license verification info layout, whose nine views with ids are
 * all required. inflate creates the tree unattached and hands its root to bind. bind looks each
 * view up below the root in a fixed order, then either builds the binding from all of them or
 * throws, naming the first one not found.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

/**
 * Binds activity_driver_license_verification_info: current status, latest attempt list and action.
 */
public final class ActivityDriverLicenseVerificationInfoBinding implements ViewBinding {
  /**
   * The layout root itself, returned by getRoot; it needs no lookup.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView currentStatusImage;

  @NonNull
  public final TextView currentStatusSubtitle;

  @NonNull
  public final TextView currentStatusValidUntil;

  @NonNull
  public final RecyclerView latestAttemptInfo;

  @NonNull
  public final LinearLayout noActionLayout;

  @NonNull
  public final TextView noActionTitle;

  @NonNull
  public final LinearLayout statusLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Private, so bindings come only from bind, after every view was found.
   */
  private ActivityDriverLicenseVerificationInfoBinding(@NonNull LinearLayout rootView, @NonNull Button actionButton, @NonNull ImageView currentStatusImage, @NonNull TextView currentStatusSubtitle, @NonNull TextView currentStatusValidUntil, @NonNull RecyclerView latestAttemptInfo, @NonNull LinearLayout noActionLayout, @NonNull TextView noActionTitle, @NonNull LinearLayout statusLayout, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.currentStatusImage = currentStatusImage;
    this.currentStatusSubtitle = currentStatusSubtitle;
    this.currentStatusValidUntil = currentStatusValidUntil;
    this.latestAttemptInfo = latestAttemptInfo;
    this.noActionLayout = noActionLayout;
    this.noActionTitle = noActionTitle;
    this.statusLayout = statusLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDriverLicenseVerificationInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller places the root in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDriverLicenseVerificationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached even when attachToParent is true, so the binding wraps the layout's own
    // root; adding it afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_driver_license_verification_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDriverLicenseVerificationInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching. A null result breaks out to the throw, so
    // id then names the missing view.
    missingId: {
      id = R.id.action_button;
      // The search covers only views below rootView.
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.current_status_image;
      ImageView currentStatusImage = ViewBindings.findChildViewById(rootView, id);
      if (currentStatusImage == null) {
        break missingId;
      }

      id = R.id.current_status_subtitle;
      // Example: with current_status_subtitle absent, the button and image found so far are
      // discarded and the exception names current_status_subtitle.
      TextView currentStatusSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (currentStatusSubtitle == null) {
        break missingId;
      }

      id = R.id.current_status_valid_until;
      TextView currentStatusValidUntil = ViewBindings.findChildViewById(rootView, id);
      if (currentStatusValidUntil == null) {
        break missingId;
      }

      id = R.id.latest_attempt_info;
      RecyclerView latestAttemptInfo = ViewBindings.findChildViewById(rootView, id);
      if (latestAttemptInfo == null) {
        break missingId;
      }

      id = R.id.no_action_layout;
      LinearLayout noActionLayout = ViewBindings.findChildViewById(rootView, id);
      if (noActionLayout == null) {
        break missingId;
      }

      id = R.id.no_action_title;
      TextView noActionTitle = ViewBindings.findChildViewById(rootView, id);
      if (noActionTitle == null) {
        break missingId;
      }

      id = R.id.status_layout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      // Last lookup; the order here only decides which missing view is reported first.
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the cast requires the layout's root to be a
      // LinearLayout.
      return new ActivityDriverLicenseVerificationInfoBinding((LinearLayout) rootView, actionButton, currentStatusImage, currentStatusSubtitle, currentStatusValidUntil, latestAttemptInfo, noActionLayout, noActionTitle, statusLayout, swipeRefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the numeric id back into its resource name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
