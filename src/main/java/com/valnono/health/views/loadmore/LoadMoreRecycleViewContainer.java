package com.valnono.health.views.loadmore;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds the list it watches (the first RecyclerView among its descendants in the layout). When the
 * list is scrolled to its end, auto-load is on, no load is running and the last finish reported
 * more data, it calls {@link LoadMoreHandler#onLoadMore} once; the next call can only happen after
 * {@link #loadMoreFinish(boolean, boolean)}. A small footer shows "加载中…" at the bottom while a
 * load runs, unless it was hidden with {@link #setFooterVisibility(int)}.
 */
public class LoadMoreRecycleViewContainer extends FrameLayout implements LoadMoreContainer {

    private RecyclerView recyclerView;
    private TextView footerView;
    private int footerVisibility = View.VISIBLE;

    private LoadMoreHandler loadMoreHandler;
    private boolean autoLoadMore;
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

    public LoadMoreRecycleViewContainer(Context context) {
        this(context, null);
    }

    public LoadMoreRecycleViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecycleViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        footerView = new TextView(context);
        footerView.setText("加载中…");
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        footerView.setTextColor(Color.GRAY);
        footerView.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        footerView.setPadding(0, padding, 0, padding);
        footerView.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the layout's children so it is drawn over the bottom of the list.
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        attachList();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachList();
    }

    /** Finds the list among the descendants once and starts watching its scrolling. */
    private void attachList() {
        if (recyclerView != null) {
            return;
        }
        recyclerView = findRecyclerView(this);
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    private static RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean atEnd(RecyclerView view) {
        return view.getAdapter() != null && view.getAdapter().getItemCount() > 0
                && !view.canScrollVertically(1);
    }

    private void tryLoadMore() {
        if (!autoLoadMore || loadMoreHandler == null || loading || emptyResult || !hasMore) {
            return;
        }
        loading = true;
        updateFooter();
        loadMoreHandler.onLoadMore(this);
    }

    /**
     * A SwipeRefreshLayout around this container asks it whether it can scroll up; the answer is
     * the list's.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        if (recyclerView != null) {
            return recyclerView.canScrollVertically(direction);
        }
        return super.canScrollVertically(direction);
    }

    /** {@code View.GONE} never shows the footer; {@code View.VISIBLE} shows it while loading. */
    public void setFooterVisibility(int visibility) {
        footerVisibility = visibility;
        updateFooter();
    }

    /** Same as {@link #setFooterVisibility(int)}. */
    public void useDefaultFooter(int visibility) {
        setFooterVisibility(visibility);
    }

    /** Same as {@link #setFooterVisibility(int)}. */
    public void setFooterOffset(int visibility) {
        setFooterVisibility(visibility);
    }

    /** Same as {@link #setFooterVisibility(int)} (LovePriceActivity calls it with View.GONE). */
    public void setPageSize(int visibility) {
        setFooterVisibility(visibility);
    }

    private void updateFooter() {
        footerView.setVisibility(footerVisibility == View.VISIBLE && loading ? View.VISIBLE : View.GONE);
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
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
        updateFooter();
    }
}
