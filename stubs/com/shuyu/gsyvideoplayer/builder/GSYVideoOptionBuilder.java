package com.shuyu.gsyvideoplayer.builder;

/**
 * Stand-in for GSYVideoPlayer's option builder (not served by any registry here): it takes the
 * player options the app sets. Nothing plays here, so nothing reads them.
 */
public class GSYVideoOptionBuilder {

    public GSYVideoOptionBuilder setShrinkImageRes(int shrinkImageRes) {
        return this;
    }

    public GSYVideoOptionBuilder setEnlargeImageRes(int enlargeImageRes) {
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) {
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        return this;
    }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) {
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean lockLand) {
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        return this;
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean needLockFull) {
        return this;
    }
}
