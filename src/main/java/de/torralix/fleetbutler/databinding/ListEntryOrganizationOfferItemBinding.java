/*
 * Holds direct references to the views of list_entry_organization_offer_item, which has the same
 * shape as the organization item: a ConstraintLayout root, an image and a title. The inflate
 * overloads build the layout and delegate to bind, which looks up both children and throws when
 * either is absent. The root is returned by getRoot and also kept as frame.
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

/**
 * Binds list_entry_organization_offer_item: image and name of an offered team.
 */
public final class ListEntryOrganizationOfferItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView title;

  private ListEntryOrganizationOfferItemBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout frame, @NonNull ImageView image, @NonNull TextView title) {
    this.rootView = rootView;
    this.frame = frame;
    this.image = image;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListEntryOrganizationOfferItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListEntryOrganizationOfferItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, with parent only lending layout params. With
    // attachToParent true it is added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.list_entry_organization_offer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListEntryOrganizationOfferItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself is cast, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any lookup.
      ConstraintLayout frame = (ConstraintLayout) rootView;

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ListEntryOrganizationOfferItemBinding((ConstraintLayout) rootView, frame, image, title);
    }
    // Reached only through a break. id is the last one tried, so the message names the first
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
