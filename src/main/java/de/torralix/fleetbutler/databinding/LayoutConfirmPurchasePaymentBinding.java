/*
 * Gives typed access to the views of the confirm-purchase payment layout: the selected-coupon
 * area, the pay-in source card, the private customer reference input, a progress bar and the
 * coupon select and remove buttons. Both inflate overloads inflate that layout and pass its root
 * to bind. bind looks up each required child by id and throws on the first one it cannot find. All
 * fields are final and set once by the private constructor, so a binding can only come from a
 * successful bind and its view references never change afterwards.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.torralix.fleetbutler.R;

/**
 * Implements ViewBinding, so callers reach the root through getRoot. bind casts whatever view it
 * receives to LinearLayout, so the layout's root must be one.
 */
public final class LayoutConfirmPurchasePaymentBinding implements ViewBinding {
  /**
   * The exact view that bind received. getRoot returns it, and it is also the same object as
   * priceLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView couponNotes;

  @NonNull
  public final TextView couponTitle;

  @NonNull
  public final TextView couponValue;

  @NonNull
  public final ConstraintLayout layoutSelectedCoupon;

  @NonNull
  public final ImageView morePayinSources;

  @NonNull
  public final CardView payinSourceFrame;

  @NonNull
  public final ImageView payinSourceIcon;

  @NonNull
  public final ConstraintLayout payinSourceLayout;

  @NonNull
  public final TextView payinSourceOwner;

  @NonNull
  public final TextView payinSourceRemark;

  @NonNull
  public final TextView payinSourceTitle;

  @NonNull
  public final LinearLayout paymentRelatedLayout;

  /**
   * Not found by id: bind assigns the root view itself here, so priceLayout and getRoot() both
   * refer to one LinearLayout.
   */
  @NonNull
  public final LinearLayout priceLayout;

  @NonNull
  public final TextInputEditText privateCustomerReference;

  @NonNull
  public final CardView privateCustomerReferenceFrame;

  @NonNull
  public final TextInputLayout privateCustomerReferenceLayout;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageButton removeCoupon;

  @NonNull
  public final Button selectCoupon;

