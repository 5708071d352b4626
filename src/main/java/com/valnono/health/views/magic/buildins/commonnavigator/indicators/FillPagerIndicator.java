/*
 * Draws a pill-shaped block behind the titles in the fill colour. The navigator supplies the title
 * bounds and the pager's page and offset; each call stores them and invalidates. onDraw
 * interpolates the block's left and right edges between the title at the current page and the next
 * one.
 */
package com.valnono.health.views.magic.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import com.valnono.health.views.magic.buildins.commonnavigator.abs.PagerIndicator;

import java.util.List;

/**
 * Fills a rounded block behind the selected title with the fill colour. While the pager scrolls
 * the block slides and resizes between the two titles involved.
 */
public class FillPagerIndicator extends View implements PagerIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF fillRect = new RectF();
    private final float verticalInset;
    private List<Rect> positions;
    private int position;
    private float positionOffset;

    public FillPagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        // The block is inset 6dp from the title's top and bottom, so it is shorter than the title.
        verticalInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
    }

    public void setFillColor(int fillColor) {
        paint.setColor(fillColor);
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Rect> positions) {
        this.positions = positions;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No titles means nothing to fill.
        if (positions.isEmpty()) {
            return;
        }
        // On the last page both indices clamp to the last title, e.g. three titles at position 2
        // give index 2 twice, so the block stays put.
        Rect current = positions.get(Math.min(position, positions.size() - 1));
        Rect next = positions.get(Math.min(position + 1, positions.size() - 1));
        // Example: current spans 0–100, next 100–260, offset 0.5 gives left 50 and right 180.
        fillRect.set(current.left + (next.left - current.left) * positionOffset,
                current.top + verticalInset,
                current.right + (next.right - current.right) * positionOffset,
                current.bottom - verticalInset);
        // Half the height as radius makes fully round ends.
        float radius = fillRect.height() / 2;
        canvas.drawRoundRect(fillRect, radius, radius, paint);
    }
}
