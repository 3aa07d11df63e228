/*
 * Binds the views of an instructions screen: a toolbar with a close button, a header image inside
 * its own frame, a title, introduction and instructions text, a separator, content frames and a
 * confirm button. The inflate overloads create the layout and then call bind; bind also accepts a
 * root inflated elsewhere. bind resolves each child by id in field order and throws on the first
 * one missing. Only when every view is found does it build an instance whose final fields never
 * change.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

public final class ActivityGenericInstructionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button alright;

  @NonNull
  public final ImageButton close;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final ImageView header;

  /**
   * A ConstraintLayout nested inside the root, distinct from rootView even though the two share a
   * type.
   */
  @NonNull
  public final ConstraintLayout headerFrame;

  @NonNull
  public final TextView instructions;

  @NonNull
  public final TextView introduction;

  /**
   * Typed as plain View, so any view class with this id satisfies the lookup and no cast can fail
   * for it.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  private ActivityGenericInstructionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button alright, @NonNull ImageButton close, @NonNull FrameLayout content,
      @NonNull FrameLayout frame, @NonNull ImageView header,
      @NonNull ConstraintLayout headerFrame, @NonNull TextView instructions,
      @NonNull TextView introduction, @NonNull View separator, @NonNull TextView title,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.alright = alright;
    this.close = close;
    this.content = content;
    this.frame = frame;
    this.header = header;
    this.headerFrame = headerFrame;
    this.instructions = instructions;
    this.introduction = introduction;
    this.separator = separator;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGenericInstructionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root's own layout_ attributes have no
    // container to be resolved against yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGenericInstructionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root itself, which bind needs.
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_generic_instructions, parent, false);
    // A true flag requires a non-null parent, or addView throws before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGenericInstructionsBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this block, skipping the constructor call and reaching the
    // exception code. id is left holding the id that failed.
    missingId: {
      id = R.id.alright;
      // findChildViewById returns null when no child of rootView has the id. Checks run in field
      // order, so if alright and close both exist but content does not, the message names content.
      Button alright = ViewBindings.findChildViewById(rootView, id);
      if (alright == null) {
        break missingId;
      }

      id = R.id.close;
      ImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.header;
      ImageView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header_frame;
      ConstraintLayout headerFrame = ViewBindings.findChildViewById(rootView, id);
      if (headerFrame == null) {
        break missingId;
      }

      id = R.id.instructions;
      TextView instructions = ViewBindings.findChildViewById(rootView, id);
      if (instructions == null) {
        break missingId;
      }

      id = R.id.introduction;
      TextView introduction = ViewBindings.findChildViewById(rootView, id);
      if (introduction == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; this cast runs only after all child lookups pass and
      // throws ClassCastException otherwise.
      return new ActivityGenericInstructionsBinding((ConstraintLayout) rootView, alright, close,
          content, frame, header, headerFrame, instructions, introduction, separator, title,
          toolbar);
    }
    // Converts the failing id to its full resource name. An id absent from the resources makes
    // getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
