/*
 * Shows the current user's avatar enlarged in a full-screen popup that dims the host activity
 * window while open, with an action that opens a ChangeIconPopup. The constructor inflates the
 * layout, wires the clicks and loads the avatar once. show then records the anchor, reloads the
 * avatar and displays the window. The nested ChangeIconPopup is created on first use, shown from
 * the stored anchor, and closed along with this popup in dismiss.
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
import com.valnono.health.AppInitializer;
import com.valnono.health.UserManager;
import com.valnono.health.utils.ImageLoader;

public class BigIconPopup extends PopupWindow implements View.OnClickListener {

    private View anchorView;
    private Context context;
    private RelativeLayout rootLayout;
    private TextView changeIconText;
    private ImageView iconView;
    private ChangeIconPopup iconPopup;
    private String tag = "IconBigPop";

    public BigIconPopup(Context context) {
        this.context = context;
        this.setWidth(AppInitializer.getScreenWidth());
        this.setHeight(AppInitializer.getScreenHeight());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // A non-null background lets the popup react to outside touches and the back key, so those
        // can dismiss it.
        this.setBackgroundDrawable(new ColorDrawable());
        this.setAnimationStyle(R.style.popupwindow_anim_style);
        //软键盘不会挡着popupwindow
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View view = LayoutInflater.from(this.context).inflate(R.layout.popop_bigicon,
                null);
        this.setContentView(view);
        initViews(view);
        loadIcon();
    }

    private void initViews(View view) {
        changeIconText = (TextView) view.findViewById(R.id.changeicon);
        iconView = (ImageView) view.findViewById(R.id.icon);
        // Both sides take the screen width, so the avatar is a square as wide as the screen.
        iconView.getLayoutParams().width = AppInitializer.getScreenWidth();
        iconView.getLayoutParams().height = AppInitializer.getScreenWidth();
        rootLayout = (RelativeLayout) view.findViewById(R.id.rel);
        rootLayout.setOnClickListener(this);
        changeIconText.setOnClickListener(this);
    }

    private void loadIcon() {
        // The URL is read at call time, so each show picks up an avatar changed since
        // construction; R.drawable.normal_icon is passed as the placeholder.
        String avatarUrl = UserManager.getInstance().getAvatarUrl();
        ImageLoader.getInstance().loadWithPlaceholder(this.context, avatarUrl, R.drawable.normal_icon, iconView);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.changeicon) {
            // Created on the first click and reused after that, so repeated clicks share one
            // instance.
            if (this.iconPopup == null) {
                this.iconPopup = new ChangeIconPopup(context);
            }

            if (this.iconPopup != null && !this.iconPopup.isShowing()) {
                // anchorView is set by show, which has run by the time this popup is visible and
                // clickable.
                this.iconPopup.showAtBottom(anchorView);
            }
        } else if (id == R.id.rel) {
            dismiss();
        }

    }

    @Override
    public void dismiss() {
        // Back key and outside-touch closes also go through this override, so the alpha reset and
        // the closing of the nested popup run on those routes too.
        super.dismiss();
        setWindowAlpha(1.0f);
        if (iconPopup != null && iconPopup.isShowing()) {
            iconPopup.dismiss();
        }
    }

    public void show(View parent) {
        this.anchorView = parent;
        loadIcon();
        // The guard stops a second call from showing the window twice; the avatar still reloads
        // before it.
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
        // context must be an Activity or this cast fails; 0.5 dims the whole activity window while
        // the popup shows and 1.0 restores it.
        WindowManager.LayoutParams params = ((Activity) context).getWindow()
                .getAttributes();
        params.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(params);
    }

    public interface IconSelectListener {
        void onResult(String url);
    }
}
