package com.valnono.health.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valnono.health.AppBuildConfig;

/**
 * App information.
 */
public class AppUtils {

    /**
     * The installed versionName, or AppBuildConfig.VERSION_NAME when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return AppBuildConfig.VERSION_NAME;
        }
    }
}
