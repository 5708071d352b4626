package com.valnono.health.jpush;

/**
 * Small helpers for push messages.
 */
public class JPushUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
