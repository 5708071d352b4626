package com.valnono.health.views;

import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * LinkNavigationMethod 允许使用键盘或者轨迹球在链接之间移动焦点
 */
public class LinkNavigationMethod extends ScrollingMovementMethod {
    private static final int ACTION_CLICK = 1;
    private static final int ACTION_PREVIOUS = 2;
    private static final int ACTION_NEXT = 3;
    private static LinkNavigationMethod sInstance = null;
    /**
     * Marker span set when the view takes focus moving backward.
     */
    private static Object focusSpanMarker = new NoCopySpan.Concrete();

    /**
     * DPAD_CENTER / ENTER pressed down without modifiers clicks the selected link.
     */
    @Override
    protected boolean handleMovementKey(TextView widget, Spannable buffer, int keyCode, int movementMetaState, KeyEvent event) {
        // Only the first key down without modifiers clicks. Repeats, key up and other keys fall
        // through to the scrolling behavior.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (KeyEvent.metaStateHasNoModifiers(movementMetaState)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && navigateLinks(ACTION_CLICK, widget, buffer)) {
                    return true;
                }
            }
        }
        return super.handleMovementKey(widget, buffer, keyCode, movementMetaState, event);
    }

    @Override
    protected boolean up(TextView widget, Spannable buffer) {
        if (navigateLinks(ACTION_PREVIOUS, widget, buffer)) {
            return true;
        }
        return super.up(widget, buffer);
    }

    @Override
    protected boolean down(TextView widget, Spannable buffer) {
        if (navigateLinks(ACTION_NEXT, widget, buffer)) {
            return true;
        }
        return super.down(widget, buffer);
    }

    @Override
    protected boolean left(TextView widget, Spannable buffer) {
        if (navigateLinks(ACTION_PREVIOUS, widget, buffer)) {
            return true;
        }
        return super.left(widget, buffer);
    }

    @Override
    protected boolean right(TextView widget, Spannable buffer) {
        if (navigateLinks(ACTION_NEXT, widget, buffer)) {
            return true;
        }
        return super.right(widget, buffer);
    }

    /**
     * Moves the selection between the visible links, or clicks the selected one,
     * using {@link ClickableSpan} spans.
     *
     * @param action        One of the ACTION_ static constants
     * @param textView      TextView instance that is being handled
     * @param linksBuffer   Spannable instance of the currently displayed text
     * @return              true if the selection was moved to a link, false otherwise.
     */
    private boolean navigateLinks(int action, TextView textView, Spannable linksBuffer) {
        boolean scrollNeeded = false;
        Layout layout = textView.getLayout();

        //Find start and end of currently displayed text
        int padding = textView.getTotalPaddingTop() + textView.getTotalPaddingBottom();
        int currentScroll = textView.getScrollY();
        // This is the bottom edge in text coordinates. For height 500, scrollY 200 and padding 40
        // it is 660.
        int bottom = textView.getHeight() + currentScroll - padding;
        int topLine = layout.getLineForVertical(currentScroll);
        int bottomLine = layout.getLineForVertical(bottom);
        int viewStart = layout.getLineStart(topLine);
        int viewEnd = layout.getLineEnd(bottomLine);

        // links in the visible part of the text
        ClickableSpan[] spans = linksBuffer.getSpans(viewStart, viewEnd, ClickableSpan.class);

        int selStart = Selection.getSelectionStart(linksBuffer);
        int selEnd = Selection.getSelectionEnd(linksBuffer);
        int start = Math.min(selStart, selEnd);
        int end = Math.max(selStart, selEnd);

        // no selection, but focus came in backward: start from the end of the text
        if (start < 0 && linksBuffer.getSpanStart(focusSpanMarker) >= 0) {
            start = linksBuffer.length();
            end = start;
        }

        // selection below the visible area
        if (start > viewEnd) {
            start = end = Integer.MAX_VALUE;
        }
        // selection above the visible area
        if (end < viewStart) {
            start = end = -1;
        }

        switch (action) {
            case ACTION_CLICK:
                // don't click if there isn't a link selected
                if (start == end) {
                    break;
                }
                ClickableSpan[] links = linksBuffer.getSpans(start, end, ClickableSpan.class);
                if (links.length != 1) {
                    break;
                }
                links[0].onClick(textView);
                break;
            case ACTION_NEXT:
                int endLimit = Integer.MAX_VALUE;
                int fwdSpanLoc = Integer.MAX_VALUE;
                for (int i = 0; i < spans.length; i++) {
                    int spanPosition = linksBuffer.getSpanStart(spans[i]);
                    // Picks the visible link with the smallest start after the selection start, or
                    // the first visible link when nothing is selected.
                    if ((spanPosition > start || start == end) && spanPosition < fwdSpanLoc) {
                        fwdSpanLoc = spanPosition;
                        endLimit = linksBuffer.getSpanEnd(spans[i]);
                    }
                }
                // link selection
                if (endLimit < Integer.MAX_VALUE) {
                    Selection.setSelection(linksBuffer, fwdSpanLoc, endLimit);
                    scrollNeeded = true;
                }
                break;
            case ACTION_PREVIOUS:
                int startLimit = -1;
                int backSpanLoc = -1;
                for (int i = 0; i < spans.length; i++) {
                    int spanPosition = linksBuffer.getSpanEnd(spans[i]);
                    if ((spanPosition < end || start == end) && spanPosition > startLimit) {
                        backSpanLoc = linksBuffer.getSpanStart(spans[i]);
                        startLimit = spanPosition;
                    }
                }
                if (backSpanLoc >= 0) {
                    scrollNeeded = true;
                    // The selection is set from the link end back to its start. The min/max above
                    // normalizes this on the next call.
                    Selection.setSelection(linksBuffer, startLimit, backSpanLoc);
                }
                break;
        }
        return scrollNeeded;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        ClickableSpan[] links;
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to text coordinates. A tap at y 120 with top padding 20
            // and scrollY 300 lands at 400.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            links = buffer.getSpans(off, off, ClickableSpan.class);

            // Down selects the link under the finger and up clicks it. A touch outside links
            // clears the selection and goes on to the scrolling behavior, so a drag from there
            // scrolls.
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
                return super.onTouchEvent(widget, buffer, event);
            }
        }
        // Other actions, such as moves, keep the scrolling behavior.
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Clears the selection and the focus marker.
     */
    @Override
    public void initialize(TextView widget, Spannable text) {
        Selection.removeSelection(text);
        text.removeSpan(focusSpanMarker);
    }

    /**
     * Clears the selection and sets the focus marker when focus comes in backward.
     */
    @Override
    public void onTakeFocus(TextView widget, Spannable text, int dir) {
        Selection.removeSelection(text);
        // FOCUS_UP and FOCUS_LEFT also carry the FOCUS_BACKWARD bit, so they count as backward
        // too. The zero-length marker's start of 0 is what navigateLinks checks.
        if ((dir & View.FOCUS_BACKWARD) != 0) {
            // an empty span as marker
            text.setSpan(focusSpanMarker, 0, 0, Spannable.SPAN_POINT_POINT);
        } else {
            text.removeSpan(focusSpanMarker);
        }
    }

    /**
     *
     * @return a single instance of LinkNavigationMethod
     */
    public static MovementMethod getInstance() {
        // Lazily created and not synchronized. The one instance is shared by all TextViews, which
        // works because selection and marker live in each Spannable.
        if (sInstance == null) {
            sInstance = new LinkNavigationMethod();
        }
        return sInstance;
    }

    @Override
    public boolean canSelectArbitrarily() {
        return true;
    }
}
