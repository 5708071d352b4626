/*
 * Share sheet, as tall as the screen minus the status bar. Each time it opens it fetches an image
 * URL from the server and loads it into the preview. It shares that URL to WeChat chat or Moments
 * through ShareUtils, and each share button first checks that WeChat is installed. shareListener
 * shows a loading dialog when a share starts and closes it on result, error or cancel. At start it
 * also reports the share to the server and then reloads the user profile into UserManager. The
 * context is cast to both BaseAcivity and Activity, so it must be both.
 */
package com.valnono.health.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.R;
import com.valnono.health.activity.BaseAcivity;
import com.valnono.health.bean.User;
import com.valnono.health.AppInitializer;
import com.valnono.health.UserManager;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.utils.DensityUtils;
import com.valnono.health.utils.ImageLoader;
import com.valnono.health.utils.ToastUtils;
import com.valnono.health.utils.ShareUtils;
import com.valnono.health.utils.LogUtils;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.dialog.LoadingDialog;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import org.json.JSONObject;

public class SharePopup extends PopupWindow implements View.OnClickListener {

    private View anchorView;
    private Context context;
    private RelativeLayout rootLayout;
    private TextView weixinButton;
    private TextView momentsButton;
    /**
     * Assigned once in the constructor. The shareListener field initializer has already run by
     * then, so a non-null listener is handed over.
     */
    private final ShareUtils shareHelper;
    private LoadingDialog loadingDialog;
    /**
     * Null until the request in show answers with errcode 200; shareTo passes whatever this holds
     * at click time.
     */
    private String shareImageUrl;
    private ImageView shareImage;
    private String tag = "VipQYPop";

    public SharePopup(Context context) {
        this.context = context;
        this.setWidth(AppInitializer.getScreenWidth());
        // The height leaves out the status bar, so the sheet fills the area below it.
        this.setHeight(AppInitializer.getScreenHeight() - AppInitializer.getStatusBarHeight());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable());
        this.setAnimationStyle(R.style.popupwindow_anim_style);
        //软键盘不会挡着popupwindow
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View view = LayoutInflater.from(this.context).inflate(R.layout.popop_share,
                null);
        this.setContentView(view);
        initViews(view);
        loadingDialog = new LoadingDialog(context);
        // The cast requires the context to be a BaseAcivity.
        shareHelper = new ShareUtils((BaseAcivity) context, shareListener);
    }

    private void initViews(View view) {
        shareImage = (ImageView) view.findViewById(R.id.share_img);
        // The preview is the screen width less 32 dp, and its height keeps a 957:1170 width:height
        // ratio. Multiplying before dividing keeps integer precision: with a 1080 px screen and
        // dpToPx giving 96, the width is 984 and 984*1170/957 gives 1203.
        shareImage.getLayoutParams().width = AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context, 32.0F);
        shareImage.getLayoutParams().height = (AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context, 32.0F)) * 1170 / 957 ;
        weixinButton = (TextView) view.findViewById(R.id.weixin);
        momentsButton = (TextView) view.findViewById(R.id.pengyouquan);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rel);
        rootLayout.setOnClickListener(this);
        momentsButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
    }

    private void loadShareImage() {
        ImageLoader.getInstance().loadImage(this.context, shareImageUrl, shareImage);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pengyouquan:
                // Without WeChat a toast is shown and the method returns before shareTo, leaving
                // the popup open.
                if (!shareHelper.isWeixinInstalled()) {
                    ToastUtils.showShortToast(context, "您未安装微信");
                    return;
                }
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.weixin:
                if (!shareHelper.isWeixinInstalled()) {
                    ToastUtils.showShortToast(context, "您未安装微信");
                    return;
                }
                shareTo(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.rel:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setWindowAlpha(1.0f);
    }

    public void show(View parent) {
        this.anchorView = parent;
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            setWindowAlpha(0.5F);
            // The request goes out only when the popup actually opens, so the preview refreshes on
            // each show.
            API_User.ins().xiaochengxuma(tag, new JsonResponseCallback() {
                @Override
                public boolean onJsonResponse(JSONObject response, int errcode, String errmsg, int callId, boolean fromCache) {
                    if (errcode == 200) {
                        LogUtils.e(response.toString());
                        // optString yields an empty string when img_url is absent, so the URL is
                        // never null after a 200 reply.
                        shareImageUrl=response.optString("img_url");
                        loadShareImage();
                    }
                    return false;
                }
            });
        }

    }

    /**
     * 设置窗口透明度
     *
     * @param bgAlpha 透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams params = ((Activity) context).getWindow()
                .getAttributes();
        params.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(params);
    }

    /**
     * A field initializer runs before the constructor body, which is why the constructor can pass
     * this listener to ShareUtils.
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // The dialog opens here, and onResult, onError and onCancel each close it.
            SocializeUtils.safeShowDialog(loadingDialog);
            LogUtils.e("share  onStart");
            // The share report's errcode is not checked; the user refresh runs whatever it
            // returns.
            API_User.ins().share(tag, new JsonResponseCallback() {
                @Override
                public boolean onJsonResponse(JSONObject response, int errcode, String errmsg, int callId, boolean fromCache) {
                    // refresh the stored user after reporting the share
                    API_User.ins().userinfo(tag, new JsonResponseCallback() {
                        @Override
                        public boolean onJsonResponse(JSONObject response, int errcode, String errmsg, int callId, boolean fromCache) {
                            if (errcode == 200) {
                                User user = JsonUtil.fromJson(response.toString(), User.class);
                                UserManager.getInstance().saveUser(user);
                            }
                            return false;
                        }
                    });
                    return false;
                }
            });
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(loadingDialog);
            LogUtils.e("share  onResult");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(loadingDialog);
            LogUtils.e("share  onError==" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(loadingDialog);
            LogUtils.e("share  onCancel");
        }
    };

    private void shareTo(SHARE_MEDIA shareMedia) {
        // Shares the fetched URL string, not the bitmap shown in the ImageView.
        shareHelper.shareImage(shareMedia, shareImageUrl);
    }

}
