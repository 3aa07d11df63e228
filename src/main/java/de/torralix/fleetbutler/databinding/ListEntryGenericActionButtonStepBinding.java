/*
 * Binds a step entry with an action button, a done icon, a pending progress bar and a state
 * container inside a root ConstraintLayout. bind finds four children by id and uses the root
 * itself as frame, so frame and getRoot return the same object. Every instance goes through bind,
 * whether this class inflates the tree or the caller supplies it.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;

public final class ListEntryGenericActionButtonStepBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final ImageView done;

  /**
   * Same object as rootView, not a separate child.
   */
  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final ProgressBar pending;

  @NonNull
  public final ConstraintLayout stateLayout;

  /**
   * Private; only bind creates instances, after all lookups succeed.
   */
  private ListEntryGenericActionButtonStepBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton actionButton, @NonNull ImageView done,
      @NonNull ConstraintLayout frame, @NonNull ProgressBar pending,
      @NonNull ConstraintLayout stateLayout) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.done = done;
    this.frame = frame;
    this.pending = pending;
    this.stateLayout = stateLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached and with no parent layout params; the caller adds getRoot to a hierarchy.
   */
  @NonNull
  public static ListEntryGenericActionButtonStepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since addView is called on it after inflation.
   */
  @NonNull
  public static ListEntryGenericActionButtonStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_entry_generic_action_button_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches only below rootView; the root's own id is never matched by findChildViewById.
   */
  @NonNull
  public static ListEntryGenericActionButtonStepBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.action_button;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.done;
      ImageView done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      // The root is used as frame without a lookup, because findChildViewById cannot return the
      // root; this cast runs before pending and state_layout are checked, so a root of the wrong
      // type throws ClassCastException even if those are missing too.
      ConstraintLayout frame = (ConstraintLayout) rootView;

      id = R.id.pending;
      ProgressBar pending = ViewBindings.findChildViewById(rootView, id);
      if (pending == null) {
        break missingId;
      }

      id = R.id.state_layout;
      ConstraintLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      // All four children were found; rootView is cast again for the root field.
      return new ListEntryGenericActionButtonStepBinding((ConstraintLayout) rootView, actionButton,
          done, frame, pending, stateLayout);
    }
    // Names the first failing id in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
