/*
 * Holds typed references to the views of the team selection layout, so callers need no repeated id
 * lookups or casts. Both inflate methods build the tree from R.layout.layout_team_selection and
 * hand it to bind, which is the only caller of the private constructor. bind checks fourteen
 * required children in a fixed order and wraps the teams_list child in its own nested binding. It
 * then returns a fully populated object, or throws naming the first id it could not find. Every
 * field is final and points into the same tree that getRoot returns.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

public final class LayoutTeamSelectionBinding implements ViewBinding {
  /**
   * Root of the layout, kept private so it is read only through getRoot, which the ViewBinding
   * interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addTeam;

  @NonNull
  public final ConstraintLayout addTeamLayout;

  @NonNull
  public final TextView addTeamTitle;

  @NonNull
  public final ConstraintLayout bottomAction;

  @NonNull
  public final TextView header;

  @NonNull
  public final TextView headerInfoText;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView organizationsIcon;

  @NonNull
  public final TextView organizationsInfo;

  @NonNull
  public final ConstraintLayout organizationsLayout;

  @NonNull
  public final ProgressBar organizationsProgress;

  @NonNull
  public final TextView organizationsTitle;

  @NonNull
  public final View separator;

  /**
   * Binding for the sub-layout found at teams_list, so callers reach its inner views through this
   * object rather than through a bare View.
   */
  @NonNull
  public final LayoutRecyclerViewAndEmptyStateBinding teamsList;

  /**
   * Private so that instances come only from bind, after every view has been found; that is why
   * all fields can be declared non-null.
   */
  private LayoutTeamSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addTeam, @NonNull ConstraintLayout addTeamLayout,
      @NonNull TextView addTeamTitle, @NonNull ConstraintLayout bottomAction,
      @NonNull TextView header, @NonNull TextView headerInfoText,
      @NonNull LinearLayout headerLayout, @NonNull ImageView organizationsIcon,
      @NonNull TextView organizationsInfo, @NonNull ConstraintLayout organizationsLayout,
      @NonNull ProgressBar organizationsProgress, @NonNull TextView organizationsTitle,
      @NonNull View separator, @NonNull LayoutRecyclerViewAndEmptyStateBinding teamsList) {
    this.rootView = rootView;
    this.addTeam = addTeam;
    this.addTeamLayout = addTeamLayout;
    this.addTeamTitle = addTeamTitle;
    this.bottomAction = bottomAction;
    this.header = header;
    this.headerInfoText = headerInfoText;
    this.headerLayout = headerLayout;
    this.organizationsIcon = organizationsIcon;
    this.organizationsInfo = organizationsInfo;
    this.organizationsLayout = organizationsLayout;
    this.organizationsProgress = organizationsProgress;
    this.organizationsTitle = organizationsTitle;
    this.separator = separator;
    this.teamsList = teamsList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is neither attached nor given layout params from a
   * container; the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static LayoutTeamSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout params during inflation even when attachToParent is false; when
   * attachToParent is true the parent must be non-null, since addView is called on it.
   */
  @NonNull
  public static LayoutTeamSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the tree is complete before addView and attaching is a
    // separate step.
    View root = inflater.inflate(R.layout.layout_team_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end in bind, so a layout lacking any required id fails right after
    // inflation.
    return bind(root);
  }

  /**
   * Searches only below rootView, because ViewBindings.findChildViewById skips the root itself;
   * the root must be a ConstraintLayout, or the final cast throws ClassCastException.
   */
  @NonNull
  public static LayoutTeamSelectionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    // id is reassigned before every lookup, so on break it holds exactly the id that failed; if
    // add_team and header were both absent, only add_team is reported because it is checked first.
    missingId: {
      id = R.id.add_team;
      ImageView addTeam = ViewBindings.findChildViewById(rootView, id);
      if (addTeam == null) {
        break missingId;
      }

      id = R.id.add_team_layout;
      ConstraintLayout addTeamLayout = ViewBindings.findChildViewById(rootView, id);
      if (addTeamLayout == null) {
        break missingId;
      }

      id = R.id.add_team_title;
      TextView addTeamTitle = ViewBindings.findChildViewById(rootView, id);
      if (addTeamTitle == null) {
        break missingId;
      }

      id = R.id.bottom_action;
      ConstraintLayout bottomAction = ViewBindings.findChildViewById(rootView, id);
      if (bottomAction == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header_info_text;
      TextView headerInfoText = ViewBindings.findChildViewById(rootView, id);
      if (headerInfoText == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.organizations_icon;
      ImageView organizationsIcon = ViewBindings.findChildViewById(rootView, id);
      if (organizationsIcon == null) {
        break missingId;
      }

      id = R.id.organizations_info;
      TextView organizationsInfo = ViewBindings.findChildViewById(rootView, id);
      if (organizationsInfo == null) {
        break missingId;
      }

      id = R.id.organizations_layout;
      ConstraintLayout organizationsLayout = ViewBindings.findChildViewById(rootView, id);
      if (organizationsLayout == null) {
        break missingId;
      }

      id = R.id.organizations_progress;
      ProgressBar organizationsProgress = ViewBindings.findChildViewById(rootView, id);
      if (organizationsProgress == null) {
        break missingId;
      }

      id = R.id.organizations_title;
      TextView organizationsTitle = ViewBindings.findChildViewById(rootView, id);
      if (organizationsTitle == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.teams_list;
      View teamsList = ViewBindings.findChildViewById(rootView, id);
      if (teamsList == null) {
        break missingId;
      }
      // The included view goes through its own bind method, which checks that sub-layout's
      // children in turn.
      LayoutRecyclerViewAndEmptyStateBinding binding_teamsList = LayoutRecyclerViewAndEmptyStateBinding.bind(teamsList);

      // Reached only when all fourteen lookups succeeded; the root cast comes after them, so a
      // missing child is reported before a wrong root type.
      return new LayoutTeamSelectionBinding((ConstraintLayout) rootView, addTeam, addTeamLayout,
          addTeamTitle, bottomAction, header, headerInfoText, headerLayout, organizationsIcon,
          organizationsInfo, organizationsLayout, organizationsProgress, organizationsTitle,
          separator, binding_teamsList);
    }
    // getResourceName turns the numeric id into a package:type/entry string, so the message names
    // the view readably, for example ending in id/separator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
