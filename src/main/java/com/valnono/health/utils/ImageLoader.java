package com.valnono.health.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads URLs into ImageViews with Glide. A null or empty URL shows the placeholder (or nothing
 * when there is none) and clears the image shown before. The placeholder also stands for a failed
 * load. display and loadAvatar skip the caches, so an image that changes under the same URL
 * (captcha refresh, new avatar) is fetched again; loadCircle crops to a circle.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void display(Context context, String url, ImageView view) {
        display(context, url, 0, view);
    }

    public void display(Context context, String url, int placeholderRes, ImageView view) {
        load(context, url, placeholderRes, view, false, true);
    }

    public void load(Context context, String url, ImageView view) {
        load(context, url, 0, view);
    }

    public void load(Context context, String url, int placeholderRes, ImageView view) {
        load(context, url, placeholderRes, view, false, false);
    }

    public void loadImage(Context context, String url, ImageView view) {
        load(context, url, 0, view);
    }

    public void loadImage(Context context, String url, int placeholderRes, ImageView view) {
        load(context, url, placeholderRes, view);
    }

    public void loadWithPlaceholder(Context context, String url, int placeholderRes, ImageView view) {
        load(context, url, placeholderRes, view);
    }

    public void loadAvatar(Context context, String url, int placeholderRes, ImageView view) {
        load(context, url, placeholderRes, view, false, true);
    }

    public void loadCircle(Context context, String url, int placeholderRes, ImageView view) {
        load(context, url, placeholderRes, view, true, false);
    }

    /**
     * @param placeholderRes drawable shown while loading, on failure and for an empty URL; 0 for none
     * @param circle         crop the image to a circle
     * @param fresh          skip the memory and disk cache
     */
    private void load(Context context, String url, int placeholderRes, ImageView view, boolean circle, boolean fresh) {
        RequestOptions options = new RequestOptions();
        if (placeholderRes != 0) {
            options = options.placeholder(placeholderRes).error(placeholderRes);
        }
        if (circle) {
            options = options.circleCrop();
        }
        if (fresh) {
            options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        String model = TextUtils.isEmpty(url) ? null : url;
        Glide.with(context).load(model).apply(options).into(view);
    }
}
