/*
 * Binds the views of one action-step row: the action text, a ProgressBar, a success image and a
 * failure image. frame is the ConstraintLayout root itself. bind looks up each required child by
 * id and builds the binding only when all of them are found, while inflate only creates the row
 * and hands it to bind.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

/**
 * Binds list_entry_generic_action_step: a step title with its pending, success and failure marks.
 */
public final class ListEntryGenericActionStepBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView action;

  @NonNull
  public final ImageView failure;

  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final ProgressBar pending;

  @NonNull
  public final ImageView success;

  /**
   * frame and rootView receive the same object, so either name reaches the row's container.
   */
  private ListEntryGenericActionStepBinding(@NonNull ConstraintLayout rootView, @NonNull TextView action, @NonNull ImageView failure, @NonNull ConstraintLayout frame, @NonNull ProgressBar pending, @NonNull ImageView success) {
    this.rootView = rootView;
    this.action = action;
    this.failure = failure;
    this.frame = frame;
    this.pending = pending;
    this.success = success;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListEntryGenericActionStepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListEntryGenericActionStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_entry_generic_action_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListEntryGenericActionStepBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so when a view is missing and the block is left with
    // break, id still holds the id that failed.
    int id;
    missingId: {
      id = R.id.action;
      TextView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.failure;
      ImageView failure = ViewBindings.findChildViewById(rootView, id);
      if (failure == null) {
        break missingId;
      }

      // frame needs no lookup because it is the root, so it cannot be missing.
      ConstraintLayout frame = (ConstraintLayout) rootView;

      id = R.id.pending;
      ProgressBar pending = ViewBindings.findChildViewById(rootView, id);
      if (pending == null) {
        break missingId;
      }

      id = R.id.success;
      ImageView success = ViewBindings.findChildViewById(rootView, id);
      if (success == null) {
        break missingId;
      }

      return new ListEntryGenericActionStepBinding((ConstraintLayout) rootView, action, failure, frame, pending, success);
    }
    // Only the first missing view is reported. For example, if action and failure are found but
    // pending is absent, id holds R.id.pending and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
