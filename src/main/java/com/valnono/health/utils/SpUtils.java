package com.valnono.health.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharePreference工具类
 * 
 */
public class SpUtils {
	/**
	 * Blocks instantiation; every member is static.
	 */
	private SpUtils() {
		throw new UnsupportedOperationException("u can't fuck me...");
	}

	/**
	 * 文件名字
	 */
	public static String FILE_NAME = "ANCROID_UTIL_CODE";

	/**
	 * 保存String值到SharePreferences
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean putString(Context context, String key, String value) {
		// commit() writes to disk synchronously and returns whether the write succeeded, so
		// calling it on the main thread blocks until the write ends.
		return getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * 获取String值
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	/**
	 * 获取String值
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	/**
	 * 保存int值到SharePreferences
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean putInt(Context context, String key, int value) {
		return getPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * 获取int值
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getInt(Context context, String key) {
		// A missing key gives -1, which can't be told apart from a stored -1.
		return getInt(context, key, -1);
	}

	/**
	 * 获取int值
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static int getInt(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	/**
	 * 保存long值到SharePreferences
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean putLong(Context context, String key, long value) {
		return getPreferences(context).edit().putLong(key, value).commit();
	}

	/**
	 * 获取long值
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static long getLong(Context context, String key) {
		// A missing key gives -1L, indistinguishable from a stored -1L.
		return getLong(context, key, -1L);
	}

	/**
	 * 获取long值
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static long getLong(Context context, String key, long defValue) {
		return getPreferences(context).getLong(key, defValue);
	}

	/**
	 * 保存float值到SharePreferences
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean putFloat(Context context, String key, float value) {
		return getPreferences(context).edit().putFloat(key, value).commit();
	}

	/**
	 * 获取float值
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static float getFloat(Context context, String key) {
		// A missing key gives -1.0F, indistinguishable from a stored -1.0F.
		return getFloat(context, key, -1.0F);
	}

	/**
	 * 获取float值
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static float getFloat(Context context, String key, float defValue) {
		return getPreferences(context).getFloat(key, defValue);
	}

	/**
	 * 保存boolean值到SharePreferences
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean putBoolean(Context context, String key, boolean value) {
		return getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * 获取boolean值,默认false
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	/**
	 * 获取boolean值
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static boolean getBoolean(Context context, String key,
			boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	/**
	 * 获取sharedPreferences
	 * 
	 * @param context
	 * @return
	 */
	private static SharedPreferences getPreferences(Context context) {
		// Every getter and setter opens the private file named by FILE_NAME. FILE_NAME is not
		// final, so reassigning it sends later calls to a different file. Reading a key with a
		// getter of another type than the one it was stored with throws ClassCastException.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
