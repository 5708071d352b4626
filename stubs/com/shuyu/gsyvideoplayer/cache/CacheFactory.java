package com.shuyu.gsyvideoplayer.cache;

/**
 * Stand-in for GSYVideoPlayer's cache factory (not served by any registry here): keeps the cache
 * kind the app chose.
 */
public class CacheFactory {

    private static Class<?> cacheManager;

    public static void setCacheManager(Class<?> cacheManagerClass) {
        cacheManager = cacheManagerClass;
    }
}
