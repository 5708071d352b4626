/*
 * Builds a horizontally scrollable row of adapter-supplied title views, with the adapter's
 * indicator view layered behind them, and keeps both in step with a pager. setAdapter registers an
 * observer and rebuilds; rebuild swaps in new titles and a new indicator, marks the selection and
 * leaves the scroll to the next layout. Each onLayout collects the titles' bounds, hands them to
 * the indicator and, when needed, jumps the row to the current title. onPageScrolled goes straight
 * to the indicator; onPageSelected moves the selection and smoothly scrolls. onLayout and
 * onPageScrolled use the indicator, so the adapter must be set before the first layout or page
 * callback.
 */
package com.valnono.health.views.magic.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.valnono.health.views.magic.buildins.commonnavigator.abs.NavigatorAdapter;
import com.valnono.health.views.magic.buildins.commonnavigator.abs.PagerIndicator;
import com.valnono.health.views.magic.buildins.commonnavigator.abs.PagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrollable row of the adapter's title views with the adapter's indicator drawn
 * behind them. The selected title is marked selected and scrolled into the middle of the row;
 * {@link NavigatorAdapter#notifyDataSetChanged()} rebuilds the row.
 */
public class CommonNavigator extends FrameLayout {

    private final HorizontalScrollView scrollView;
    private final FrameLayout content;
    private final LinearLayout titleContainer;
    private PagerIndicator indicator;
    private NavigatorAdapter adapter;
    /**
     * Title bounds from the last layout, in the coordinates of content. The same list object is
     * refilled in place and handed to the indicator on every layout.
     */
    private final List<Rect> positions = new ArrayList<>();
    /**
     * Kept across rebuilds; if a new adapter has fewer titles, no title matches it and
     * scrollToCurrent does nothing.
     */
    private int currentIndex;
    /**
     * Set by rebuild because new titles have no bounds until the next layout.
     */
    private boolean scrollPending;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(NavigatorAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        rebuild();
    }

    /** Recreates the titles and the indicator from the adapter. */
    private void rebuild() {
        titleContainer.removeAllViews();
        if (indicator != null) {
            // Only one indicator may sit behind the titles, so the old one goes before the adapter
            // supplies a new one.
            content.removeView((View) indicator);
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            titleContainer.addView(title, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        indicator = adapter.getIndicator(getContext());
        // Index 0: drawn before the titles, so behind them.
        content.addView((View) indicator, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // No scroll callback may arrive until the pager moves, so the new indicator is placed on
        // the current page at offset zero.
        indicator.onPageScrolled(currentIndex, 0, 0);
        updateSelection();
        scrollPending = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The titles are laid out now: hand their bounds to the indicator.
        positions.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View title = titleContainer.getChildAt(i);
            positions.add(new Rect(title.getLeft(), title.getTop(), title.getRight(), title.getBottom()));
        }
        // Runs on every layout pass, so the indicator always has the bounds of the titles as they
        // are now laid out.
        indicator.onPositionDataProvide(positions);
        // changed covers a new size: a different row width moves the middle, so the current title
        // must be re-centred.
        if (changed || scrollPending) {
            scrollPending = false;
            scrollToCurrent(false);
        }
    }

    /** Same arguments as ViewPager.OnPageChangeListener#onPageScrolled. */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void onPageSelected(int position) {
        currentIndex = position;
        updateSelection();
        scrollToCurrent(true);
    }

    private void updateSelection() {
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            // Every child came from getTitleView, whose contract makes it both a View and a
            // PagerTitleView.
            PagerTitleView title = (PagerTitleView) titleContainer.getChildAt(i);
            if (i == currentIndex) {
                title.onSelected();
            } else {
                title.onDeselected();
            }
        }
    }

    /** Scrolls the row so the selected title sits in the middle, as far as the row allows. */
    private void scrollToCurrent(boolean smooth) {
        // Guards against an index beyond the titles measured, e.g. after a rebuild with fewer
        // titles.
        if (currentIndex >= positions.size()) {
            return;
        }
        Rect rect = positions.get(currentIndex);
        // Example: a title centred at 500 in a 360-pixel-wide row gives x = 320; a first title
        // centred at 60 gives -120, which HorizontalScrollView clamps to 0.
        int x = rect.centerX() - scrollView.getWidth() / 2;
        if (smooth) {
            scrollView.smoothScrollTo(x, 0);
        } else {
            scrollView.scrollTo(x, 0);
        }
    }
}
