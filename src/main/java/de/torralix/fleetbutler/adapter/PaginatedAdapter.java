/*
 * Shows a growing list of entries fetched page by page, with one extra loading row at the end
 * while more pages may exist. A subclass fetches a page in loadPage and must answer through
 * onSuccess or onFailure. load and reload reset the paging state and call loadMore, which allows
 * only one request at a time. Binding the loading row, or scrolling to the last row, asks for the
 * next page, and when scrolling stops each fully visible entry is reported as an impression. A
 * reload made while a request runs waits for that request's answer before asking for page 1.
 */
package de.torralix.fleetbutler.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.helper.ErrorHelper;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Pagination;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public abstract class PaginatedAdapter<E, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {

  public interface OnItemClickListener<E> {
    void onItemClick(View itemView, E data);
  }
  public interface OnPageLoadedListener<E> {
    /**
     * data is null when the request failed; page is mPage at the time the answer arrives.
     */
    void onPageLoaded(Collection<E> data, int page);
  }
  public interface OnItemImpressionListener<E> {
    /**
     * itemIndex is the adapter position, which for entries equals the index in mEntries.
     */
    void onItemDisplayed(E data, int itemIndex);
  }

  protected final List<E> mEntries = new ArrayList<>();
  protected OnItemClickListener<E> mOnItemClickListener;
  protected OnPageLoadedListener<E> mOnPageLoadedListener;
  protected OnItemImpressionListener<E> mOnItemImpressionListener;

  /**
   * Number of the last requested page. It is 0 before the first request, so the first loadMore
   * asks for page 1.
   */
  protected int mPage = 0;
  /**
   * True from loadMore until onSuccess or onFailure, and it blocks a second concurrent request.
   */
  protected boolean mIsLoading = false;
  /**
   * Also decides whether getItemCount adds the loading row.
   */
  protected boolean mHasMorePages = true;
  protected boolean mIsSilentReload = false;
  /**
   * Kept for the empty-state text, and reset by reload and by a successful page.
   */
  protected Callback.Error mLastRequestError;
  /**
   * Non-null only when reload ran during a request, and it holds the context used for page 1 once
   * that request answers.
   */
  private Context mPendingReloadContext;

  public void load(Context context) {
    reload(context, false);
  }

  /**
   * A silent reload keeps the current entries on screen until the first page arrives, then
   * onSuccess replaces them in one step instead of flashing an empty list. A request still in
   * flight belongs to the old list: its answer is dropped and page 1 is requested after it.
   */
  public void reload(Context context, boolean silentReload) {
    // loadMore below does nothing while mIsLoading, so the context is stored here and
    // requestPendingReload sends page 1 later.
    mPendingReloadContext = mIsLoading ? context : null;
    mPage = 0;
    mHasMorePages = true;
    mLastRequestError = null;
    mIsSilentReload = silentReload;
    if (!silentReload) {
      mEntries.clear();
      notifyDataSetChanged();
    }
    loadMore(context);
  }
  protected void loadMore(Context context) {
    if (!mIsLoading && mHasMorePages) {
      mIsLoading = true;
      // Pre-increment: with mPage 0 after a reload, the request is for page 1, and mPage already
      // holds that number when the answer arrives.
      int requestPage = ++mPage;
      if (requestPage > 1) {
        mIsSilentReload = false; // after the first silent/background load, set to false
      }
      loadPage(context, requestPage);
    }
  }
  protected abstract void loadPage(Context context, int page);

  protected void onSuccess(Collection<E> entries, Pagination pagination) {
    mIsLoading = false;
    if (requestPendingReload()) {
      return;
    }
    // More pages exist only if both currentPage and nextPage are set. For example, currentPage 3
    // with a null nextPage ends paging and removes the loading row.
    mHasMorePages = pagination != null && pagination.currentPage != null && pagination.nextPage != null;
    mLastRequestError = null;
    // The old entries were kept during a silent reload, so they are cleared only now that page 1
    // has arrived.
    if (mIsSilentReload) {
      mEntries.clear();
    }
    if (entries != null) {
      mEntries.addAll(entries);
    }
    notifyDataSetChanged();
    if (mOnPageLoadedListener != null) {
      mOnPageLoadedListener.onPageLoaded(entries, mPage);
    }
  }

  protected void onFailure(Context context, Callback.Error error, JSONObject errorBody) {
    mIsLoading = false;
    if (requestPendingReload()) {
      return;
    }
    // After a failure the loading row goes away, and loadMore does nothing until a reload.
    mHasMorePages = false;
    mLastRequestError = error;
    // During a silent reload the old entries stay on screen unchanged, so no refresh is sent.
    if (!mIsSilentReload) {
      notifyDataSetChanged();
    }
    if (mOnPageLoadedListener != null) {
      mOnPageLoadedListener.onPageLoaded(null, mPage);
    }
  }

  /** Drops the answer of a request made before a reload and requests the reload's first page. */
  private boolean requestPendingReload() {
    if (mPendingReloadContext == null) {
      return false;
    }
    Context context = mPendingReloadContext;
    mPendingReloadContext = null;
    // mIsLoading is already false and mPage was reset to 0, so this requests page 1. For example,
    // if page 3 was in flight when reload ran, its answer is dropped here.
    loadMore(context);
    return true;
  }

  @Override
  public int getItemViewType(int position) {
    // Any position past the entries is the loading row.
    if (position < mEntries.size()) {
      return 0;
    } else {
      return 1; // loading item at the last position
    }
  }

  @Override
  public H onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case 0:
        return onCreateEntryViewHolder(parent);
      case 1:
        return onCreateLoadingViewHolder(parent);
    }
    // getItemViewType produces only 0 and 1.
    return null;
  }

  @Override
  public void onBindViewHolder(H holder, int position) {
    if (getItemViewType(position) == 1) {
      // A loading row at position 0 means there are no entries yet. The first page comes from load
      // or reload, not from binding.
      if (position != 0) {
        loadMore(holder.itemView.getContext());
      }
    } else {
      onBindEntryViewHolder(holder, position);
    }
  }

  protected abstract H onCreateEntryViewHolder(ViewGroup parent);
  protected abstract H onCreateLoadingViewHolder(ViewGroup parent);
  protected abstract void onBindEntryViewHolder(H holder, int position);

  @Override
  public int getItemCount() {
    // For example, 20 entries with more pages give 21 rows, and 20 entries after the last page
    // give 20 rows.
    return mEntries.size() + (mHasMorePages ? 1 : 0);
  }

  public void setOnItemClickListener(OnItemClickListener<E> onItemClickListener) {
    mOnItemClickListener = onItemClickListener;
  }

  public void setOnPageLoadedListener(OnPageLoadedListener<E> onPageLoadedListener) {
    mOnPageLoadedListener = onPageLoadedListener;
  }

  public void setOnItemImpressionListener(OnItemImpressionListener<E> onItemImpressionListener) {
    mOnItemImpressionListener = onItemImpressionListener;
  }

  public void applyScrollListener(RecyclerView recyclerView, LinearLayoutManager linearLayoutManager) {
    // register layoutManager
    recyclerView.setLayoutManager(linearLayoutManager);

    // add scroll listener for impression events and loading next page
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      int mFirstVisibleItem, mLastVisibleItem;
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // trigger loading of next page when reaching end of list
        int lastListItem = getItemCount() - 1;
        int currentListItem = linearLayoutManager.findLastVisibleItemPosition();
        // loadMore ignores calls while a request runs or after the last page, so firing on every
        // scroll step sends no duplicate request.
        if (currentListItem == lastListItem) {
          loadMore(recyclerView.getContext());
        }
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Impressions are counted only once scrolling stops, and only for completely visible rows.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          mFirstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
          mLastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
          if (mFirstVisibleItem >= 0 && mLastVisibleItem >= 0 && mFirstVisibleItem <= mLastVisibleItem) {
            for (int i = mFirstVisibleItem; i <= mLastVisibleItem; i++) {
              onItemImpressionWithDelay(i);
            }
          }
        }
      }
    });
  }
  private void onItemImpressionWithDelay(int itemIndex) {
    // After 150 ms the index is checked again against mEntries, since the list may have shrunk by
    // then. An index that lands on the loading row is skipped.
    new Handler().postDelayed(() -> {
      if (mOnItemImpressionListener != null && mEntries.size() > itemIndex) {
        mOnItemImpressionListener.onItemDisplayed(mEntries.get(itemIndex), itemIndex);
      }
    }, 150);
  }

  public void applyEmptyState(RecyclerView recyclerView, View emptyState) {
    registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        // The count is 0 only with no entries and no loading row, so the empty state never shows
        // while a page may still arrive.
        boolean showEmptyState = !mHasMorePages && getItemCount() == 0;
        emptyState.setVisibility(showEmptyState ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(showEmptyState ? View.GONE : View.VISIBLE);
        if (emptyState instanceof TextView) {
          ((TextView) emptyState).setText(ErrorHelper.emptyStateError(recyclerView.getContext(), mLastRequestError));
        }
        onAfterEmptyState(emptyState);
      }
    });
  }

  /**
   * Hook run after every empty-state update.
   */
  protected void onAfterEmptyState(View emptyState) {}

  public boolean isLoading() {
    return mIsLoading;
  }
}
