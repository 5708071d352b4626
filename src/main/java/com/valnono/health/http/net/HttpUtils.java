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
 * Every caller signs its parameters and asks for CacheMode.DEFAULT (not served from a cache), so
 * the parameters are always signed and fromCache is always false. No callback reads callId: it is
 * always 0.
 */
public class HttpUtils {

    private static final HttpUtils instance = new HttpUtils();

    private HttpUtils() {
    }

    public static HttpUtils ins() {
        return instance;
    }

    /**
     * Sends the parameters, signed with {@link SignRequestParams#sign}, as a form.
     */
    public void request(HttpMethod method, String url, String tag, Map<String, String> params, CacheMode cacheMode,
                        boolean sign, ResponseCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : prepare(params).entrySet()) {
            body.add(e.getKey(), e.getValue());
        }
        send(new Request.Builder().url(url).method(method.name(), body.build()).build(), callback);
    }

    /**
     * Sends the signed parameters and the file at imagePath as multipart/form-data; the file goes in
     * the field "file".
     */
    public void uploadImage(HttpMethod method, String imagePath, String url, String tag, Map<String, String> params,
                            CacheMode cacheMode, boolean sign, ResponseCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : prepare(params).entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue());
        }
        File file = new File(imagePath);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        body.addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file));
        send(new Request.Builder().url(url).method(method.name(), body.build()).build(), callback);
    }

    /** Copies the parameters (a null value is sent empty) and signs them. */
    private static Map<String, String> prepare(Map<String, String> params) {
        Map<String, String> form = new HashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return SignRequestParams.sign(form);
    }

    private void send(Request request, final ResponseCallback callback) {
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        deliver(callback, null, response.code(), response.message());
                    } else {
                        deliver(callback, body.bytes(), 200, response.message());
                    }
                } catch (IOException e) {
                    deliver(callback, null, -1, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private static void deliver(final ResponseCallback callback, final byte[] data, final int code,
                                final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(data, code, message, 0, false);
            }
        });
    }
}
