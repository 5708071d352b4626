/*
 * Loads the URL given in the "url" extra into an LSWebView. The title bar takes the page title at
 * page start and at page finish, unless the title is null or contains "HQWebServer". The progress
 * bar is hidden after a page finishes. When the extra exactly matches one fixed address, the
 * screen first sets a fixed title and calls API_User.znwd.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valnono.health.R;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.utils.LogUtils;
import com.valnono.health.views.LSWebView;

import org.json.JSONObject;

public class WebActivity extends BaseAcivity {
    private String TAG="WebActivity";
    private boolean interceptBack = true;

    private LSWebView webview;
    private ProgressBar progress;

    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);         // 可以在非Activity的类中跳转Activity
        context.startActivity(intent);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView() {
        // Sets a translucent pixel format for the window before any content is loaded.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        initTitle("", new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        // The match is exact, so any change in the query string or the scheme skips this branch.
        // The fixed title set here can be replaced by the page title in the WebViewClient
        // callbacks below.
        if(TextUtils.equals(getIntent().getStringExtra("url"),"https://h5.witspring.com/jd/body/bodyparts")) {
            setTieleText("智能问答");
            API_User.ins().znwd(TAG,new JsonResponseCallback() {
                @Override
                public boolean onJsonResponse(JSONObject resp, int errCode, String errMsg, int callId, boolean fromCache) {
                    if (errCode == 200) {
                        TextUtils.equals("ok", errMsg);
                    }
                    return false;
                }
            });
        }
        webview = (LSWebView) findViewById(R.id.webview);
        progress = (ProgressBar) findViewById(R.id.progress);

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.logError(view.getTitle());
                // A page that has just started may have no title yet (null).
                if(view.getTitle() != null && !view.getTitle().contains("HQWebServer"))
                    setTieleText(view.getTitle());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if(view.getTitle() != null && !view.getTitle().contains("HQWebServer"))
                    setTieleText(view.getTitle());
                // The progress bar is hidden here and never shown again, so later page loads show
                // no progress.
                progress.setVisibility(View.GONE);
             }
        });

        // The URL is loaded only after the client is set, so the title callbacks also run for this
        // first load.
        webview.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void initData() {

    }
}
