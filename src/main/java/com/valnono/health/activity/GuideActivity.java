/*
 * Shows three guide images in a ViewPager with a skip button that counts down from 5. The pager
 * can be left in three ways: the skip button, the countdown reaching 0, or a leftward fling on the
 * last page. Each of them goes through goLogin, which saves the "guide" flag and opens
 * LoginActivity. Touches reach the fling detector through dispatchTouchEvent before the pager sees
 * them.
 */
package com.valnono.health.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.utils.BitmapUtils;
import com.valnono.health.utils.SpUtil;

public class GuideActivity extends BaseAcivity {

    private ImageView[] mImageViews;
    private int[] imgIdArray;
    private GestureDetector gestureDetector;
    private ViewPager viewpager;
    private int minFlingDistance;
    private TextView button;

    private final int TIMER = 1001;


    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_guide;
    }


    @Override
    public void initView() {

        // The spacer view is sized to the status-bar height so the content starts below the bar.
        findViewById(R.id.height).getLayoutParams().height = AppInitializer.getStatusBarHeight();

        button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goLogin();
            }
        });

        imgIdArray = new int[]{R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};
        mImageViews = new ImageView[imgIdArray.length];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageViews[i] = imageView;
            imageView.setImageBitmap(BitmapUtils.loadBitmap(this, imgIdArray[i]));
        }
        viewpager = findViewById(R.id.viewpager);
        viewpager.setAdapter(new GuidePagerAdapter());
        // With only three pages, a limit of 3 keeps every page attached, so the views in
        // mImageViews are never rebuilt.
        viewpager.setOffscreenPageLimit(3);
        // A fling must cover at least a quarter of the screen width, for example 270 px on a 1080
        // px screen.
        minFlingDistance = AppInitializer.getScreenWidth() / 4;
        gestureDetector = new GestureDetector(new FlingGestureListener());
        //图片切换事件监听器
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        handler.removeMessages(TIMER);
        // The first tick runs after 1 ms so the label shows "跳过 5s" almost at once.
        handler.sendEmptyMessageDelayed(TIMER, 1);
    }

    /**
     * Counts from 5 down to 0. The ticks at about 0, 1, 2, 3, 4 and 5 seconds show 5s down to 0s,
     * and the 0 tick clicks the button.
     */
    int secondsLeft = 5;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIMER) {
                button.setText("跳过 " + secondsLeft + "s");
                if (secondsLeft == 0) {
                    button.performClick();
                    handler.removeMessages(TIMER);
                } else {
                    --secondsLeft;
                    handler.sendEmptyMessageDelayed(TIMER, 1000);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed so the handler cannot click the button after the activity is
        // gone.
        handler.removeMessages(TIMER);
    }

    /**
     * 手势识别
     */
    class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            //当前显示的是最后一张图片
            if (viewpager.getCurrentItem() == 2) {

                // The swipe must be mostly horizontal and at least minFlingDistance long. Only
                // right-to-left leaves, e.g. x from 900 to 600 is 300 ≥ 270.
                if (Math.abs(me1.getX() - me2.getX()) > Math.abs(me1.getY() - me2.getY())
                        && (me1.getX() - me2.getX() <= -minFlingDistance || me1.getX() - me2.getX() >= minFlingDistance)) {
                    if (me1.getX() - me2.getX() >= minFlingDistance) {
                        goLogin();
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 触屏式监听
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            // A fling the detector used is turned into ACTION_CANCEL before the pager sees it, so
            // the pager drops its drag instead of settling.
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(event);
    }

    private void goLogin() {
        // Stops the countdown first so a later tick cannot call goLogin a second time.
        handler.removeMessages(TIMER);

        // Committing the flag before leaving makes sure it is stored once the login screen opens.
        SpUtil.getInstance().putBoolean("guide", true);
        SpUtil.getInstance().commit();

        LoginActivity.startActivity(GuideActivity.this);
        finish();
    }

    @Override
    public void initData() {

    }

    public class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgIdArray.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Pages are never recreated; the same ImageView from mImageViews is removed here and added
         * again later.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mImageViews[position]);
        }

        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
            return mImageViews[position];
        }
    }
}
