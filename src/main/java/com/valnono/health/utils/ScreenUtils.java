/*
 * Gets the window service, fills a DisplayMetrics for the default display, and returns its width
 * or height in pixels. Both methods do the same lookup and differ only in the field they read.
 */
package com.valnono.health.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 获取屏幕参数工具类
 * 
 */
public class ScreenUtils {

	/**
	 * 获取屏幕的宽度
	 * 
	 * @param context
	 * @return 屏幕的宽度
	 */
	public static int getScreenWidth(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		// getMetrics fills the new DisplayMetrics in place instead of returning a value.
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * 获取屏幕的高度
	 * 
	 * @param context
	 * @return 屏幕的高度
	 */
	public static int getScreenHeight(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

}
