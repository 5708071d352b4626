package com.valnono.health.http.net;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.valnono.health.http.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the app's requests through the OkHttpClient that AppInitializer gives to OkGo (so they
 * share its cookies and timeouts) and reports to a {@link ResponseCallback} on the main thread:
 * <ul>
 * <li>a 2xx answer: the body as byte[], code 200;</li>
 * <li>any other HTTP answer: no data, its HTTP code and message;</li>
 * <li>a request that failed (no answer, body not readable): no data, code -1.</li>
 * </ul>
 * Each request gets a sequence number passed as callId; fromCache is always false (no caller asks
 * for anything but CacheMode.DEFAULT, which is not served from a cache).
 */
public class HttpUtils {

    /** Multipart field name of the file sent by {@link #uploadImage}. */
    public static final String FILE_FIELD = "file";

    private static volatile HttpUtils instance;

    private final AtomicInteger callIds = new AtomicInteger();

    private HttpUtils() {
    }

    public static HttpUtils ins() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the parameters as a form.
     *
     * @param sign when true the parameters are signed with {@link SignRequestParams#sign}
     */
    public void connected(HttpMethod method, String url, String tag, Map<String, String> params, CacheMode cacheMode,
                          boolean sign, ResponseCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : prepare(params, sign).entrySet()) {
            body.add(e.getKey(), e.getValue());
        }
        send(new Request.Builder().tag(tag).url(url).method(method.name(), body.build()).build(), callback);
    }

    /**
     * Sends the parameters and the file at imagePath as multipart/form-data; the file goes in the
     * field {@link #FILE_FIELD}.
     */
    public void uploadImage(HttpMethod method, String imagePath, String url, String tag, Map<String, String> params,
                            CacheMode cacheMode, boolean sign, ResponseCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : prepare(params, sign).entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue());
        }
        File file = new File(imagePath);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        body.addFormDataPart(FILE_FIELD, file.getName(), RequestBody.create(mediaType, file));
        send(new Request.Builder().tag(tag).url(url).method(method.name(), body.build()).build(), callback);
    }

    /** Copies the parameters (a null value is sent empty) and signs them if asked. */
    private static Map<String, String> prepare(Map<String, String> params, boolean sign) {
        Map<String, String> form = new HashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return sign ? SignRequestParams.sign(form) : form;
    }

    private void send(Request request, final ResponseCallback callback) {
        final int callId = callIds.incrementAndGet();
        callback.onPreRequest();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, -1, String.valueOf(e.getMessage()), callId);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        deliver(callback, null, response.code(), response.message(), callId);
                    } else {
                        deliver(callback, body.bytes(), 200, response.message(), callId);
                    }
                } catch (IOException e) {
                    deliver(callback, null, -1, String.valueOf(e.getMessage()), callId);
                }
            }
        });
    }

    private static void deliver(final ResponseCallback callback, final byte[] data, final int code,
                                final String message, final int callId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(data, code, message, callId, false);
            }
        });
    }
}
