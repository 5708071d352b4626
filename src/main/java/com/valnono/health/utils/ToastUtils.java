/*
 * Shows centered toasts with at most one on screen. A static field holds the last toast, and each
 * call cancels it before making and showing a new one. A message equal to "ok" is dropped.
 */
package com.valnono.health.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 显示toast的工具类
 * 
 */
public class ToastUtils {
	// 使用一个全局变量去控制toast
	private static Toast currentToast;

	/**
	 * 居中显示长时间toast
	 */
	public static void showLongToast(Context context, String msg) {
		// 不显示ok
		if (TextUtils.equals("ok", msg)) {
			return;
		}

		// 干掉了原先的toast
		if (currentToast != null) {
			currentToast.cancel();
		}
		currentToast = null;

		// 去显示最新的toast
		if (currentToast == null) {
			currentToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		}
		// CENTER with zero offsets places the toast in the middle of the screen instead of its
		// default position.
		currentToast.setGravity(Gravity.CENTER, 0, 0);
		currentToast.setText(msg);
		currentToast.show();
	}

	/**
	 * 居中显示短时间toast
	 */
	public static void showShortToast(Context context, String msg) {
		// 不显示ok
		if (TextUtils.equals("ok", msg)) {
			return;
		}

		// 干掉了原先的toast
		if (currentToast != null) {
			currentToast.cancel();
		}
		currentToast = null;

		// 去显示最新的toast
		if (currentToast == null) {
			// This is the only line that differs from showLongToast: it uses LENGTH_SHORT.
			currentToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		}
		currentToast.setGravity(Gravity.CENTER, 0, 0);
		currentToast.setText(msg);
		currentToast.show();
	}
}
