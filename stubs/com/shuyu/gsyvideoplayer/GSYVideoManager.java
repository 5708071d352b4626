package com.shuyu.gsyvideoplayer;

/**
 * Stand-in for GSYVideoPlayer's shared video manager (not served by any registry here): no video
 * ever plays here, so there is nothing to release.
 */
public class GSYVideoManager {

    public static void releaseAllVideos() {
    }
}
