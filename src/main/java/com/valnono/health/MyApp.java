/*
 * Application entry point. Only in the app's main process does it initialise the X5 web core, the
 * shared AppInitializer setup, the push and analytics SDKs and a share platform config. It also
 * runs three independent 60-tick countdowns on one Handler, one each for LOGIN_CODE, FIND_PWD_CODE
 * and REGIEST_CODE, ticking once per second. Each tick posts its current count to EventDispatcher
 * under its own event id. setLoginCode, setFindCode and setRegiestCode start or restart a
 * countdown, and reset stops all three.
 */
package com.valnono.health;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.valnono.health.event.EventDispatcher;
import com.valnono.health.utils.ChannelUtil;
import com.valnono.health.utils.LogUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class MyApp extends Application {

    /**
     * Set in onCreate before the main-process check, so it is available in every process of the
     * app.
     */
    public static MyApp application;//自定义Application

    private final int LOGIN_CODE = 101;
    private final int FIND_PWD_CODE = 102;
    private final int REGIEST_CODE = 103;
    /**
     * Per-countdown tick counters; each climbs toward 60 and drops back to 0 when its countdown
     * ends or reset runs.
     */
    private int code_login = 0;
    private int code_find = 0;
    private int code_regiest = 0;
    /**
     * Delay between ticks in milliseconds; the first tick is sent at once, so the sixtieth arrives
     * about 59 seconds later.
     */
    private int mills = 1000;

    /**
     * Created by the no-argument constructor in a field initializer, so it binds to the looper of
     * the thread building the Application, the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_CODE:
                    LogUtils.e("LOGIN_CODE");
                    // Trace: tick 1 posts 1 and schedules the next; tick 59 posts 59; tick 60 hits
                    // the limit, zeroes the counter and posts 0, so listeners see 1 to 59 and then
                    // 0.
                    code_login++;
                    if (code_login >= 60) {
                        code_login = 0;
                        // Drops any tick still queued so nothing fires after the limit.
                        handler.removeMessages(LOGIN_CODE);
                    } else {
                        handler.sendEmptyMessageDelayed(LOGIN_CODE, mills);
                    }
                    EventDispatcher.getInstance().post(4370, 0, code_login, null);
                    break;
                case FIND_PWD_CODE:
                    // Same 60-tick scheme as LOGIN_CODE, with its own counter and event id.
                    code_find++;
                    if (code_find >= 60) {
                        code_find = 0;
                        handler.removeMessages(FIND_PWD_CODE);
                    } else {
                        handler.sendEmptyMessageDelayed(FIND_PWD_CODE, mills);
                    }
                    EventDispatcher.getInstance().post(4371, 0, code_find, null);
                    break;

                case REGIEST_CODE:
                    // Same 60-tick scheme again, independent of the other two countdowns.
                    code_regiest++;
                    if (code_regiest >= 60) {
                        code_regiest = 0;
                        handler.removeMessages(REGIEST_CODE);
                    } else {
                        handler.sendEmptyMessageDelayed(REGIEST_CODE, mills);
                    }
                    EventDispatcher.getInstance().post(4372, 0, code_regiest, null);
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;

        // Secondary processes of the same package skip every SDK setup call below.
        if (isAppMainProcess()) {
            //x5内核初始化接口
            QbSdk.initX5Environment(this, null);
            // Runs after the X5 call and before the push and analytics SDKs; repeat calls are
            // ignored by AppInitializer's flag.
            AppInitializer.getInstance().init(this);

            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
            // The channel is appended to the package name, e.g. package p and channel c give p_c.
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getPackageName() + "_" + ChannelUtil.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "");
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            UMConfigure.setLogEnabled(true);
            reset();
        }
    }

    /**
     * Stops all three countdowns and zeroes their counters, so the next set call starts again from
     * 1.
     */
    public void reset() {
        code_login = 0;
        code_find = 0;
        code_regiest = 0;
        handler.removeMessages(LOGIN_CODE);
        handler.removeMessages(FIND_PWD_CODE);
        handler.removeMessages(REGIEST_CODE);
    }

    /**
     * Removing first keeps a single tick chain; the counter is not reset, so a restart
     * mid-countdown continues from its current count unless reset ran.
     */
    public void setLoginCode() {
        handler.removeMessages(LOGIN_CODE);
        handler.sendEmptyMessage(LOGIN_CODE);
    }

    public void setFindCode() {
        handler.removeMessages(FIND_PWD_CODE);
        handler.sendEmptyMessage(FIND_PWD_CODE);
    }

    public void setRegiestCode() {
        handler.removeMessages(REGIEST_CODE);
        handler.sendEmptyMessage(REGIEST_CODE);
    }


    /**
     * The main process is named exactly like the package, while secondary ones are named
     * package:suffix and compare unequal. An empty name or any exception counts as main, so setup
     * runs rather than being skipped.
     */
    public boolean isAppMainProcess() {
        try {
            String processName = getProcessNameByPid(this, android.os.Process.myPid());
            if (TextUtils.isEmpty(processName)) {
                return true;
            }
            if (getPackageName().equalsIgnoreCase(processName)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install loads the secondary dex files here, before onCreate, so classes outside
        // the main dex are reachable during setup.
        MultiDex.install(this);
    }

    /**
     * 通过此方法来获取app的进程的名字。
     *
     * @param pid 进程的id
     * @return app的进程的名字
     */
    public String getProcessNameByPid(Context context, int pid) {
        // getRunningAppProcesses may return null; the resulting exception is caught in
        // isAppMainProcess, and a pid with no match yields "".
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return "";
    }
}
