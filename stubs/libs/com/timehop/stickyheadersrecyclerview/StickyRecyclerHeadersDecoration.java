// Stand-in for timehop sticky-headers-recyclerview: leaves room above the first row of each section, draws its header there,
// and keeps the top section's header pinned to the top until the next header pushes it out.
package com.timehop.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings({"rawtypes", "unchecked"})
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    private final StickyRecyclerHeadersAdapter adapter;
    private final LongSparseArray<RecyclerView.ViewHolder> headers = new LongSparseArray<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) { this.adapter = adapter; }

    // This handles only a vertical, top-to-bottom list, whereas timehop also handles horizontal
    // and reversed layouts.
    @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, position != RecyclerView.NO_POSITION && startsSection(position) ? header(parent, position).getHeight() : 0, 0, 0);
    }

    @Override public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) < 0 || (i > 0 && !startsSection(position))) continue;
            View header = header(parent, position);
            int top = child.getTop() - header.getHeight();
            if (i == 0) {
                top = Math.max(parent.getPaddingTop(), top);
                int next = nextSectionTop(parent, adapter.getHeaderId(position));
                if (next < top + header.getHeight()) top = next - header.getHeight();
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private int nextSectionTop(RecyclerView parent, long id) {
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && adapter.getHeaderId(position) != id && startsSection(position))
                return child.getTop() - header(parent, position).getHeight();
        }
        return Integer.MAX_VALUE;
    }

    private boolean startsSection(int position) {
        long id = adapter.getHeaderId(position);
        return id >= 0 && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    private View header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            headers.put(id, holder);
        }
        // The cached header is bound again on every call, whereas timehop binds a header view
        // once, when it first creates it for an id.
        adapter.onBindHeaderViewHolder(holder, position);
        View view = holder.itemView;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
                lp != null && lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }
}
