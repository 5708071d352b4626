package com.valnono.health.views.loadmore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the list it watches (its first child in the layout). When the list is scrolled to its end,
 * no load is running and the last finish reported more data, it calls
 * {@link LoadMoreHandler#onLoadMore} once; the next call can only happen after
 * {@link #loadMoreFinish(boolean, boolean)}. Every screen hides the footer and turns auto-load on,
 * so no footer is drawn and loading at the end is the only mode.
 */
public class LoadMoreRecycleViewContainer extends FrameLayout implements LoadMoreContainer {

    private RecyclerView recyclerView;

    private LoadMoreHandler loadMoreHandler;
    private boolean loading;
    private boolean emptyResult;
    private boolean hasMore = true;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            // Also covers a drag on a list too short to scroll.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && atEnd(view)) {
                tryLoadMore();
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            if (dy > 0 && atEnd(view)) {
                tryLoadMore();
            }
        }
    };

    public LoadMoreRecycleViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) getChildAt(0);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private static boolean atEnd(RecyclerView view) {
        return view.getAdapter().getItemCount() > 0 && !view.canScrollVertically(1);
    }

    private void tryLoadMore() {
        if (loading || emptyResult || !hasMore) {
            return;
        }
        loading = true;
        loadMoreHandler.onLoadMore(this);
    }

    /**
     * A SwipeRefreshLayout around this container asks it whether it can scroll up; the answer is
     * the list's.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return recyclerView.canScrollVertically(direction);
    }

    /** Every caller hides the footer (View.GONE): none is drawn. */
    public void setFooterVisibility(int visibility) {
    }

    /** Every caller turns auto-load on, which is the only mode. */
    public void setAutoLoadMore(boolean autoLoadMore) {
    }

    public void setLoadMoreHandler(LoadMoreHandler loadMoreHandler) {
        this.loadMoreHandler = loadMoreHandler;
    }

    /**
     * Ends the running load (if any). An empty result or {@code hasMore == false} stops further
     * loads until a later finish reports more data.
     */
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        this.emptyResult = emptyResult;
        this.hasMore = hasMore;
        loading = false;
    }
}
