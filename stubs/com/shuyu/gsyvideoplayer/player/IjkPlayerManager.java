package com.shuyu.gsyvideoplayer.player;

/**
 * Stand-in for GSYVideoPlayer's ijkplayer core (not served by any registry here): only the type
 * and the log level the app sets. There is no native player here.
 */
public class IjkPlayerManager {

    private static int logLevel;

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
