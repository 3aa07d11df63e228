/*
 * Binds the fragment_user_authentication_wall layout to five typed fields. inflate builds the tree
 * and passes it to bind, which looks up the five ids in order and either constructs the object or
 * throws with the first missing id's name.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;

public final class FragmentUserAuthenticationWallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final TextView mainTitle;

  @NonNull
  public final TextView noAccountYetText;

  /**
   * Declared as TextView rather than MaterialButton like loginButton, so any TextView subclass
   * carrying register_button satisfies the lookup.
   */
  @NonNull
  public final TextView registerButton;

  /**
   * Only bind calls this, after ruling out every null.
   */
  private FragmentUserAuthenticationWallBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionText, @NonNull MaterialButton loginButton,
      @NonNull TextView mainTitle, @NonNull TextView noAccountYetText,
      @NonNull TextView registerButton) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.loginButton = loginButton;
    this.mainTitle = mainTitle;
    this.noAccountYetText = noAccountYetText;
    this.registerButton = registerButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserAuthenticationWallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserAuthenticationWallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand below, so the parent only contributes layout params;
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_user_authentication_wall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout containing these ids below its top element; the cast
   * happens only after all five lookups succeed.
   */
  @NonNull
  public static FragmentUserAuthenticationWallBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      // With main_title and register_button both missing, the block exits at main_title, the
      // earlier of the two, and only that name reaches the message.
      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.login_button;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.main_title;
      TextView mainTitle = ViewBindings.findChildViewById(rootView, id);
      if (mainTitle == null) {
        break missingId;
      }

      id = R.id.no_account_yet_text;
      TextView noAccountYetText = ViewBindings.findChildViewById(rootView, id);
      if (noAccountYetText == null) {
        break missingId;
      }

      id = R.id.register_button;
      TextView registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      return new FragmentUserAuthenticationWallBinding((ConstraintLayout) rootView, descriptionText,
          loginButton, mainTitle, noAccountYetText, registerButton);
    }
    // The id left by the failing step becomes its package:id/name form, for example ending in
    // id/login_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
