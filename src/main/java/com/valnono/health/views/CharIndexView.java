package com.valnono.health.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar: the letters A-Z and '#' (the initials CNPinyin gives) share the height the
 * layout gives it. While a finger is on the bar the letter under it is highlighted
 * and reported to the listener; lifting the finger reports a null selection.
 */
public class CharIndexView extends View {

    /** Letters shown from top to bottom. */
    private static final char[] CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();
    private static final int NORMAL_COLOR = 0xFF666666;
    private static final int SELECTED_COLOR = 0xFF29BA95;

    public interface OnCharIndexChangedListener {
        /** The finger moved onto another letter. */
        void onCharIndexChanged(char c);

        /** The letter under the finger, or null once the finger is lifted. */
        void onCharIndexSelected(String c);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected = -1;
    private OnCharIndexChangedListener listener;

    public CharIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnCharIndexChangedListener(OnCharIndexChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < CHARS.length; i++) {
            // baseline that centres the letter in its cell
            float y = getPaddingTop() + cell * i + cell / 2f - (fm.ascent + fm.descent) / 2f;
            paint.setColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
            paint.setFakeBoldText(i == selected);
            canvas.drawText(CHARS, i, 1, x, y, paint);
        }
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) CHARS.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = (int) ((event.getY() - getPaddingTop()) / cellHeight());
                index = Math.max(0, Math.min(CHARS.length - 1, index));
                if (index != selected) {
                    selected = index;
                    invalidate();
                    listener.onCharIndexChanged(CHARS[index]);
                    listener.onCharIndexSelected(String.valueOf(CHARS[index]));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = -1;
                invalidate();
                listener.onCharIndexSelected(null);
                return true;
            default:
                return true;
        }
    }
}
