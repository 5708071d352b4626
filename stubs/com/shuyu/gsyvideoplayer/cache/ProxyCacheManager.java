package com.shuyu.gsyvideoplayer.cache;

/**
 * Stand-in for GSYVideoPlayer's proxy cache (not served by any registry here): only the type, which
 * the app names as its cache choice. Nothing is played, so nothing is cached.
 */
public class ProxyCacheManager {
}
