package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Stand-in for GSYVideoPlayer's shared video manager (not served by any registry here): it knows
 * the player whose video was started last and releases it.
 */
public class GSYVideoManager {

    private static StandardGSYVideoPlayer current;

    /**
     * Called by a player when it starts its video; the previous one is released.
     */
    public static void setCurrent(StandardGSYVideoPlayer player) {
        if (current != null && current != player) {
            current.release();
        }
        current = player;
    }

    public static void releaseAllVideos() {
        if (current != null) {
            current.release();
            current = null;
        }
    }
}
