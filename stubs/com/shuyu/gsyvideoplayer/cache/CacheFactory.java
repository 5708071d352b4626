package com.shuyu.gsyvideoplayer.cache;

/**
 * Stand-in for GSYVideoPlayer's cache factory (not served by any registry here): takes the cache
 * kind the app chose. Nothing is played, so nothing is cached.
 */
public class CacheFactory {

    public static void setCacheManager(Class<?> cacheManagerClass) {
    }
}
