/*
 * Shows a list of return steps, each as a title with an optional image, using the
 * list_entry_return_requirement layout. The list comes from the constructor or from setEntries,
 * and getReturnStepDebugText turns it into one readable line per step.
 */
package de.torralix.fleetbutler.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.helper.ReturnRequirementsHelper.ReturnStep;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReturnStepsAdapter extends RecyclerView.Adapter<ReturnStepsAdapter.ViewHolder> {

  private ArrayList<ReturnStep> mEntries;

  /**
   * Stores the given list itself rather than a copy, and redraws every row.
   */
  public void setEntries(ArrayList<ReturnStep> entries) {
    mEntries = entries;
    notifyDataSetChanged();
  }

  public ArrayList<ReturnStep> getEntries() {
    return mEntries;
  }

  public ReturnStepsAdapter(ArrayList<ReturnStep> entries) {
    mEntries = entries;
  }

  public List<String> getReturnStepDebugText() {
    ArrayList<String> entriesText = new ArrayList<String>();
    for (ReturnStep entry : mEntries) {
      // One line per step with its type and value, formatted with the device locale.
      entriesText.add(String.format(Locale.getDefault(), "Type:%s, Value:%s", entry.type.toString(), entry.value));
    }
    return entriesText;
  }


  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    final View view = layoutInflater.inflate(R.layout.list_entry_return_requirement, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // mEntries must not be null, here and in getItemCount.
    ReturnStep returnStep = mEntries.get(position);

    holder.title.setText(returnStep.title);
    // A zero resource id means the step has no image, so only a non-zero id is applied.
    if (returnStep.imageResource != 0) {
      holder.image.setImageResource(returnStep.imageResource);
    }
  }

  @Override
  public int getItemCount() {
    return mEntries.size();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    final TextView title;
    final ImageView image;

    ViewHolder(View itemView) {
      super(itemView);
      title = (TextView) itemView.findViewById(R.id.title);
      image = (ImageView) itemView.findViewById(R.id.image);
    }
  }

}
