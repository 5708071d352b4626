package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for UMeng share's image (not served by any registry here): the image to share and its
 * thumbnail. No share reaches WeChat here, so nothing reads them.
 */
public class UMImage {

    public UMImage(Context context, String imageUrl) {
    }

    public void setThumb(UMImage thumb) {
    }
}
