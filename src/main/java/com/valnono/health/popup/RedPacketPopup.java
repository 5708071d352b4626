/*
 * Full-screen popup that reveals a reward: a flip card, a line built around inviteName, and the
 * money text. Tapping the card flips it once with a 700 ms animation. The close icon is the only
 * view whose click dismisses it here. It enters with the top animation style, dims the host
 * activity window while shown and restores it on dismiss.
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
import android.widget.TextView;

import com.valnono.health.R;
import com.valnono.health.AppInitializer;
import com.valnono.health.views.EasyFlipView;

public class RedPacketPopup extends PopupWindow implements View.OnClickListener {

    private View anchorView;
    private Context context;
    private ImageView closeIcon;
    private EasyFlipView flipView;
    private TextView countText;
    private String inviteName;
    private String money;
    private String tag = "HongBaoPop";
    /**
     * Set on the first card tap and never cleared, so each instance flips at most once.
     */
    private boolean flipped;
    private TextView moneyText;

    public RedPacketPopup(Context context, String inviteName, String money) {
        this.context = context;
        this.inviteName = inviteName;
        this.money = money;
        this.setWidth(AppInitializer.getScreenWidth());
        this.setHeight(AppInitializer.getScreenHeight());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable());
        this.setAnimationStyle(R.style.popupwindow_anim_style_top);
        //软键盘不会挡着popupwindow
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View view = LayoutInflater.from(this.context).inflate(R.layout.popop_hongbao,
                null);
        this.setContentView(view);
        initViews(view);
        setupFlip();
    }

    private void initViews(View view) {
        closeIcon = (ImageView) view.findViewById(R.id.close);
        flipView = (EasyFlipView) view.findViewById(R.id.flipView);
        countText = (TextView) view.findViewById(R.id.count);
        moneyText = (TextView) view.findViewById(R.id.money);
        closeIcon.setOnClickListener(this);
        // The two fixed strings wrap inviteName, e.g. an inviteName of "3" gives 成功邀请3名会员.
        countText.setText("成功邀请" + inviteName + "名会员");
        moneyText.setText(money);
    }

    private void setupFlip() {
        // The card has its own listener, separate from onClick, so card taps never reach the
        // dismiss branch.
        flipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flip only once
                if (!flipped) {
                    flipped = true;
                    // The duration is set before flipTheView so that this flip runs for 700 ms.
                    flipView.setFlipDuration(700);
                    flipView.flipTheView();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the close icon's id leads to dismiss.
        if (id == R.id.close) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Back key and outside touches also go through this override, so the activity alpha
        // returns to 1.0 on those closes.
        super.dismiss();
        setWindowAlpha(1.0f);
    }

    public void show(View parent) {
        this.anchorView = parent;
        // The guard keeps a repeated call from showing the window twice or re-dimming it.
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
        // context must be an Activity for this cast; 0.5 dims the activity window and 1.0 restores
        // it.
        WindowManager.LayoutParams params = ((Activity) context).getWindow()
                .getAttributes();
        params.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(params);
    }
}
