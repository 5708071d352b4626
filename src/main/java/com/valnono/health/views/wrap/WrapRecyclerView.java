package com.valnono.health.views.wrap;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView that can show one header view above the rows of the adapter it is given. setAdapter
 * wraps that adapter: the header takes the first position, the adapter's rows follow with their
 * own positions, and the adapter's data-set changes reach the list. Callers add the header before
 * they set the adapter.
 */
public class WrapRecyclerView extends RecyclerView {

    /** Shown above the rows; null for none. */
    private View headerView;

    public WrapRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headerView = view;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(new HeaderAdapter(adapter));
    }

    /** The header first (if any), then the wrapped adapter's rows. */
    private class HeaderAdapter extends Adapter<ViewHolder> {

        /** View type of the header, far below any type an adapter uses. */
        private static final int HEADER_TYPE = Integer.MIN_VALUE;

        private final Adapter<ViewHolder> inner;

        @SuppressWarnings("unchecked")
        HeaderAdapter(Adapter adapter) {
            inner = adapter;
            // the wrapped adapters only ever report notifyDataSetChanged()
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private int headerCount() {
            return headerView == null ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return headerCount() + inner.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCount()) {
                return HEADER_TYPE;
            }
            return inner.getItemViewType(position - headerCount());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == HEADER_TYPE) {
                // Inflated without a parent: span the list's width.
                headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                ViewHolder holder = new ViewHolder(headerView) {
                };
                // Never pooled: when it leaves the list a new holder is made for the same view.
                holder.setIsRecyclable(false);
                return holder;
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position >= headerCount()) {
                inner.onBindViewHolder(holder, position - headerCount());
            }
        }
    }
}
