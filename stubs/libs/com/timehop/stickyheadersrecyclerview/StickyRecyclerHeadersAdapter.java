// Stand-in for timehop sticky-headers-recyclerview: an adapter that groups rows under headers; rows with equal ids share a
// header, and a negative id means no header.
package com.timehop.stickyheadersrecyclerview;

import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This lacks the getItemCount method of the timehop interface.
 */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);
}
