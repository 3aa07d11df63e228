/*
 * Holds direct references to the views of the list_entry_generic_key_value layout. Both inflate
 * overloads create the layout and pass its root to bind, and bind alone wraps a view inflated
 * elsewhere. bind looks up each child by id and throws as soon as one is absent. The root
 * LinearLayout is exposed twice, through getRoot and as rowFrame.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.torralix.fleetbutler.R;

/**
 * Binds list_entry_generic_key_value: a title and its value.
 */
public final class ListEntryGenericKeyValueBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout rowFrame;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView value;

  private ListEntryGenericKeyValueBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rowFrame, @NonNull TextView title, @NonNull TextView value) {
    this.rootView = rootView;
    this.rowFrame = rowFrame;
    this.title = title;
    this.value = value;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListEntryGenericKeyValueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListEntryGenericKeyValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached during inflation, so parent only supplies layout params. With
    // attachToParent true the root is added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.list_entry_generic_key_value, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListEntryGenericKeyValueBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still set to that view's id, so the single throw below
    // names whichever view is missing. title is checked before value.
    missingId: {
      LinearLayout rowFrame = (LinearLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      return new ListEntryGenericKeyValueBinding((LinearLayout) rootView, rowFrame, title, value);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
