/*
 * Holds typed references into activity_start_booking_state. Its ConstraintLayout root contains an
 * action button, a close image, a help notice layout, a RecyclerView of start booking states, and
 * a state block made of icon, CircularProgressBar and title. inflate creates the tree detached
 * from any parent, optionally adds it to one, then hands the root to bind. bind resolves the seven
 * children one by one and builds the object only when all are present; otherwise it throws, naming
 * the first absent id.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import de.torralix.fleetbutler.R;

/**
 * Binds activity_start_booking_state: progress, state and the list of start steps.
 */
public final class ActivityStartBookingStateBinding implements ViewBinding {
  /**
   * bind casts the given view to ConstraintLayout, so a root of another type fails with
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView close;

  @NonNull
  public final LinearLayout helpNoticeLayout;

  @NonNull
  public final RecyclerView startBookingStates;

  @NonNull
  public final ImageView stateIcon;

  /**
   * The lookup assigns the found view to this library type, so the view with id state_progress
   * must be a CircularProgressBar or the assignment throws ClassCastException.
   */
  @NonNull
  public final CircularProgressBar stateProgress;

  @NonNull
  public final TextView stateTitle;

  private ActivityStartBookingStateBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton, @NonNull ImageView close, @NonNull LinearLayout helpNoticeLayout, @NonNull RecyclerView startBookingStates, @NonNull ImageView stateIcon, @NonNull CircularProgressBar stateProgress, @NonNull TextView stateTitle) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.close = close;
    this.helpNoticeLayout = helpNoticeLayout;
    this.startBookingStates = startBookingStates;
    this.stateIcon = stateIcon;
    this.stateProgress = stateProgress;
    this.stateTitle = stateTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartBookingStateBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller places getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartBookingStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater take layout params from it
    // while still returning the new root.
    View root = inflater.inflate(R.layout.activity_start_booking_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartBookingStateBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup overwrites id before calling findChildViewById, so the throw after the block
    // always reports the lookup that just failed. The success path returns from inside the block
    // and never reaches the throw.
    missingId: {
      id = R.id.action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.help_notice_layout;
      LinearLayout helpNoticeLayout = ViewBindings.findChildViewById(rootView, id);
      if (helpNoticeLayout == null) {
        break missingId;
      }

      id = R.id.start_booking_states;
      RecyclerView startBookingStates = ViewBindings.findChildViewById(rootView, id);
      if (startBookingStates == null) {
        break missingId;
      }

      id = R.id.state_icon;
      ImageView stateIcon = ViewBindings.findChildViewById(rootView, id);
      if (stateIcon == null) {
        break missingId;
      }

      id = R.id.state_progress;
      CircularProgressBar stateProgress = ViewBindings.findChildViewById(rootView, id);
      if (stateProgress == null) {
        break missingId;
      }

      id = R.id.state_title;
      TextView stateTitle = ViewBindings.findChildViewById(rootView, id);
      if (stateTitle == null) {
        break missingId;
      }

      // All seven views are known non-null here, which is what lets every field be annotated
      // NonNull.
      return new ActivityStartBookingStateBinding((ConstraintLayout) rootView, actionButton, close, helpNoticeLayout, startBookingStates, stateIcon, stateProgress, stateTitle);
    }
    // Only reached through a break, with id naming the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
