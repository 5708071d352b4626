package com.umeng.socialize;

/**
 * Stand-in for UMeng share's platform keys (not served by any registry here): takes the WeChat app
 * id and secret the app configures. No share reaches WeChat here, so nothing uses them.
 */
public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}
