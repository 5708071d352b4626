/*
 * Full-screen popup offering a name verification step. Its go button opens NameOauthActivity and
 * then closes the popup, while cancel and close only close it. show sets the host activity window
 * to half alpha and dismiss sets it back to full, so the two calls bracket the dimmed state.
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
import com.valnono.health.activity.NameOauthActivity;
import com.valnono.health.AppInitializer;

public class OauthVipPopup extends PopupWindow implements View.OnClickListener {

    private View anchorView;
    private Context context;
    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    private TextView goButton;
    private ImageView closeIcon;
    private TextView cancelButton;
    private String tag = "VipQYPop";

    public OauthVipPopup(Context context) {
        this.context = context;
        this.setWidth(AppInitializer.getScreenWidth());
        this.setHeight(AppInitializer.getScreenHeight());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // A non-null background lets outside touches and the back key reach the popup's dismissal
        // handling.
        this.setBackgroundDrawable(new ColorDrawable());
        this.setAnimationStyle(R.style.popupwindow_anim_style);
        //软键盘不会挡着popupwindow
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View view = LayoutInflater.from(this.context).inflate(R.layout.popop_gooauth,
                null);
        this.setContentView(view);
        initViews(view);
        init();
    }

    private void initViews(View view) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.rel);
        goButton = (TextView) view.findViewById(R.id.go);
        closeIcon = (ImageView) view.findViewById(R.id.close);
        cancelButton = (TextView) view.findViewById(R.id.cancel);
        closeIcon.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        goButton.setOnClickListener(this);
    }

    private void init() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel falls through to close, so both ids take the same dismissal path.
            case R.id.cancel:
            case R.id.close:
                dismiss();
                break;
            case R.id.go:
                // The activity is started from this popup's context first; dismiss then restores
                // the window alpha of that same context.
                NameOauthActivity.startActivity(context);
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Back key and outside touches reach this override as well, so the alpha goes back to 1.0
        // on those closes too.
        super.dismiss();
        setWindowAlpha(1.0f);
    }

    public void show(View parent) {
        this.anchorView = parent;
        // The guard keeps a repeated call from showing the window again or re-dimming it.
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            setWindowAlpha(0.5F);
        }
    }

    /**
     * 设置窗口透明度
     *
     * @param bgAlpha 透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        // context must be an Activity for this cast; show passes 0.5 and dismiss passes 1.0.
        WindowManager.LayoutParams params = ((Activity) context).getWindow()
                .getAttributes();
        params.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(params);
    }
}
