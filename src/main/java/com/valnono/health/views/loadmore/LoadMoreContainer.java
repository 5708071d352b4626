package com.valnono.health.views.loadmore;

/**
 * A list container that asks its {@link LoadMoreHandler} for the next page when the list reaches
 * its end. The handler receives the container that asked.
 */
public interface LoadMoreContainer {
}
