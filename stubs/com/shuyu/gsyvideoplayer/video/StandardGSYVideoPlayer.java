package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for GSYVideoPlayer's standard player view (not served by any registry here). A plain
 * view on a black ground: the thumbnail the app gives, a top bar with a back button and the
 * title, and a fullscreen button in the bottom corner. It takes the URL and the title, but there
 * is no media core here, so it plays nothing.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    private final ImageView backButton;
    private final TextView titleTextView;
    private final ImageView fullscreenButton;

    /** The video's URL (the tests read it); nothing plays it. */
    private String url;

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        int buttonSize = dp(48);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        // A white arrow pointing left, drawn in a 24 x 24 box.
        Path back = new Path();
        back.moveTo(15, 5);
        back.lineTo(8, 12);
        back.lineTo(15, 19);
        ShapeDrawable icon = new ShapeDrawable(new PathShape(back, 24, 24));
        icon.getPaint().setColor(Color.WHITE);
        icon.getPaint().setStyle(Paint.Style.STROKE);
        icon.getPaint().setStrokeWidth(2);
        icon.setIntrinsicWidth(dp(24));
        icon.setIntrinsicHeight(dp(24));
        backButton = new ImageView(context);
        backButton.setImageDrawable(icon);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        topBar.addView(backButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        topBar.addView(titleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, buttonSize, Gravity.TOP));

        // No icon: the only screen with a player hides this button.
        fullscreenButton = new ImageView(context);
        addView(fullscreenButton, new LayoutParams(buttonSize, buttonSize, Gravity.BOTTOM | Gravity.END));
    }

    /**
     * Takes the video: its URL and the title shown in the top bar. Nothing is cached, whatever
     * cacheWithPlay says.
     */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        titleTextView.setText(title);
    }

    /**
     * Shows the given view as the thumbnail, filling the player under the bars.
     */
    public void setThumbImageView(View view) {
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /** There are no touch gestures to switch: nothing plays. */
    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    /** Would start the video; there is no core, so nothing plays. */
    public void startPlayLogic() {
    }

    public void onVideoPause() {
    }

    public void onVideoResume() {
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
