/*
 * Generic RecyclerView adapter base that keeps the item list, routes RecyclerView's create and
 * bind callbacks into typed hooks, and wires item click and long-click listeners. Creation goes
 * through buildViewHolder, which tries inflateViewHolder and then createDefaultViewHolder. Binding
 * goes through bindItemView, which installs the listeners and then hands the holder, position and
 * item to the subclass's bindData. Payload binds reach the typed overload, whose default passes
 * them to RecyclerView's own handling and so back to a full bind.
 */
package com.valnono.health.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的Adapter
 *
 * @param <T> ViewHolder
 */
public abstract class BaseItemAdapter<T extends BaseItemAdapter.BaseViewHolder, D> extends RecyclerView.Adapter {

    private ArrayList<D> data;
    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Unchecked cast: holders must be of type T, which holds when they come from this
        // adapter's own create path.
        bindItemView((T)holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Resolves to the typed overload below, not to itself, since T erases to BaseViewHolder
        // and that overload is the more specific match.
        onBindViewHolder((T)holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public BaseItemAdapter(ArrayList<D> data) {
        this.data = data;
    }

    public ArrayList<D> getData() {
        return data;
    }

    /**
     * Stores the caller's list by reference and does not notify RecyclerView. replaceData does the
     * same, while setDataAndRefresh also calls notifyDataSetChanged.
     */
    public void setData(ArrayList<D> data) {
        this.data = data;
    }

    public T buildViewHolder(ViewGroup parent, int viewType) {
        T holder = null;
        // Both hooks return null by default, so unless a subclass overrides one of them the result
        // is null.
        holder = inflateViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
        if (holder == null) {
            holder = createDefaultViewHolder(LayoutInflater.from(parent.getContext()), viewType);
        }
        return holder;
    }

    @Deprecated
    public T createDefaultViewHolder(LayoutInflater inflater, int viewType) {
        return null;
    }

    public T inflateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * RecyclerView's default here calls the two-argument onBindViewHolder, so without an override
     * a payload update rebinds the whole item.
     */
    public void onBindViewHolder(@NonNull T holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    public void bindItemView(final BaseViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is the one captured at bind time. getItemId is not overridden
                    // here, so the id is RecyclerView.NO_ID unless a subclass supplies one.
                    itemClickListener.onItemClick(v, position, getItemId(position));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no long-click listener this returns false, leaving the event unconsumed.
                return itemLongClickListener != null
                        && itemLongClickListener.onItemLongClick(v, position, getItemId(position));
            }
        });
        bindData((T)holder, position, data.get(position));
    }

    abstract public void bindData(T holder, int position, D item);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.itemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View itemView, int position, long id);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind, and no data.get, happens before data is set.
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    public void setDataAndRefresh(ArrayList<D> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void replaceData(ArrayList<D> data) {
        this.data = data;
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public <K extends View> K findView(int id) {
            // The cast is unchecked and the caller's target type decides K. A view of another type
            // fails with ClassCastException at the assignment.
            return (K) itemView.findViewById(id);
        }
    }
}
