/*
 * Shows the signed-in user's membership card and a four-tier selector with a grid of nine
 * membership rights. setdata fills the card from UserManager and preselects the user's tier by
 * calling performClick on a tab, which runs onClick synchronously. Each tab click stores the tier
 * in clickType, highlights that tab and recolors the rights grid. The rights icons, the renew
 * button and the upgrade button all read clickType, so the selected tab decides which right popups
 * open and which tier is passed to UpVipActivity. setdata runs again whenever event 4377 arrives;
 * the listener is registered in initData and unregistered in onDestroy.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.UserManager;
import com.valnono.health.event.EventBus;
import com.valnono.health.event.EventListener;
import com.valnono.health.popup.SharePopup;
import com.valnono.health.popup.VipRightsPopup;
import com.valnono.health.utils.DensityUtils;
import com.valnono.health.utils.ImageLoader;
import com.valnono.health.utils.ToastUtils;
import com.valnono.health.utils.roundimg.RoundedImageView;
import com.umeng.socialize.UMShareAPI;

/**
 * VIP中心
 */
public class VipActivity extends BaseAcivity implements View.OnClickListener {
    private String TAG="VipActivity";
    private VipRightsPopup qyPop;
    private SharePopup sharePop;//分享面板

    //1 用户信息
    private ImageView vipdec;
    private ImageView vipimg;
    private RoundedImageView user_icon;
    private TextView user_name;
    private TextView user_phone;
    private ImageView user_vip_level;
    private TextView user_vip_des;
    private TextView user_vip_num;
    private TextView huiyuanxufei;
    //2 会员等级选项
    private RelativeLayout vip_l_rel1;
    private RelativeLayout vip_l_rel2;
    private RelativeLayout vip_l_rel3;
    private RelativeLayout vip_l_rel4;

    private ImageView vip_l_bg1;
    private ImageView vip_l_bg2;
    private ImageView vip_l_bg3;
    private ImageView vip_l_bg4;

    private TextView vip_l_tx1;
    private TextView vip_l_tx2;
    private TextView vip_l_tx3;
    private TextView vip_l_tx4;
    //3 介绍
    private ImageView vipqy_im1; private ImageView vipqy_im2; private ImageView vipqy_im3;
    private TextView vipqy_tx3;
    private ImageView vipqy_im4; private TextView vipqy_tx4;
    private ImageView vipqy_im5; private TextView vipqy_tx5;
    private ImageView vipqy_im6; private TextView vipqy_tx6;
    private ImageView vipqy_im7; private TextView vipqy_tx7;
    private ImageView vipqy_im8; private TextView vipqy_tx8;
    private ImageView vipqy_im9; private TextView vipqy_tx9;
    //4 升级
    private RelativeLayout shengjihuiyuan;//升级会员

    /**
     * Only the four tab cases in onClick and setdata write this field, with values 0 to 3. Rights
     * 1 and 2 open at any tier, rights 3 to 5 need more than 0, rights 6 and 7 need more than 1,
     * and rights 8 and 9 need more than 2.
     */
    private int clickType;//当前选中的会员等级 0-3

