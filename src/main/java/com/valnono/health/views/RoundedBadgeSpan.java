/*
 * Draws a span of text as a badge: the text sits on a filled rounded rectangle, with the span's
 * reported width leaving room for the padding around it.
 */
package com.valnono.health.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedBadgeSpan extends ReplacementSpan {
    private int backgroundColor;
    private int textColor;

    public RoundedBadgeSpan(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    /**
     * Reserves the text width plus 40 px; the fm metrics are left untouched, so line height comes
     * from the surrounding text.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // 文本宽度 + 40px
        return (int) paint.measureText(text, start, end) + 40;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        int originalColor = paint.getColor();
        // 绘制背景
        paint.setColor(backgroundColor);
        // The box is text width plus 30 px, leaving 15 px each side of the text and 10 px of gap
        // after the badge; for text 60 px wide, size is 100, the box spans x to x+90, and the text
        // runs x+15 to x+75.
        RectF rect = new RectF(x, top + 1, (int) paint.measureText(text, start, end) + 30 + x, bottom - 1);
        canvas.drawRoundRect(rect, 10, 10, paint); // 圆角半径10px

        // 绘制文本
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + 15, y, paint); // 左padding 15px
        // The Paint is shared with the rest of the line, so its color is put back after drawing.
        paint.setColor(originalColor);
    }
}
