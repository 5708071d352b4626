package com.valnono.health.views.wheel;

/** Brackets each drag/fling of the wheel; at the finish the wheel rests on its current item. */
public interface WheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