  /**
   * Private, so an instance exists only after every lookup in bind has succeeded. Each argument is
   * stored in the field of the same name.
   */
  private LayoutConfirmPurchasePaymentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView couponNotes, @NonNull TextView couponTitle, @NonNull TextView couponValue,
      @NonNull ConstraintLayout layoutSelectedCoupon, @NonNull ImageView morePayinSources,
      @NonNull CardView payinSourceFrame, @NonNull ImageView payinSourceIcon,
      @NonNull ConstraintLayout payinSourceLayout, @NonNull TextView payinSourceOwner,
      @NonNull TextView payinSourceRemark, @NonNull TextView payinSourceTitle,
      @NonNull LinearLayout paymentRelatedLayout, @NonNull LinearLayout priceLayout,
      @NonNull TextInputEditText privateCustomerReference, @NonNull CardView privateCustomerReferenceFrame,
      @NonNull TextInputLayout privateCustomerReferenceLayout, @NonNull ProgressBar progress,
      @NonNull ImageButton removeCoupon, @NonNull Button selectCoupon) {
    this.rootView = rootView;
    this.couponNotes = couponNotes;
    this.couponTitle = couponTitle;
    this.couponValue = couponValue;
    this.layoutSelectedCoupon = layoutSelectedCoupon;
    this.morePayinSources = morePayinSources;
    this.payinSourceFrame = payinSourceFrame;
    this.payinSourceIcon = payinSourceIcon;
    this.payinSourceLayout = payinSourceLayout;
    this.payinSourceOwner = payinSourceOwner;
    this.payinSourceRemark = payinSourceRemark;
    this.payinSourceTitle = payinSourceTitle;
    this.paymentRelatedLayout = paymentRelatedLayout;
    this.priceLayout = priceLayout;
    this.privateCustomerReference = privateCustomerReference;
    this.privateCustomerReferenceFrame = privateCustomerReferenceFrame;
    this.privateCustomerReferenceLayout = privateCustomerReferenceLayout;
    this.progress = progress;
    this.removeCoupon = removeCoupon;
    this.selectCoupon = selectCoupon;
  }

  /**
   * Returns the view that bind was given, narrowed to LinearLayout. This is what a caller attaches
   * or sets as content.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static LayoutConfirmPurchasePaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, or parent.addView throws a
   * NullPointerException.
   */
  @NonNull
  public static LayoutConfirmPurchasePaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater never attaches the view itself. A non-null parent still
    // supplies layout params for the root. Attaching is then done explicitly below, before
    // binding.
    View root = inflater.inflate(R.layout.layout_confirm_purchase_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is absent. It never returns
   * null.
   */
  @NonNull
  public static LayoutConfirmPurchasePaymentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    // id is assigned before each lookup so that, on break, it still holds the failing id. For
    // example, if coupon_title is absent, id stays R.id.coupon_title, every later lookup is
    // skipped, and the error names coupon_title.
    missingId: {
      id = R.id.coupon_notes;
      // findChildViewById searches only the descendants of rootView, not rootView itself.
      TextView couponNotes = ViewBindings.findChildViewById(rootView, id);
      if (couponNotes == null) {
        break missingId;
      }

      id = R.id.coupon_title;
      TextView couponTitle = ViewBindings.findChildViewById(rootView, id);
      if (couponTitle == null) {
        break missingId;
      }

      id = R.id.coupon_value;
      TextView couponValue = ViewBindings.findChildViewById(rootView, id);
      if (couponValue == null) {
        break missingId;
      }

      id = R.id.layout_selected_coupon;
      ConstraintLayout layoutSelectedCoupon = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelectedCoupon == null) {
        break missingId;
      }

      id = R.id.more_payin_sources;
      ImageView morePayinSources = ViewBindings.findChildViewById(rootView, id);
      if (morePayinSources == null) {
        break missingId;
      }

      id = R.id.payin_source_frame;
      CardView payinSourceFrame = ViewBindings.findChildViewById(rootView, id);
      if (payinSourceFrame == null) {
        break missingId;
      }

      id = R.id.payin_source_icon;
      ImageView payinSourceIcon = ViewBindings.findChildViewById(rootView, id);
      if (payinSourceIcon == null) {
        break missingId;
      }

      id = R.id.payin_source_layout;
      ConstraintLayout payinSourceLayout = ViewBindings.findChildViewById(rootView, id);
      if (payinSourceLayout == null) {
        break missingId;
      }

      id = R.id.payin_source_owner;
      TextView payinSourceOwner = ViewBindings.findChildViewById(rootView, id);
      if (payinSourceOwner == null) {
        break missingId;
      }

      id = R.id.payin_source_remark;
      TextView payinSourceRemark = ViewBindings.findChildViewById(rootView, id);
      if (payinSourceRemark == null) {
        break missingId;
      }

      id = R.id.payin_source_title;
      TextView payinSourceTitle = ViewBindings.findChildViewById(rootView, id);
      if (payinSourceTitle == null) {
        break missingId;
      }

      id = R.id.payment_related_layout;
      LinearLayout paymentRelatedLayout = ViewBindings.findChildViewById(rootView, id);
      if (paymentRelatedLayout == null) {
        break missingId;
      }

      // The root is taken by cast because the lookup helper never matches the root itself. If the
      // root is not a LinearLayout, this throws ClassCastException here, before the remaining ids
      // are checked.
      LinearLayout priceLayout = (LinearLayout) rootView;

      id = R.id.private_customer_reference;
      TextInputEditText privateCustomerReference = ViewBindings.findChildViewById(rootView, id);
      if (privateCustomerReference == null) {
        break missingId;
      }

      id = R.id.private_customer_reference_frame;
      CardView privateCustomerReferenceFrame = ViewBindings.findChildViewById(rootView, id);
      if (privateCustomerReferenceFrame == null) {
        break missingId;
      }

      id = R.id.private_customer_reference_layout;
      TextInputLayout privateCustomerReferenceLayout = ViewBindings.findChildViewById(rootView, id);
      if (privateCustomerReferenceLayout == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.remove_coupon;
      ImageButton removeCoupon = ViewBindings.findChildViewById(rootView, id);
      if (removeCoupon == null) {
        break missingId;
      }

      id = R.id.select_coupon;
      Button selectCoupon = ViewBindings.findChildViewById(rootView, id);
      if (selectCoupon == null) {
        break missingId;
      }

      // Reached only when all 18 lookups found their views. The root is cast again for the
      // rootView field, so priceLayout and rootView are identical.
      return new LayoutConfirmPurchasePaymentBinding((LinearLayout) rootView, couponNotes,
          couponTitle, couponValue, layoutSelectedCoupon, morePayinSources, payinSourceFrame,
          payinSourceIcon, payinSourceLayout, payinSourceOwner, payinSourceRemark, payinSourceTitle,
          paymentRelatedLayout, priceLayout, privateCustomerReference,
          privateCustomerReferenceFrame, privateCustomerReferenceLayout, progress, removeCoupon,
          selectCoupon);
    }
    // Reached only through a break. The numeric id is turned into its resource name, a string of
    // the form package:id/entry, so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported, even if several views are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
