package com.valnono.health.views.wheel;

/** Told every time the wheel's current item changes, also while it is still moving. */
public interface WheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
