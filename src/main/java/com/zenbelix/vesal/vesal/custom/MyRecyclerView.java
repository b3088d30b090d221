/*
 * A scroll listener added in the constructor decides when to ask for more data, gated by a flag
 * shared with setLoadingMore. The layout manager must be a LinearLayoutManager or a subclass such
 * as GridLayoutManager, because onScrolled casts to it.
 */
package com.zenbelix.vesal.vesal.custom;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Calls onLoadMore once when the list is scrolled down to its last item; the caller clears the
 * flag with setLoadingMore(false) when the page has been handled.
 */
public class MyRecyclerView extends RecyclerView {
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoadingMore = false;

    public interface OnLoadMoreListener {
        void onLoadMore(int position);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward or zero scrolls, a load already in progress or a missing listener end the
                // check early. This way each arrival at the end fires only once.
                if (dy <= 0 || isLoadingMore || mOnLoadMoreListener == null) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                // Fires when the last visible position is the last item. For example, with 20
                // items it fires once position 19 becomes visible.
                if (lastPosition == layoutManager.getItemCount() - 1) {
                    // The flag is set before the callback, so scroll events during the callback
                    // cannot start a second load.
                    isLoadingMore = true;
                    mOnLoadMoreListener.onLoadMore(lastPosition);
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public void setLoadingMore(boolean loadingMore) {
        isLoadingMore = loadingMore;
    }
}
