package com.valnono.health.utils;

import android.os.Environment;

/**
 * External storage state.
 */
public class SdCardUtils {

    /**
     * True when external storage is mounted read-write.
     */
    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
