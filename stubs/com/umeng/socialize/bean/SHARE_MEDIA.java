package com.umeng.socialize.bean;

/**
 * Stand-in for UMeng share's platform list (not served by any registry here): the two WeChat
 * targets the app shares to, chat and moments.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
