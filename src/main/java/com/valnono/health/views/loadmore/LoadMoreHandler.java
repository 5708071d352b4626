package com.valnono.health.views.loadmore;

/**
 * Called once when the watched list is scrolled to its end and more data may exist. The handler
 * requests the next page and reports the result with
 * {@link LoadMoreRecycleViewContainer#loadMoreFinish(boolean, boolean)}.
 */
public interface LoadMoreHandler {

    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
