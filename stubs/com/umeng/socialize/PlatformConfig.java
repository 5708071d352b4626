package com.umeng.socialize;

/**
 * Stand-in for UMeng share's platform keys (not served by any registry here): keeps the WeChat app
 * id and secret the app configures.
 */
public class PlatformConfig {

    private static String weixinAppId;
    private static String weixinAppSecret;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }
}
