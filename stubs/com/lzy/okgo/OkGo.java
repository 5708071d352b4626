package com.lzy.okgo;

import android.app.Application;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the OkGo HTTP library (not served by any registry here): it only keeps the OkHttp
 * client the app builds, so that the app's own HttpUtils sends every request through that client
 * (its timeouts and cookie jar).
 */
public class OkGo {

    private static final OkGo instance = new OkGo();

    private OkHttpClient okHttpClient;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return instance;
    }

    public OkGo init(Application app) {
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
