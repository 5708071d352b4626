package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for UMeng share's image (not served by any registry here): the image URL to share and
 * its thumbnail.
 */
public class UMImage {

    private final String imageUrl;
    private UMImage thumb;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
