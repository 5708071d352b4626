package com.valnono.health.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * System WebView set up for the app's H5 pages: JavaScript and DOM storage on, pages fitted to
 * the screen width, pinch zoom without the on-screen zoom buttons. The screen sets its own client.
 */
public class LSWebView extends WebView {

    public LSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }
}
