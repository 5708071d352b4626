package com.valnono.health.views.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.valnono.health.views.wheel.adapters.ListWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker wheel: shows {@code visibleItems} rows of its adapter with the current item in the middle
 * between two lines, the rows above and below shaded. It is dragged or flung vertically (a Scroller
 * runs the fling), always comes to rest on an item, tells the changing listeners each time the
 * middle item changes and the scrolling listeners when a scroll starts and when it has come to
 * rest. The rows are cyclic: the first follows the last. The layout gives the wheel its size.
 */
public class WheelView extends View {

    private static final int SNAP_DURATION = 300;

    private ListWheelAdapter<?> adapter;
    private int currentItem;
    private int visibleItems;

    /** Pixels the rows are moved from rest, kept within half a row (positive: moved down). */
    private int scrollingOffset;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0xEEFFFFFF, 0x44FFFFFF});
    private final GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
            new int[]{0xEEFFFFFF, 0x44FFFFFF});

    private final List<WheelChangedListener> changingListeners = new ArrayList<>();
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<>();

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float downY;
    private float lastTouchY;
    private boolean dragging;
    /** A scroll has started and not yet come to rest. */
    private boolean scrollingPerformed;
    private boolean snapping;
    private int lastScrollerY;

    private final Runnable scrollAnimation = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            lastScrollerY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else if (!snapping && scrollingOffset != 0) {
                snap();
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(ListWheelAdapter<?> adapter) {
        this.adapter = adapter;
        int count = itemsCount();
        // The new list may be shorter than the old one.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        scrollingOffset = 0;
        invalidate();
    }

    /** Shows the given item (an index into the adapter's list) in the middle. */
    public void setCurrentItem(int index) {
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChanged(old, index);
        }
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        invalidate();
    }

    /** The wheel is always cyclic: every caller asks for it. */
    public void setCyclic(boolean cyclic) {
    }

    /** The wheel always shades the rows around the middle one: every caller asks for it. */
    public void setDrawShadows(boolean drawShadows) {
    }

    /** Colour of the two lines around the middle item, e.g. "#E5E5E7". */
    public void setLineColorStr(String color) {
        linePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /** Width in pixels of the two lines around the middle item. */
    public void setLineWidth(int width) {
        linePaint.setStrokeWidth(width);
        invalidate();
    }

    public void addChangingListener(WheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void notifyChanged(int oldValue, int newValue) {
        for (WheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    /** Height of one row: the visible rows share the view's height. */
    private int itemHeight() {
        return getHeight() / visibleItems;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = itemHeight();
        int width = getWidth();
        int centerY = getHeight() / 2;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2;
        float textX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
        float maxTextWidth = width - getPaddingLeft() - getPaddingRight();

        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = ((currentItem + i) % count + count) % count;
            CharSequence text = TextUtils.ellipsize(adapter.getItemText(index), textPaint, maxTextWidth,
                    TextUtils.TruncateAt.END);
            float y = centerY + i * itemHeight + scrollingOffset + baselineShift;
            canvas.drawText(text, 0, text.length(), textX, y, textPaint);
        }

        int top = centerY - itemHeight / 2;
        int bottom = centerY + itemHeight / 2;
        topShadow.setBounds(0, 0, width, top);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, bottom, width, getHeight());
        bottomShadow.draw(canvas);
        canvas.drawLine(0, top, width, top, linePaint);
        canvas.drawLine(0, bottom, width, bottom, linePaint);
    }

    /**
     * Moves the rows by delta pixels and makes the item nearest the middle the current one.
     */
    private void doScroll(int delta) {
        int count = itemsCount();
        if (count == 0) {
            // the list was replaced by an empty one while the wheel was moving
            return;
        }
        int itemHeight = itemHeight();
        scrollingOffset += delta;
        int steps = Math.round((float) scrollingOffset / itemHeight);
        int pos = ((currentItem - steps) % count + count) % count;
        scrollingOffset -= steps * itemHeight;
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            notifyChanged(old, pos);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running fling or snap; the finish comes after the release.
                scroller.forceFinished(true);
                removeCallbacks(scrollAnimation);
                snapping = false;
                downY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (Math.abs(y - downY) < touchSlop) {
                        break;
                    }
                    dragging = true;
                    lastTouchY = y;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (!scrollingPerformed) {
                        scrollingPerformed = true;
                        for (WheelScrollListener listener : scrollingListeners) {
                            listener.onScrollingStarted(this);
                        }
                    }
                }
                int dy = (int) (y - lastTouchY);
                lastTouchY += dy;
                doScroll(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragging && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(velocity) > minFlingVelocity) {
                    lastScrollerY = 0;
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postOnAnimation(scrollAnimation);
                } else if (scrollingPerformed) {
                    snap();
                }
                dragging = false;
                break;
        }
        return true;
    }

    /** Slides the rows back so the current item rests exactly in the middle. */
    private void snap() {
        if (scrollingOffset == 0) {
            finishScrolling();
            return;
        }
        snapping = true;
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, -scrollingOffset, SNAP_DURATION);
        postOnAnimation(scrollAnimation);
    }

    private void finishScrolling() {
        snapping = false;
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (WheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }
}
