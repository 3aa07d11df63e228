/*
 * Gives typed access to the views of a details screen that has a scrollable body, an editable
 * description field, cards for a reason, a locations list and an image with a placeholder, a
 * penalties text, a close button and a done button. The inflate overloads create the layout and
 * pass its root to bind; bind can also be called directly with a root that already exists. bind
 * resolves each child by id in field order, throws on the first missing one, and otherwise builds
 * an instance whose final fields never change afterwards. No listeners or state are attached here,
 * so wiring up the buttons and reading the input is left to the caller.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.ui.SquaredImageView;

public final class ActivityForceEndDetailsBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts it to ConstraintLayout, so the layout must use that as its
   * root element.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton close;

  @NonNull
  public final ScrollView contentScrollView;

  @NonNull
  public final TextView description;

  @NonNull
  public final MaterialButton doneButton;

  /**
   * The only editable view in this binding. The binding keeps no copy of its text, so callers read
   * the current input from the view itself.
   */
  @NonNull
  public final EditText forceReturnDescription;

  @NonNull
  public final CardView forceReturnDescriptionFrame;

  @NonNull
  public final CardView forceReturnImage;

  @NonNull
  public final TextView forceReturnImageText;

  @NonNull
  public final CardView forceReturnLocationsList;

  @NonNull
  public final ImageView forceReturnLocationsListIcon;

  @NonNull
  public final TextView forceReturnLocationsListText;

  @NonNull
  public final CardView forceReturnReason;

  @NonNull
  public final ImageView forceReturnReasonIcon;

  @NonNull
  public final TextView forceReturnReasonText;

  @NonNull
  public final RelativeLayout imagePlaceHolder;

  @NonNull
  public final TextView penaltiesText;

  /**
   * Declared as the app's own SquaredImageView type, so the element with this id must be that
   * class or a subclass. Otherwise the assignment in bind fails with ClassCastException rather
   * than reporting a missing view.
   */
  @NonNull
  public final SquaredImageView problemImage;

  @NonNull
  public final TextView title;

  /**
   * Only bind calls this, and only after each view has been found, so every field is non-null for
   * the life of the instance.
   */
  private ActivityForceEndDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton close, @NonNull ScrollView contentScrollView,
      @NonNull TextView description, @NonNull MaterialButton doneButton,
      @NonNull EditText forceReturnDescription,
      @NonNull CardView forceReturnDescriptionFrame, @NonNull CardView forceReturnImage,
      @NonNull TextView forceReturnImageText, @NonNull CardView forceReturnLocationsList,
      @NonNull ImageView forceReturnLocationsListIcon,
      @NonNull TextView forceReturnLocationsListText, @NonNull CardView forceReturnReason,
      @NonNull ImageView forceReturnReasonIcon, @NonNull TextView forceReturnReasonText,
      @NonNull RelativeLayout imagePlaceHolder, @NonNull TextView penaltiesText,
      @NonNull SquaredImageView problemImage, @NonNull TextView title) {
    this.rootView = rootView;
    this.close = close;
    this.contentScrollView = contentScrollView;
    this.description = description;
    this.doneButton = doneButton;
    this.forceReturnDescription = forceReturnDescription;
    this.forceReturnDescriptionFrame = forceReturnDescriptionFrame;
    this.forceReturnImage = forceReturnImage;
    this.forceReturnImageText = forceReturnImageText;
    this.forceReturnLocationsList = forceReturnLocationsList;
    this.forceReturnLocationsListIcon = forceReturnLocationsListIcon;
    this.forceReturnLocationsListText = forceReturnLocationsListText;
    this.forceReturnReason = forceReturnReason;
    this.forceReturnReasonIcon = forceReturnReasonIcon;
    this.forceReturnReasonText = forceReturnReasonText;
    this.imagePlaceHolder = imagePlaceHolder;
    this.penaltiesText = penaltiesText;
    this.problemImage = problemImage;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForceEndDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used to build layout params even when attachToParent is false. With false, the
   * caller gets an unattached root and decides when to add it.
   */
  @NonNull
  public static ActivityForceEndDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so that inflate returns the layout root, which bind needs,
    // instead of the parent.
    View root = inflater.inflate(R.layout.activity_force_end_details, parent, false);
    // Requires a non-null parent when true, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForceEndDetailsBinding bind(@NonNull View rootView) {
    int id;
    // A break from inside this block skips the constructor call and falls through to the error
    // path. Because id is reassigned before each lookup, it always names the view whose check
    // failed.
    missingId: {
      id = R.id.close;
      // findChildViewById returns null when no child of rootView carries this id, including when
      // rootView has no children. That null is what triggers the break. Example: if close is
      // present but content_scroll_view is not, id holds R.id.content_scroll_view and the message
      // names it.
      ImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.content_scroll_view;
      ScrollView contentScrollView = ViewBindings.findChildViewById(rootView, id);
      if (contentScrollView == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.done_button;
      MaterialButton doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.force_return_description;
      EditText forceReturnDescription = ViewBindings.findChildViewById(rootView, id);
      if (forceReturnDescription == null) {
        break missingId;
      }

      id = R.id.force_return_description_frame;
      CardView forceReturnDescriptionFrame = ViewBindings.findChildViewById(rootView, id);
      if (forceReturnDescriptionFrame == null) {
        break missingId;
      }

      id = R.id.force_return_image;
      CardView forceReturnImage = ViewBindings.findChildViewById(rootView, id);
      if (forceReturnImage == null) {
        break missingId;
      }

      id = R.id.force_return_image_text;
      TextView forceReturnImageText = ViewBindings.findChildViewById(rootView, id);
      if (forceReturnImageText == null) {
        break missingId;
      }

      id = R.id.force_return_locations_list;
      CardView forceReturnLocationsList = ViewBindings.findChildViewById(rootView, id);
      if (forceReturnLocationsList == null) {
        break missingId;
      }

      id = R.id.force_return_locations_list_icon;
      ImageView forceReturnLocationsListIcon = ViewBindings.findChildViewById(rootView, id);
      if (forceReturnLocationsListIcon == null) {
        break missingId;
      }

      id = R.id.force_return_locations_list_text;
      TextView forceReturnLocationsListText = ViewBindings.findChildViewById(rootView, id);
      if (forceReturnLocationsListText == null) {
        break missingId;
      }

      id = R.id.force_return_reason;
      CardView forceReturnReason = ViewBindings.findChildViewById(rootView, id);
      if (forceReturnReason == null) {
        break missingId;
      }

      id = R.id.force_return_reason_icon;
      ImageView forceReturnReasonIcon = ViewBindings.findChildViewById(rootView, id);
      if (forceReturnReasonIcon == null) {
        break missingId;
      }

      id = R.id.force_return_reason_text;
      TextView forceReturnReasonText = ViewBindings.findChildViewById(rootView, id);
      if (forceReturnReasonText == null) {
        break missingId;
      }

      id = R.id.image_place_holder;
      RelativeLayout imagePlaceHolder = ViewBindings.findChildViewById(rootView, id);
      if (imagePlaceHolder == null) {
        break missingId;
      }

      id = R.id.penalties_text;
      TextView penaltiesText = ViewBindings.findChildViewById(rootView, id);
      if (penaltiesText == null) {
        break missingId;
      }

      id = R.id.problem_image;
      // The result is assigned to a SquaredImageView variable, so a view of another class with
      // this id throws ClassCastException here instead of breaking out.
      SquaredImageView problemImage = ViewBindings.findChildViewById(rootView, id);
      if (problemImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast comes last, after all child checks, so a missing child is reported before a
      // wrong root type would be.
      return new ActivityForceEndDetailsBinding((ConstraintLayout) rootView, close, contentScrollView,
          description, doneButton, forceReturnDescription, forceReturnDescriptionFrame,
          forceReturnImage, forceReturnImageText, forceReturnLocationsList,
          forceReturnLocationsListIcon, forceReturnLocationsListText, forceReturnReason,
          forceReturnReasonIcon, forceReturnReasonText, imagePlaceHolder, penaltiesText, problemImage,
          title);
    }
    // Resolves the numeric id to its full resource name for the message. An id that is not in the
    // resources makes getResourceName throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views surface as NullPointerException carrying that name, not as a checked
    // exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
