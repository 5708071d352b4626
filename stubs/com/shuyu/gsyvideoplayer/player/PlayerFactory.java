package com.shuyu.gsyvideoplayer.player;

/**
 * Stand-in for GSYVideoPlayer's player factory (not served by any registry here): keeps the player
 * core the app chose.
 */
public class PlayerFactory {

    private static Class<?> playManager;

    public static void setPlayManager(Class<?> playManagerClass) {
        playManager = playManagerClass;
    }
}
