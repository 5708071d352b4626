package com.valnono.health.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnono.health.MyApp;

/**
 * Editor-style access to the app's preferences: put* calls are collected and written by
 * commit(). It keeps no store of its own: reads go through SpUtils and writes go to the same
 * SharedPreferences file (SpUtils.FILE_NAME). The Context is MyApp.application, which MyApp sets
 * first thing in onCreate in every process.
 */
public class SpUtil {

    private static SpUtil instance;

    // Pending changes since the last commit()
    private SharedPreferences.Editor editor;

    private SpUtil() {
    }

    public static synchronized SpUtil getInstance() {
        if (instance == null) {
            instance = new SpUtil();
        }
        return instance;
    }

    private static Context context() {
        return MyApp.application;
    }

    private synchronized SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = context().getSharedPreferences(SpUtils.FILE_NAME, Context.MODE_PRIVATE).edit();
        }
        return editor;
    }

    public void putString(String key, String value) {
        editor().putString(key, value);
    }

    public String getString(String key, String defValue) {
        return SpUtils.getString(context(), key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        editor().putBoolean(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return SpUtils.getBoolean(context(), key, defValue);
    }

    public void putInt(String key, int value) {
        editor().putInt(key, value);
    }

    public int getInt(String key, int defValue) {
        return SpUtils.getInt(context(), key, defValue);
    }

    /**
     * Writes the pending put* changes to disk and starts a new batch.
     */
    public synchronized void commit() {
        editor().commit();
        editor = null;
    }
}