    /**
     * Starts the screen with a plain intent that carries no extras, because every value shown is
     * read from UserManager.
     */
    public static void startActivity(Context context){
        Intent intent =new Intent(context,VipActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void initView() {
        // Sizes the spacer view to the status bar height so the content starts below the status
        // bar.
        findViewById(R.id.height).getLayoutParams().height=AppInitializer.getStatusBarHeight();
        findViewById(R.id.vipbg).getLayoutParams().width=AppInitializer.getScreenWidth();
        // Keeps the banner at a 1125:660 aspect. Multiplying before dividing stops integer
        // division from truncating the ratio to zero. For example, a 1080px screen gives
        // 1080*660/1125 = 633.6, truncated to 633.
        findViewById(R.id.vipbg).getLayoutParams().height= AppInitializer.getScreenWidth()*660 /1125;
        findViewById(R.id.vip_rel).getLayoutParams().width=AppInitializer.getScreenWidth()- DensityUtils.dp2px(this,48.0F);
        // The card is the screen width minus 48dp, and its height is 171/327 of that width. For
        // example, 1080px minus 144px (48dp at 3x density) gives 936, and 936*171/327 = 489.
        findViewById(R.id.vip_rel).getLayoutParams().height =(AppInitializer.getScreenWidth()- DensityUtils.dp2px(this,48.0F))*171/327;

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //1 用户信息
        vipdec=findViewById(R.id.vipdec); vipdec.setOnClickListener(this);
        vipimg=findViewById(R.id.vipimg);
        user_icon=findViewById(R.id.user_icon);
        user_name=findViewById(R.id.user_name);
        user_phone=findViewById(R.id.user_phone);
        user_vip_level=findViewById(R.id.user_vip_level);
        user_vip_des=findViewById(R.id.user_vip_des);
        user_vip_num=findViewById(R.id.user_vip_num);
        huiyuanxufei=findViewById(R.id.huiyuanxufei);
        //2 会员等级选项
        vip_l_rel1=findViewById(R.id.vip_l_rel1);vip_l_rel2=findViewById(R.id.vip_l_rel2);vip_l_rel3=findViewById(R.id.vip_l_rel3);vip_l_rel4=findViewById(R.id.vip_l_rel4);
        vip_l_rel1.setOnClickListener(this);vip_l_rel2.setOnClickListener(this);vip_l_rel3.setOnClickListener(this);vip_l_rel4.setOnClickListener(this);

        vip_l_bg1=findViewById(R.id.vip_l_bg1); vip_l_bg2=findViewById(R.id.vip_l_bg2); vip_l_bg3=findViewById(R.id.vip_l_bg3); vip_l_bg4=findViewById(R.id.vip_l_bg4);

        vip_l_tx1=findViewById(R.id.vip_l_tx1); vip_l_tx2=findViewById(R.id.vip_l_tx2); vip_l_tx3=findViewById(R.id.vip_l_tx3); vip_l_tx4=findViewById(R.id.vip_l_tx4);
        //3 介绍
        vipqy_im1=findViewById(R.id.vipqy_im1); vipqy_im2=findViewById(R.id.vipqy_im2); vipqy_im3=findViewById(R.id.vipqy_im3); vipqy_tx3=findViewById(R.id.vipqy_tx3); vipqy_im4=findViewById(R.id.vipqy_im4); vipqy_tx4=findViewById(R.id.vipqy_tx4); vipqy_im5=findViewById(R.id.vipqy_im5); vipqy_tx5=findViewById(R.id.vipqy_tx5); vipqy_im6=findViewById(R.id.vipqy_im6); vipqy_tx6=findViewById(R.id.vipqy_tx6); vipqy_im7=findViewById(R.id.vipqy_im7); vipqy_tx7=findViewById(R.id.vipqy_tx7); vipqy_im8=findViewById(R.id.vipqy_im8); vipqy_tx8=findViewById(R.id.vipqy_tx8); vipqy_im9=findViewById(R.id.vipqy_im9); vipqy_tx9=findViewById(R.id.vipqy_tx9);

        vipqy_im1.setOnClickListener(this);vipqy_im2.setOnClickListener(this);vipqy_im3.setOnClickListener(this);vipqy_im4.setOnClickListener(this);vipqy_im5.setOnClickListener(this);vipqy_im6.setOnClickListener(this);vipqy_im7.setOnClickListener(this);vipqy_im8.setOnClickListener(this);vipqy_im9.setOnClickListener(this);

        //4 升级
        huiyuanxufei.setOnClickListener(this);

        shengjihuiyuan= findViewById(R.id.shengjihuiyuan); shengjihuiyuan.setOnClickListener(this);
        // This call must come after all the findViewById calls, because performClick inside
        // setdata runs onClick, which writes to the tab and rights views.
        setdata();
    }
    /**
     * Selects a tab from the grade string, where TextUtils.equals also accepts null. Any grade
     * other than "1", "2" or "3" falls back to tab 0. The card styling below matches only "0" to
     * "3" exactly, so an unknown grade keeps whatever colors and images the card already had.
     */
    private void setdata(){
        if(TextUtils.equals(UserManager.getInstance().getGrade(), "1")){
            clickType = 1;
            // performClick calls onClick at once, and onClick sets clickType again and restyles
            // the tabs and rights grid for this tier.
            vip_l_rel2.performClick();
        }else if(TextUtils.equals(UserManager.getInstance().getGrade(), "2")){
            clickType = 2;
            vip_l_rel3.performClick();
        }else if(TextUtils.equals(UserManager.getInstance().getGrade(), "3")){
            clickType = 3;
            vip_l_rel4.performClick();
        }else {
            clickType = 0;
            vip_l_rel1.performClick();
        }
        ImageLoader.getInstance().display(this, UserManager.getInstance().getAvatarUrl(),R.drawable.normal_icon, user_icon);
        user_name.setText(UserManager.getInstance().getNickName());
        user_phone.setText(UserManager.getInstance().getMaskedPhone());
        // Each grade picks a card image, text colors and a level badge. Grade 0 shows only the
        // upgrade button, grades 1 and 2 show both upgrade and renew, and grade 3 hides both.
        if(TextUtils.equals("0", UserManager.getInstance().getGrade())){
            vipimg.setBackgroundResource(R.drawable.im_vip1);
            user_name.setTextColor(Color.parseColor("#FFFFFF"));
            user_phone.setTextColor(Color.parseColor("#E8F4FF"));
            user_vip_des.setTextColor(Color.parseColor("#E8F4FF"));
            user_vip_num.setTextColor(Color.parseColor("#FFFFFF"));
            user_vip_level.setBackgroundResource(R.drawable.vip_l1);
            huiyuanxufei.setVisibility(View.GONE);
            shengjihuiyuan.setVisibility(View.VISIBLE);
        }else if(TextUtils.equals("1", UserManager.getInstance().getGrade())){
            vipimg.setBackgroundResource(R.drawable.im_vip2);

            user_name.setTextColor(Color.parseColor("#91733C"));
            user_phone.setTextColor(Color.parseColor("#C8AB6C"));
            user_vip_des.setTextColor(Color.parseColor("#9C8458"));
            user_vip_num.setTextColor(Color.parseColor("#B89349"));
            user_vip_level.setBackgroundResource(R.drawable.vip_l2);
            shengjihuiyuan.setVisibility(View.VISIBLE);
            huiyuanxufei.setVisibility(View.VISIBLE);

            huiyuanxufei.setBackgroundResource(R.drawable.xufei1);
        }else if(TextUtils.equals("2", UserManager.getInstance().getGrade())){
            vipimg.setBackgroundResource(R.drawable.im_vip3);

            user_name.setTextColor(Color.parseColor("#434240"));
            user_phone.setTextColor(Color.parseColor("#A4A4A4"));
            user_vip_des.setTextColor(Color.parseColor("#A4A4A4"));
            user_vip_num.setTextColor(Color.parseColor("#434240"));
            user_vip_level.setBackgroundResource(R.drawable.vip_l3);
            shengjihuiyuan.setVisibility(View.VISIBLE);
            huiyuanxufei.setVisibility(View.VISIBLE);

            huiyuanxufei.setBackgroundResource(R.drawable.xufei2);
        }else if(TextUtils.equals("3", UserManager.getInstance().getGrade())){
            vipimg.setBackgroundResource(R.drawable.im_vip4);

            user_name.setTextColor(Color.parseColor("#FFFFFF"));
            user_phone.setTextColor(Color.parseColor("#D3D3D3"));
            user_vip_des.setTextColor(Color.parseColor("#D3D3D3"));
            user_vip_num.setTextColor(Color.parseColor("#FFFFFF"));
            user_vip_level.setBackgroundResource(R.drawable.vip_l4);

            huiyuanxufei.setVisibility(View.GONE);

            // The button is given its grade-3 background here even though the line above hides it.
            huiyuanxufei.setBackgroundResource(R.drawable.xufei3);
            shengjihuiyuan.setVisibility(View.GONE);
        }
        // An end time of "0" is shown as permanent. Any other value that contains a space is cut
        // to the part before the first space, so "A B" shows as "A". A value with no space is
        // shown whole.
        if(TextUtils.equals("0", UserManager.getInstance().getGradeEndTime())){
            user_vip_des.setText("会员有效期："+"永久");
        }else {
            if(UserManager.getInstance().getGradeEndTime().contains(" ")){
                user_vip_des.setText("安康VIP："+UserManager.getInstance().getGradeEndTime().split(" ")[0]);
            }else {
                user_vip_des.setText("安康VIP："+UserManager.getInstance().getGradeEndTime());
            }
        }
        user_vip_num.setText("NO."+UserManager.getInstance().getGradeNum());
    }
    @Override
    public void initData() {
        // Registers with the same listener instance that onDestroy passes to unregister, so this
        // activity stops being called after it is destroyed.
        EventBus.getInstance().register(4377, linstner);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(4377, linstner);
    }
    //收到事件 4377 时刷新会员信息
    EventListener linstner = new EventListener() {
        @Override
        public void onEvent(int code, int arg1, int arg2, Object data) {
            if (code == 4377) {
                setdata();
            }
        }
    };

    @Override
    public int getLayoutRes() {
        return R.layout.activity_vip;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.vipdec://分享
                // The share popup is created on first use and then reused. The isShowing check
                // stops a second tap from showing it again while it is open.
                if(sharePop==null){
                    sharePop = new SharePopup(this);
                }
                if(sharePop!=null&&!sharePop.isShowing()){
                    sharePop.show(getWindow().getDecorView());
                }
                break;
            // Each tier case shows only its own tab background, using INVISIBLE so the other tabs
            // keep their layout space, and gives its own label the highlight color. Rights icons 3
            // to 9 then switch between two drawable sets, and their labels switch between
            // #FFAA8B55 and #9E9A97. Tier 0 styles all seven with the second set and grey text.
            // Tier 1 activates 3 to 5, tier 2 activates 3 to 7, and tier 3 activates all seven.
            // These ranges must match the clickType checks in the rights cases below.
            case R.id.vip_l_rel1:
                clickType=0;
                vip_l_bg1.setVisibility(View.VISIBLE);
                vip_l_bg2.setVisibility(View.INVISIBLE);
                vip_l_bg3.setVisibility(View.INVISIBLE);
                vip_l_bg4.setVisibility(View.INVISIBLE);

                vip_l_tx1.setTextColor(Color.parseColor("#FFD580"));
                vip_l_tx2.setTextColor(Color.parseColor("#696D72"));
                vip_l_tx3.setTextColor(Color.parseColor("#696D72"));
                vip_l_tx4.setTextColor(Color.parseColor("#696D72"));

                vipqy_im3.setBackgroundResource(R.drawable.vip_icon_33);
                vipqy_im4.setBackgroundResource(R.drawable.vip_icon_44);
                vipqy_im5.setBackgroundResource(R.drawable.vip_icon_55);
                vipqy_im6.setBackgroundResource(R.drawable.vip_icon_66);
                vipqy_im7.setBackgroundResource(R.drawable.vip_icon_77);
                vipqy_im8.setBackgroundResource(R.drawable.vip_icon_88);
                vipqy_im9.setBackgroundResource(R.drawable.vip_icon_99);
                vipqy_tx3.setTextColor(Color.parseColor("#9E9A97"));
                vipqy_tx4.setTextColor(Color.parseColor("#9E9A97"));
                vipqy_tx5.setTextColor(Color.parseColor("#9E9A97"));
                vipqy_tx6.setTextColor(Color.parseColor("#9E9A97"));
                vipqy_tx7.setTextColor(Color.parseColor("#9E9A97"));
                vipqy_tx8.setTextColor(Color.parseColor("#9E9A97"));
                vipqy_tx9.setTextColor(Color.parseColor("#9E9A97"));
                break;
            case R.id.vip_l_rel2:
                clickType=1;
                vip_l_bg1.setVisibility(View.INVISIBLE);
                vip_l_bg2.setVisibility(View.VISIBLE);
                vip_l_bg3.setVisibility(View.INVISIBLE);
                vip_l_bg4.setVisibility(View.INVISIBLE);

                vip_l_tx1.setTextColor(Color.parseColor("#696D72"));
                vip_l_tx2.setTextColor(Color.parseColor("#FFD580"));
                vip_l_tx3.setTextColor(Color.parseColor("#696D72"));
                vip_l_tx4.setTextColor(Color.parseColor("#696D72"));

                vipqy_im3.setBackgroundResource(R.drawable.vip_icon_3);
                vipqy_im4.setBackgroundResource(R.drawable.vip_icon_4);
                vipqy_im5.setBackgroundResource(R.drawable.vip_icon_5);
                vipqy_im6.setBackgroundResource(R.drawable.vip_icon_66);
                vipqy_im7.setBackgroundResource(R.drawable.vip_icon_77);
                vipqy_im8.setBackgroundResource(R.drawable.vip_icon_88);
                vipqy_im9.setBackgroundResource(R.drawable.vip_icon_99);

                vipqy_tx3.setTextColor(Color.parseColor("#FFAA8B55"));
                vipqy_tx4.setTextColor(Color.parseColor("#FFAA8B55"));
                vipqy_tx5.setTextColor(Color.parseColor("#FFAA8B55"));
                vipqy_tx6.setTextColor(Color.parseColor("#9E9A97"));
                vipqy_tx7.setTextColor(Color.parseColor("#9E9A97"));
                vipqy_tx8.setTextColor(Color.parseColor("#9E9A97"));
                vipqy_tx9.setTextColor(Color.parseColor("#9E9A97"));

                break;
            case R.id.vip_l_rel3:
                clickType=2;
                vip_l_bg1.setVisibility(View.INVISIBLE);
                vip_l_bg2.setVisibility(View.INVISIBLE);
                vip_l_bg3.setVisibility(View.VISIBLE);
                vip_l_bg4.setVisibility(View.INVISIBLE);

                vip_l_tx1.setTextColor(Color.parseColor("#696D72"));
                vip_l_tx2.setTextColor(Color.parseColor("#696D72"));
                vip_l_tx3.setTextColor(Color.parseColor("#FFD580"));
                vip_l_tx4.setTextColor(Color.parseColor("#696D72"));

                vipqy_im3.setBackgroundResource(R.drawable.vip_icon_3);
                vipqy_im4.setBackgroundResource(R.drawable.vip_icon_4);
                vipqy_im5.setBackgroundResource(R.drawable.vip_icon_5);
                vipqy_im6.setBackgroundResource(R.drawable.vip_icon_6);
                vipqy_im7.setBackgroundResource(R.drawable.vip_icon_7);
                vipqy_im8.setBackgroundResource(R.drawable.vip_icon_88);
                vipqy_im9.setBackgroundResource(R.drawable.vip_icon_99);

                vipqy_tx3.setTextColor(Color.parseColor("#FFAA8B55"));
                vipqy_tx4.setTextColor(Color.parseColor("#FFAA8B55"));
                vipqy_tx5.setTextColor(Color.parseColor("#FFAA8B55"));
                vipqy_tx6.setTextColor(Color.parseColor("#FFAA8B55"));
                vipqy_tx7.setTextColor(Color.parseColor("#FFAA8B55"));
                vipqy_tx8.setTextColor(Color.parseColor("#9E9A97"));
                vipqy_tx9.setTextColor(Color.parseColor("#9E9A97"));
                break;
            case R.id.vip_l_rel4:
                clickType=3;
                vip_l_bg1.setVisibility(View.INVISIBLE);
                vip_l_bg2.setVisibility(View.INVISIBLE);
                vip_l_bg3.setVisibility(View.INVISIBLE);
                vip_l_bg4.setVisibility(View.VISIBLE);

                vip_l_tx1.setTextColor(Color.parseColor("#696D72"));
                vip_l_tx2.setTextColor(Color.parseColor("#696D72"));
                vip_l_tx3.setTextColor(Color.parseColor("#696D72"));
                vip_l_tx4.setTextColor(Color.parseColor("#FFD580"));

                vipqy_im3.setBackgroundResource(R.drawable.vip_icon_3);
                vipqy_im4.setBackgroundResource(R.drawable.vip_icon_4);
                vipqy_im5.setBackgroundResource(R.drawable.vip_icon_5);
                vipqy_im6.setBackgroundResource(R.drawable.vip_icon_6);
                vipqy_im7.setBackgroundResource(R.drawable.vip_icon_7);
                vipqy_im8.setBackgroundResource(R.drawable.vip_icon_8);
                vipqy_im9.setBackgroundResource(R.drawable.vip_icon_9);

                vipqy_tx3.setTextColor(Color.parseColor("#FFAA8B55"));
                vipqy_tx4.setTextColor(Color.parseColor("#FFAA8B55"));
                vipqy_tx5.setTextColor(Color.parseColor("#FFAA8B55"));
                vipqy_tx6.setTextColor(Color.parseColor("#FFAA8B55"));
                vipqy_tx7.setTextColor(Color.parseColor("#FFAA8B55"));
                vipqy_tx8.setTextColor(Color.parseColor("#FFAA8B55"));
                vipqy_tx9.setTextColor(Color.parseColor("#FFAA8B55"));
                break;

            // Rights 1 and 2 open their popup at every tier.
            case R.id.vipqy_im1://名医专家
                openPop("名医专家");
                break;
            case R.id.vipqy_im2://智能问答
                openPop("智能问答");
                break;
            case R.id.vipqy_im3://电话医生
                // Opens the popup only when the selected tab is tier 1 or above. Otherwise the tap
                // does nothing, with no message shown.
                if (clickType>0) {
                    openPop("电话医生");
                }
                break;
            case R.id.vipqy_im4://分享奖励
                if (clickType>0) {
                    openPop("分享奖励");
                }
                break;
            case R.id.vipqy_im5://消费奖励
                if (clickType>0) {
                    openPop("消费奖励");
                }
                break;
            case R.id.vipqy_im6://康复医院
                if (clickType>1) {
                    openPop("康复医院");
                }
                break;
            case R.id.vipqy_im7://惠民保险
                if (clickType>1) {
                    openPop("惠民保险");
                }
                break;
            case R.id.vipqy_im8://就医服务
                if (clickType>2) {
                    openPop("就医服务");
                }
                break;
            case R.id.vipqy_im9://加权收益
                if (clickType>2) {
                    openPop("加权收益");
                }
                break;
            case R.id.huiyuanxufei://续费
                // Renewal goes ahead only when UserManager allows it; otherwise a toast is shown.
                // In the calls in this class, the second argument of UpVipActivity.startActivity
                // is 1 for renew and 0 for upgrade, and both pass the tab currently selected.
                if(UserManager.getInstance().isRenew()){
                    UpVipActivity.startActivity(this,1,  clickType);
                }else {
                    ToastUtils.showShortToast(this,"会员有效期30天内可续费");
                }
            break;
            case R.id.shengjihuiyuan://升级会员
                UpVipActivity.startActivity(this,0,  clickType);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the UMeng share SDK so that share flows started from
        // sharePop can deliver their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ignores a null or empty category. One VipRightsPopup is created and reused, and it is filled
     * with the category and the current clickType before it is shown. While it is already showing,
     * further taps are ignored.
     */
    private void openPop(String category) {
        if (TextUtils.isEmpty(category))
            return;

        if (qyPop == null) {
            qyPop = new VipRightsPopup(this);
        }

        if (qyPop != null && !qyPop.isShowing()) {
            qyPop.showCategory(category,clickType);
            qyPop.show(getWindow().getDecorView());
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Only the share popup is dismissed when the activity pauses; the rights popup is left as
        // it is.
        if(sharePop!=null&&sharePop.isShowing()){
            sharePop.dismiss();
        }
    }
}
