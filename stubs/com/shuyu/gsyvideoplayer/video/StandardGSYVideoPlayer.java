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

import com.shuyu.gsyvideoplayer.GSYVideoManager;

/**
 * Stand-in for GSYVideoPlayer's standard player view (not served by any registry here). A real
 * view on a black ground: the thumbnail the app gives, a top bar with a back button and the
 * title, and a fullscreen button in the bottom corner. It takes the URL and the title and keeps
 * the play/pause state, but there is no media core here, so it plays nothing.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    private final FrameLayout thumbContainer;
    private final ImageView backButton;
    private final TextView titleTextView;
    private final ImageView fullscreenButton;

    private String url;
    private boolean cacheWithPlay;
    private boolean isTouchWiget = true;
    private boolean playing;
    private boolean paused;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        int buttonSize = dp(48);

        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        // The back button belongs to the full-screen look; the app shows it when it wants it.
        Path back = new Path();
        back.moveTo(15, 5);
        back.lineTo(8, 12);
        back.lineTo(15, 19);
        backButton = iconButton(context, back);
        backButton.setVisibility(View.GONE);
        topBar.addView(backButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setPadding(dp(8), 0, dp(8), 0);
        topBar.addView(titleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, buttonSize, Gravity.TOP));

        // Four corners pointing outwards.
        Path corners = new Path();
        corners.moveTo(4, 9);
        corners.lineTo(4, 4);
        corners.lineTo(9, 4);
        corners.moveTo(15, 4);
        corners.lineTo(20, 4);
        corners.lineTo(20, 9);
        corners.moveTo(20, 15);
        corners.lineTo(20, 20);
        corners.lineTo(15, 20);
        corners.moveTo(9, 20);
        corners.lineTo(4, 20);
        corners.lineTo(4, 15);
        fullscreenButton = iconButton(context, corners);
        addView(fullscreenButton, new LayoutParams(buttonSize, buttonSize, Gravity.BOTTOM | Gravity.END));
    }

    /**
     * Takes the video: its URL, whether to cache while playing, and the title shown in the top bar.
     */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        titleTextView.setText(title);
    }

    /**
     * Shows the given view as the thumbnail, filling the player.
     */
    public void setThumbImageView(View view) {
        thumbContainer.removeAllViews();
        thumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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

    public void setIsTouchWiget(boolean isTouchWiget) {
        this.isTouchWiget = isTouchWiget;
    }

    /**
     * Starts the video: the player becomes the current one. There is no core, so nothing plays.
     */
    public void startPlayLogic() {
        playing = true;
        paused = false;
        GSYVideoManager.setCurrent(this);
    }

    public void onVideoPause() {
        if (playing) {
            paused = true;
        }
    }

    public void onVideoResume() {
        paused = false;
    }

    /**
     * Back to not started; called by GSYVideoManager when it releases the videos.
     */
    public void release() {
        playing = false;
        paused = false;
    }

    /** A white line icon of the given path, drawn in a 24 x 24 box. */
    private ImageView iconButton(Context context, Path path) {
        ShapeDrawable icon = new ShapeDrawable(new PathShape(path, 24, 24));
        icon.getPaint().setColor(Color.WHITE);
        icon.getPaint().setStyle(Paint.Style.STROKE);
        icon.getPaint().setStrokeWidth(2);
        icon.getPaint().setAntiAlias(true);
        icon.setIntrinsicWidth(dp(24));
        icon.setIntrinsicHeight(dp(24));
        ImageView button = new ImageView(context);
        button.setImageDrawable(icon);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setPadding(dp(12), dp(12), dp(12), dp(12));
        return button;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
