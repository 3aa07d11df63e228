/*
 * Wraps activity_verification_steps: a LinearLayout root holding a failure button, subtitle,
 * teaser image, title and the RecyclerView of verification steps. inflate creates the tree
 * unattached, adds it to the parent only on request, and passes its root to bind. bind resolves
 * the five children in a fixed order. It either builds the object with all of them or throws for
 * the first id it cannot find. Nothing is cached, so every bind call searches the tree again.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

/**
 * Binds activity_verification_steps: teaser, texts and the list of steps.
 */
public final class ActivityVerificationStepsBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind requires the passed view to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button failureButton;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ImageView teaserImage;

  @NonNull
  public final TextView title;

  @NonNull
  public final RecyclerView verificationSteps;

  private ActivityVerificationStepsBinding(@NonNull LinearLayout rootView, @NonNull Button failureButton, @NonNull TextView subtitle, @NonNull ImageView teaserImage, @NonNull TextView title, @NonNull RecyclerView verificationSteps) {
    this.rootView = rootView;
    this.failureButton = failureButton;
    this.subtitle = subtitle;
    this.teaserImage = teaserImage;
    this.title = title;
    this.verificationSteps = verificationSteps;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVerificationStepsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVerificationStepsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater read layout params from it while
    // still returning the new root itself.
    View root = inflater.inflate(R.layout.activity_verification_steps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVerificationStepsBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block: each failed lookup breaks out with id set to the missing view, while full
    // success returns inside it. Example: if subtitle is absent, failure_button has already passed
    // and the message names subtitle.
    missingId: {
      id = R.id.failure_button;
      Button failureButton = ViewBindings.findChildViewById(rootView, id);
      if (failureButton == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.teaser_image;
      ImageView teaserImage = ViewBindings.findChildViewById(rootView, id);
      if (teaserImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.verification_steps;
      RecyclerView verificationSteps = ViewBindings.findChildViewById(rootView, id);
      if (verificationSteps == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if bind is given a view that is not a
      // LinearLayout.
      return new ActivityVerificationStepsBinding((LinearLayout) rootView, failureButton, subtitle, teaserImage, title, verificationSteps);
    }
    // The resource name of the failed id becomes part of the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
