package com.valnono.health.views.magic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valnono.health.views.magic.buildins.commonnavigator.CommonNavigator;

/**
 * Tab strip container: hosts the navigator filling it and passes the pager's scroll and selection
 * on to it (see {@link ViewPagerHelper#bind}, which the screen calls after setNavigator).
 */
public class MagicIndicator extends FrameLayout {

    private CommonNavigator navigator;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        this.navigator = navigator;
        addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void onPageSelected(int position) {
        navigator.onPageSelected(position);
    }
}
