/*
 * Full-screen popup that reports a sign-in. It reads day_num, lovenum and lovenum_n from the JSON
 * passed to the constructor and writes them into three text views. The central card is sized from
 * the screen width with a 260:197 width:height ratio. The close icon dismisses it. show sets the
 * host activity window to half alpha and dismiss sets it back to full.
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
import com.valnono.health.utils.DensityUtils;

import org.json.JSONObject;

public class SignInPopup extends PopupWindow implements View.OnClickListener {

    private View anchorView;
    private Context context;
    private RelativeLayout rootLayout;
    private RelativeLayout centerLayout;
    private TextView loveText;
    private TextView dayNumText;
    private TextView nextText;
    private ImageView closeIcon;
    /**
     * Must be non-null when the constructor runs, because initViews reads it straight away.
     */
    private JSONObject data;
    private String tag = "VipQYPop";

    public SignInPopup(Context context, JSONObject data) {
        this.context = context;
        this.data = data;
        this.setWidth(AppInitializer.getScreenWidth());
        this.setHeight(AppInitializer.getScreenHeight());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable());
        this.setAnimationStyle(R.style.popupwindow_anim_style);
        //软键盘不会挡着popupwindow
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View view = LayoutInflater.from(this.context).inflate(R.layout.popop_sign,
                null);
        this.setContentView(view);
        initViews(view);
        init();
    }

    private void initViews(View view) {
        loveText = (TextView) view.findViewById(R.id.love);
        dayNumText = (TextView) view.findViewById(R.id.num);
        nextText = (TextView) view.findViewById(R.id.next);
        centerLayout = (RelativeLayout) view.findViewById(R.id.center_rel);
        closeIcon = (ImageView) view.findViewById(R.id.close);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rel);
        closeIcon.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        // The card is the screen width less 120 dp, and its height is width*197/260 in integer
        // math. For example, 1080 px with dpToPx giving 360 yields 720 wide and 720*197/260 = 545
        // high.
        centerLayout.getLayoutParams().width = AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context, 120.0F);
        centerLayout.getLayoutParams().height = (AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context, 120.0F)) * 197 / 260;
        // optString gives an empty string for a missing key, so a missing lovenum leaves just "+"
        // in loveText.
        dayNumText.setText(data.optString("day_num"));
        loveText.setText("+" + data.optString("lovenum"));
        // lovenum_n is placed between the two fixed phrases of the next-day message.
        nextText.setText("明天签到可获得" + data.optString("lovenum_n") + "爱心值");
    }


    private void init() {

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
