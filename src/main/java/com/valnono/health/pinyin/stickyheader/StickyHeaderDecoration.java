package com.valnono.health.pinyin.stickyheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the headers of a {@link StickyHeaderAdapter} in a list: the first row of each group gets
 * room for its header above it, and the header of the group at the top of the list stays pinned
 * there until the next group's header pushes it up.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;
    /** One bound header per header id (rows of one group share it). */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            outRect.set(0, header(parent, position).getHeight(), 0, 0);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        boolean pinned = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View row = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(row);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            View header = header(parent, position);
            int top = row.getTop() - header.getHeight();
            if (!pinned) {
                // the top row's group: its header stays at the top, or is pushed up by the next one
                pinned = true;
                top = Math.max(parent.getPaddingTop(), top);
                View next = nextGroupRow(parent, i);
                if (next != null) {
                    top = Math.min(top, next.getTop() - 2 * header.getHeight());
                }
            } else if (!startsGroup(position)) {
                continue;
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private boolean startsGroup(int position) {
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    /** The first shown row after child i that starts a group, or null. */
    private View nextGroupRow(RecyclerView parent, int i) {
        for (int k = i + 1; k < parent.getChildCount(); k++) {
            int position = parent.getChildAdapterPosition(parent.getChildAt(k));
            if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
                return parent.getChildAt(k);
            }
        }
        return null;
    }

    /** The header view of the row's group, bound and laid out to the list's width. */
    private View header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            headers.put(id, holder);
        }
        View view = holder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (view.getWidth() != width) {
            // the header row's height is fixed in its layout
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return view;
    }
}
