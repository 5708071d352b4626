package com.lzy.okgo.cache;

/**
 * Stand-in for OkGo's cache mode (not served by any registry here). The app only ever asks for
 * DEFAULT: no cache of its own, the plain HTTP rules of the OkHttp client apply.
 */
public enum CacheMode {
    DEFAULT
}
