/*
 * Binds a step entry that shows an action label, state info text, and completed, pending and
 * disclosure icons inside a state container. bind looks up six children by id in a fixed order,
 * takes the root itself as frame, and throws naming the first missing id. Both inflate methods
 * delegate to bind, so every instance has all seven public view fields set.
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

public final class ListEntryGenericActionStateStepBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView action;

  @NonNull
  public final ImageView completed;

  @NonNull
  public final ImageView disclosureIcon;

  /**
   * Same object as rootView; assigned from the root in bind, not looked up.
   */
  @NonNull
  public final ConstraintLayout frame;

  /**
   * An ImageView here, while the action button step binds pending as a ProgressBar; code handling
   * both entries cannot share one type for it.
   */
  @NonNull
  public final ImageView pending;

  @NonNull
  public final TextView stateInfo;

  @NonNull
  public final ConstraintLayout stateLayout;

  /**
   * Private; bind is the only caller and passes only views that were found.
   */
  private ListEntryGenericActionStateStepBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView action, @NonNull ImageView completed,
      @NonNull ImageView disclosureIcon, @NonNull ConstraintLayout frame,
      @NonNull ImageView pending, @NonNull TextView stateInfo,
      @NonNull ConstraintLayout stateLayout) {
    this.rootView = rootView;
    this.action = action;
    this.completed = completed;
    this.disclosureIcon = disclosureIcon;
    this.frame = frame;
    this.pending = pending;
    this.stateInfo = stateInfo;
    this.stateLayout = stateLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach the result.
   */
  @NonNull
  public static ListEntryGenericActionStateStepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params during inflation; attachToParent true needs it non-null
   * because addView is called on it.
   */
  @NonNull
  public static ListEntryGenericActionStateStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_entry_generic_action_state_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are searched below rootView only; the root must be a ConstraintLayout for both casts.
   */
  @NonNull
  public static ListEntryGenericActionStateStepBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    // Lookups run action, completed, disclosure_icon, pending, state_info, state_layout; with
    // completed and state_info both missing, only completed is reported.
    missingId: {
      id = R.id.action;
      TextView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.completed;
      ImageView completed = ViewBindings.findChildViewById(rootView, id);
      if (completed == null) {
        break missingId;
      }

      id = R.id.disclosure_icon;
      ImageView disclosureIcon = ViewBindings.findChildViewById(rootView, id);
      if (disclosureIcon == null) {
        break missingId;
      }

      // Taken from the root because findChildViewById skips it; a wrong root type throws
      // ClassCastException here, before pending, state_info and state_layout are checked.
      ConstraintLayout frame = (ConstraintLayout) rootView;

      id = R.id.pending;
      ImageView pending = ViewBindings.findChildViewById(rootView, id);
      if (pending == null) {
        break missingId;
      }

      id = R.id.state_info;
      TextView stateInfo = ViewBindings.findChildViewById(rootView, id);
      if (stateInfo == null) {
        break missingId;
      }

      id = R.id.state_layout;
      ConstraintLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded.
      return new ListEntryGenericActionStateStepBinding((ConstraintLayout) rootView, action,
          completed, disclosureIcon, frame, pending, stateInfo, stateLayout);
    }
    // Turns the failing numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
