/*
 * Keeps one page of entries in memory and answers every load request from it, whatever page number
 * is asked for. The options-click listener is only stored here, for subclasses to wire into their
 * rows.
 */
package de.torralix.fleetbutler.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A PaginatedAdapter whose data is one page: by default the entries given with setEntries, shown
 * on the next reload. Adapters that fetch their list override loadPage and end it with onSuccess
 * (pagination null) or onFailure.
 */
public abstract class SinglePageAdapter<E, H extends RecyclerView.ViewHolder> extends PaginatedAdapter<E, H> {

  public interface OnItemOptionsClickListener<E> {
    void onItemOptionsClick(View itemView, E data);
  }

  private final List<E> mPageEntries = new ArrayList<>();
  /**
   * Protected so that subclasses can call it from their row views; it is null until set.
   */
  protected OnItemOptionsClickListener<E> mOnItemOptionsClickListener;

  /**
   * Returns the live backing list, not a copy, so edits made through it show up on the next
   * reload.
   */
  public List<E> getEntries() {
    return mPageEntries;
  }

  /**
   * A null list counts as empty. The entries are copied, so a later change of the passed list
   * does not reach the adapter.
   */
  public void setEntries(List<E> entries) {
    mPageEntries.clear();
    if (entries != null) {
      mPageEntries.addAll(entries);
    }
  }

  /**
   * For rows with a "more options" button beside the row click.
   */
  public void setOnItemOptionsClickListener(OnItemOptionsClickListener<E> onItemOptionsClickListener) {
    mOnItemOptionsClickListener = onItemOptionsClickListener;
  }

  @Override
  protected void loadPage(Context context, int page) {
    // The page number is ignored. A snapshot is passed so that later setEntries calls can't change
    // the list already handed to onSuccess.
    onSuccess(new ArrayList<>(mPageEntries), null);
  }
}
