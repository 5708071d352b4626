package com.shuyu.gsyvideoplayer.player;

/**
 * Stand-in for GSYVideoPlayer's ijkplayer core (not served by any registry here): only the type
 * and the log level call the app makes. There is no native player here, so nothing logs.
 */
public class IjkPlayerManager {

    public static void setLogLevel(int level) {
    }
}
