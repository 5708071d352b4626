package com.shuyu.gsyvideoplayer.player;

/**
 * Stand-in for GSYVideoPlayer's player factory (not served by any registry here): takes the player
 * core the app chose. There is no core here.
 */
public class PlayerFactory {

    public static void setPlayManager(Class<?> playManagerClass) {
    }
}
