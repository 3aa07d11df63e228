/*
 * Holds typed references to the views of the family sharing screen, so callers reach them without
 * their own findViewById calls. Both inflate overloads funnel into bind, and bind can also take a
 * root that was inflated elsewhere. bind looks up each required child by id, stops at the first
 * one that is absent, and only then calls the private constructor. The members list is an included
 * layout, so bind wraps it in its own LayoutRecyclerViewAndEmptyStateBinding instead of exposing a
 * bare View. Every field is final, and getRoot hands back the same view that bind received.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.torralix.fleetbutler.R;

public final class ActivityFamilySharingBinding implements ViewBinding {
  /**
   * The layout's top-level view is kept private and exposed only through getRoot. bind casts it to
   * ConstraintLayout, so the layout's root element has to be that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actionsLayout;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final View bottomActionSeparator;

  @NonNull
  public final TextView familyMembersInviteInfoText;

  @NonNull
  public final TextView familyMembersTitle;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout hintFamilyBenefits;

  @NonNull
  public final TextView hintFamilyBenefitsText;

  @NonNull
  public final LinearLayout hints;

  @NonNull
  public final FloatingActionButton inviteMember;

  @NonNull
  public final Button mainAction;

  /**
   * Typed as the nested binding rather than a View. bind resolves the included layout and binds it
   * too, so callers reach the include's children through this object.
   */
  @NonNull
  public final LayoutRecyclerViewAndEmptyStateBinding membersListLayout;

  @NonNull
  public final ScrollView startLayout;

  @NonNull
  public final TextView startSubtitle;

  @NonNull
  public final TextView startTitle;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final ImageView teaserImage;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so an instance can only come from bind after every lookup has returned non-null. The
   * parameters follow the field order used at that single call site.
   */
  private ActivityFamilySharingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionsLayout, @NonNull AppBarLayout appbar,
      @NonNull View bottomActionSeparator, @NonNull TextView familyMembersInviteInfoText,
      @NonNull TextView familyMembersTitle, @NonNull LinearLayout headerLayout,
      @NonNull LinearLayout hintFamilyBenefits, @NonNull TextView hintFamilyBenefitsText,
      @NonNull LinearLayout hints, @NonNull FloatingActionButton inviteMember,
      @NonNull Button mainAction, @NonNull LayoutRecyclerViewAndEmptyStateBinding membersListLayout,
      @NonNull ScrollView startLayout, @NonNull TextView startSubtitle,
      @NonNull TextView startTitle, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull ImageView teaserImage, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.actionsLayout = actionsLayout;
    this.appbar = appbar;
    this.bottomActionSeparator = bottomActionSeparator;
    this.familyMembersInviteInfoText = familyMembersInviteInfoText;
    this.familyMembersTitle = familyMembersTitle;
    this.headerLayout = headerLayout;
    this.hintFamilyBenefits = hintFamilyBenefits;
    this.hintFamilyBenefitsText = hintFamilyBenefitsText;
    this.hints = hints;
    this.inviteMember = inviteMember;
    this.mainAction = mainAction;
    this.membersListLayout = membersListLayout;
    this.startLayout = startLayout;
    this.startSubtitle = startSubtitle;
    this.startTitle = startTitle;
    this.swipeRefresh = swipeRefresh;
    this.teaserImage = teaserImage;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFamilySharingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflater has no container to resolve the root's layout_
    // attributes against until the caller adds the root somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFamilySharingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand afterwards, so the returned
    // root is the layout's own view rather than the parent. Passing parent still lets the inflater
    // build layout params suited to it.
    View root = inflater.inflate(R.layout.activity_family_sharing, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws before any binding
    // happens.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFamilySharingBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block used as a forward jump: any break skips the return and lands on the exception
    // code below. Reaching the constructor call therefore means all lookups succeeded, and id
    // still holds the id of the view that failed.
    missingId: {
      id = R.id.actions_layout;
      // findChildViewById searches the children of rootView, not rootView itself, and yields null
      // when nothing matches. The checks run in field order, so only the first absent view is
      // reported. For example, if actions_layout exists but appbar does not, id is R.id.appbar at
      // the break and the message names appbar.
      ConstraintLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.bottom_action_separator;
      View bottomActionSeparator = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionSeparator == null) {
        break missingId;
      }

      id = R.id.family_members_invite_info_text;
      TextView familyMembersInviteInfoText = ViewBindings.findChildViewById(rootView, id);
      if (familyMembersInviteInfoText == null) {
        break missingId;
      }

      id = R.id.family_members_title;
      TextView familyMembersTitle = ViewBindings.findChildViewById(rootView, id);
      if (familyMembersTitle == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.hint_family_benefits;
      LinearLayout hintFamilyBenefits = ViewBindings.findChildViewById(rootView, id);
      if (hintFamilyBenefits == null) {
        break missingId;
      }

      id = R.id.hint_family_benefits_text;
      TextView hintFamilyBenefitsText = ViewBindings.findChildViewById(rootView, id);
      if (hintFamilyBenefitsText == null) {
        break missingId;
      }

      id = R.id.hints;
      LinearLayout hints = ViewBindings.findChildViewById(rootView, id);
      if (hints == null) {
        break missingId;
      }

      id = R.id.invite_member;
      FloatingActionButton inviteMember = ViewBindings.findChildViewById(rootView, id);
      if (inviteMember == null) {
        break missingId;
      }

      id = R.id.main_action;
      Button mainAction = ViewBindings.findChildViewById(rootView, id);
      if (mainAction == null) {
        break missingId;
      }

      id = R.id.members_list_layout;
      View membersListLayout = ViewBindings.findChildViewById(rootView, id);
      if (membersListLayout == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so any exception it throws propagates
      // from here and the views below are never looked up.
      LayoutRecyclerViewAndEmptyStateBinding binding_membersListLayout = LayoutRecyclerViewAndEmptyStateBinding.bind(membersListLayout);

      id = R.id.start_layout;
      ScrollView startLayout = ViewBindings.findChildViewById(rootView, id);
      if (startLayout == null) {
        break missingId;
      }

      id = R.id.start_subtitle;
      TextView startSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (startSubtitle == null) {
        break missingId;
      }

      id = R.id.start_title;
      TextView startTitle = ViewBindings.findChildViewById(rootView, id);
      if (startTitle == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.teaser_image;
      ImageView teaserImage = ViewBindings.findChildViewById(rootView, id);
      if (teaserImage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast runs only after every lookup has passed; a layout whose root is another type
      // fails here with ClassCastException.
      return new ActivityFamilySharingBinding((ConstraintLayout) rootView, actionsLayout, appbar,
          bottomActionSeparator, familyMembersInviteInfoText, familyMembersTitle, headerLayout,
          hintFamilyBenefits, hintFamilyBenefitsText, hints, inviteMember, mainAction,
          binding_membersListLayout, startLayout, startSubtitle, startTitle, swipeRefresh,
          teaserImage, toolbar);
    }
    // getResourceName returns the full package:type/entry name for the id. For an id unknown to
    // the resources it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
