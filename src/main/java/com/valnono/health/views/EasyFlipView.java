package com.valnono.health.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A card with two faces: the first child is the front, the second the back (hidden at start).
 * {@link #flipTheView()} turns the card over to its back with a 3-D rotation around the vertical
 * axis. The view does not flip on touch by itself; the owner calls flipTheView() once, from its own
 * click listener.
 */
public class EasyFlipView extends FrameLayout {

    private int flipDuration;

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        float distance = 8000 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setCameraDistance(distance);
        }
        getChildAt(1).setVisibility(View.INVISIBLE);
    }

    /** Length of a whole flip in milliseconds. */
    public void setFlipDuration(int millis) {
        flipDuration = millis;
    }

    /**
     * Flips the card: the front turns edge-on, the back takes its place and turns to face the user.
     */
    public void flipTheView() {
        final View out = getChildAt(0);
        final View in = getChildAt(1);
        ObjectAnimator first = ObjectAnimator.ofFloat(out, "rotationY", 0f, 90f);
        first.setDuration(flipDuration / 2);
        first.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                out.setVisibility(View.INVISIBLE);
                out.setRotationY(0f);
                in.setRotationY(-90f);
                in.setVisibility(View.VISIBLE);
                ObjectAnimator second = ObjectAnimator.ofFloat(in, "rotationY", -90f, 0f);
                second.setDuration(flipDuration / 2);
                second.start();
            }
        });
        first.start();
    }
}
