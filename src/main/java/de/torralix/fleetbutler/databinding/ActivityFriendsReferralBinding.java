/*
 * Binds the views of a referral screen: an app bar with a toolbar, a gift image, two text views
 * and an invite button. inflate creates the layout and hands its root to bind. bind checks each id
 * in field order, throws on the first one missing, and otherwise returns an instance whose final
 * fields stay fixed.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;

public final class ActivityFriendsReferralBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ImageView giftImage;

  @NonNull
  public final MaterialButton invite;

  @NonNull
  public final TextView referralInfoText;

  @NonNull
  public final TextView referralText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances exist only after bind has found all six views.
   */
  private ActivityFriendsReferralBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull ImageView giftImage,
      @NonNull MaterialButton invite, @NonNull TextView referralInfoText,
      @NonNull TextView referralText, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.giftImage = giftImage;
    this.invite = invite;
    this.referralInfoText = referralInfoText;
    this.referralText = referralText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFriendsReferralBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFriendsReferralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the layout root is returned and bound. Attaching happens
    // afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_friends_referral, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFriendsReferralBinding bind(@NonNull View rootView) {
    int id;
    // Each failed check breaks here to the exception below. id keeps the id of the view that was
    // not found.
    missingId: {
      id = R.id.appbar;
      // findChildViewById looks only below rootView and returns null on no match. Example: with
      // appbar present and gift_image absent, the message names gift_image.
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.gift_image;
      ImageView giftImage = ViewBindings.findChildViewById(rootView, id);
      if (giftImage == null) {
        break missingId;
      }

      id = R.id.invite;
      MaterialButton invite = ViewBindings.findChildViewById(rootView, id);
      if (invite == null) {
        break missingId;
      }

      id = R.id.referral_info_text;
      TextView referralInfoText = ViewBindings.findChildViewById(rootView, id);
      if (referralInfoText == null) {
        break missingId;
      }

      id = R.id.referral_text;
      TextView referralText = ViewBindings.findChildViewById(rootView, id);
      if (referralText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Casting the root comes after all lookups, so the layout root must be a ConstraintLayout or
      // this throws ClassCastException.
      return new ActivityFriendsReferralBinding((ConstraintLayout) rootView, appbar, giftImage,
          invite, referralInfoText, referralText, toolbar);
    }
    // getResourceName turns the failing id into its full package:type/entry name, or throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
