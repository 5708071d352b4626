/*
 * Shows a full-screen card describing one membership benefit at a time. The constructor inflates
 * and sizes the frame, then fills a map from category label to cell layout. showCategory swaps the
 * single cell held in the ll container; for the two reward categories it also shows one of three
 * description blocks chosen by position. show dims the host window and dismiss undims it.
 */
package com.valnono.health.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.utils.DensityUtils;

import java.util.HashMap;

public class VipRightsPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private LinearLayout contentLayout;

    private ImageView closeButton;
    private RelativeLayout rootLayout;
    private TextView titleText;
    private RelativeLayout frameLayout;
    private String tag = "VipQYPop";

    private View anchorView;
    /**
     * Maps each of the nine category labels to its cell layout. A label missing from the map
     * unboxes null in showCategory and throws NullPointerException.
     */
    private HashMap<String, Integer> layoutIdMap = new HashMap<>();
    private LinearLayout descLayout;
    private LinearLayout descLayout2;
    private LinearLayout descLayout1;

    public VipRightsPopup(Context context) {
        this.context = context;

        setWidth(AppInitializer.getScreenWidth());
        setHeight(AppInitializer.getScreenHeight());
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.popupwindow_anim_style);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = LayoutInflater.from(context).inflate(R.layout.popop_vipqy, null);
        setContentView(view);
        initViews(view);

        setUpDefaults();

        layoutIdMap.clear();
        layoutIdMap.put("名医专家", R.layout.cell_vip_mingyizhuanjia);
        layoutIdMap.put("智能问答", R.layout.cell_vip_zhinengwenda);
        layoutIdMap.put("电话医生", R.layout.cell_vip_dianhuayisheng);
        layoutIdMap.put("分享奖励", R.layout.cell_vip_yaoqingdeyongjin);
        layoutIdMap.put("消费奖励", R.layout.cell_vip_xiaofeizhuanyongjin);
        layoutIdMap.put("康复医院", R.layout.cell_vip_kangfuyiyuan);
        layoutIdMap.put("惠民保险", R.layout.cell_vip_huiminbaoxian);
        layoutIdMap.put("就医服务", R.layout.cell_vip_jiuyifuwu);
        layoutIdMap.put("加权收益", R.layout.cell_vip_jiaquanshouyi);
    }


    private void initViews(View contentView) {
        contentLayout = (LinearLayout) contentView.findViewById(R.id.ll);
        closeButton = (ImageView) contentView.findViewById(R.id.close);
        titleText = (TextView) contentView.findViewById(R.id.text);
        frameLayout = (RelativeLayout) contentView.findViewById(R.id.kuang);
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rel);

        rootLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The frame is the screen width minus 72dp, and its height keeps a 302:386 ratio in
        // integer math. For example, a 1080 px width at density 3 gives 1080 - 216 = 864, and 864
        // * 386 / 302 truncates to 1104.
        frameLayout.getLayoutParams().width = AppInitializer.getScreenWidth()-DensityUtils.dp2px(context,72.0F);
        frameLayout.getLayoutParams().height = (AppInitializer.getScreenWidth()-DensityUtils.dp2px(context,72.0F))*386/302;
    }

    private void setUpDefaults() {
    }

    @Override
    public void onClick(View v) {
        // Only the close button dismisses; the rel backdrop is registered but falls through the
        // switch.
        switch (v.getId()){
            case R.id.close:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Restores the host window's opacity after every dismissal, including the back key and
        // outside touches.
        super.dismiss();
        setWindowAlpha(1f);
    }

    public void show(View anchor) {
        anchorView = anchor;
        if (!isShowing()) {
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            setWindowAlpha(0.5f);
        }
    }

    /**
     * Casts context to Activity, so the popup must be built with an Activity context.
     */
    public void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(params);
    }

    /**
     * Passes position 0, which matches none of the branches in showCategory, so the reward cells
     * keep the visibility they were inflated with.
     */
    public void selectCategory(String category) {
        showCategory(category, 0);
    }

    public void showCategory(String category, int position) {
        titleText.setText(category);

        // Clearing the container first keeps exactly one category's cell on screen.
        contentLayout.removeAllViews();
        int resId = layoutIdMap.get(category);
        View contentView = View.inflate(context, resId, null);

        // Only the two reward layouts are looked up for miaoshu, miaoshu1 and miaoshu2. Positions
        // 1, 2 and 3 each show exactly one of them, and any other position leaves all three as
        // inflated.
        if(TextUtils.equals(category,"分享奖励")||TextUtils.equals(category,"消费奖励")){
            descLayout = (LinearLayout) contentView.findViewById(R.id.miaoshu);
            descLayout1 = (LinearLayout) contentView.findViewById(R.id.miaoshu1);
            descLayout2 = (LinearLayout) contentView.findViewById(R.id.miaoshu2);
            if(position==1){
                descLayout.setVisibility(View.VISIBLE);
                descLayout1.setVisibility(View.GONE);
                descLayout2.setVisibility(View.GONE);
            }else if(position==2){
                descLayout.setVisibility(View.GONE);
                descLayout1.setVisibility(View.VISIBLE);
                descLayout2.setVisibility(View.GONE);
            }else if(position==3){
                descLayout.setVisibility(View.GONE);
                descLayout1.setVisibility(View.GONE);
                descLayout2.setVisibility(View.VISIBLE);
            }
        }
        contentLayout.addView(contentView);
    }
}
