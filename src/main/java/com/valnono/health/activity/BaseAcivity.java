/*
 * Base for the app's screens. onCreate runs onCreateBefore, then the layout, init, status bar
 * setup, initView and initData in that order, and subclasses fill in those hooks. Two bus events
 * are handled: 4384 finishes any created screen, while 4385 reaches only the screen in front,
 * which opens SplashActivity and shows a long toast. The user record is reloaded on every resume
 * and restart.
 */
package com.valnono.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.UserManager;
import com.valnono.health.event.EventBus;
import com.valnono.health.event.EventListener;
import com.valnono.health.utils.StatusBarUtil;
import com.valnono.health.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseAcivity extends AppCompatActivity {

    private TextView titletext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The only hook that runs before super.onCreate.
        onCreateBefore();
        super.onCreate(savedInstanceState);
        // A layout id of zero or less skips setContentView.
        if (getLayoutRes() > 0) {
            setContentView(getLayoutRes());
        }
        init(savedInstanceState);
        StatusBarUtil.init(this);
        initView();
        initData();

        // Stays registered until onDestroy, so a 4384 post finishes this screen even when it is in
        // the background.
        EventBus.getInstance().register(4384, listenter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        UserManager.getInstance().loadUser(null);
    }

    public void onCreateBefore() {
    }

    protected void init(Bundle savedInstanceState) {
    }

    public abstract void initView();

    public abstract void initData();

    public abstract int getLayoutRes();

    public void initTitle(String text, OnBackClickListener listener) {
        initTitle(text, false, listener);
    }

    /**
     * Expects the layout to hold views with ids titletext, back and height; the height view is
     * sized to the screen width and status bar height. A null listener makes the back button do
     * nothing.
     */
    public void initTitle(String text, boolean light, final OnBackClickListener listener) {
        titletext = (TextView) this.findViewById(R.id.titletext);
        titletext.setText(text);
        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onBackClick();
            }
        });
        this.findViewById(R.id.height).getLayoutParams().width = AppInitializer.getScreenWidth();
        this.findViewById(R.id.height).getLayoutParams().height = AppInitializer.getStatusBarHeight();
        StatusBarUtil.setTitleMode(this, light);
    }

    /**
     * Has no effect before initTitle has run, since titletext is null until then.
     */
    public void setTieleText(String titleName) {
        if (titletext != null)
            titletext.setText(titleName);
    }

    public interface OnBackClickListener {
        void onBackClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        UserManager.getInstance().loadUser(null);
        // Registered only between onResume and onPause, so only the screen in front answers 4385
        // and one splash screen opens, not one per screen in the stack.
        EventBus.getInstance().register(4385, listenter);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        EventBus.getInstance().unregister(4385, listenter);
    }

    EventListener listenter = new EventListener() {
        @Override
        public void onEvent(int eventID, int arg1, int arg2, Object obj) {
            if (eventID == 4385) {
                Intent intent = new Intent(BaseAcivity.this, SplashActivity.class);
                startActivity(intent);
                ToastUtils.showLongToast(BaseAcivity.this, "您的账号已在其它设备登录");
            } else if (eventID == 4384) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(4384, listenter);
    }

}
