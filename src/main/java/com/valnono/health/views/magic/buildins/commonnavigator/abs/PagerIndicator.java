package com.valnono.health.views.magic.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/** Indicator drawn behind the navigator's titles; implementations are Views. */
public interface PagerIndicator {

    /** Bounds of every title, in the coordinates the indicator draws in. */
    void onPositionDataProvide(List<Rect> positions);

    /** Same arguments as ViewPager.OnPageChangeListener#onPageScrolled. */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
