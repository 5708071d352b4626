package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for UMeng's share service (not served by any registry here). Both platforms are
 * WeChat's, and there is no WeChat SDK here to hand a share to, so a share reports its start and
 * then an error, as the service does when it cannot reach the WeChat app.
 */
public class UMShareAPI {

    /** WeChat's package: both platforms share through it. */
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /**
     * Results of the platform app come back here. No share is ever handed to WeChat, so none is
     * waiting for one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void doShare(Activity activity, ShareAction action, UMShareListener listener) {
        listener.onStart(action.platform);
        listener.onError(action.platform, new Exception("WeChat share SDK is not available"));
    }

    /**
     * Whether the platform's app (WeChat, for both platforms) is installed, as the PackageManager
     * knows it.
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
