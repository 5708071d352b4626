/*
 * Lets the user buy or renew a membership tier: it shows the current grade, fetches tier prices
 * through API_User.vipService, and highlights one of three tier panels (rel1, rel2, rel3), setting
 * g_id and price to match the choice. The network callback fills vipList and the price labels
 * first. It then calls initdataVip, which selects a default panel through performClick, so that
 * onClick recomputes price from vipList. A 50 ms delayed task then applies the clickType the
 * caller asked for. The pay button hands g_id and price to VipPayPopup. Event 4377, registered in
 * initView and unregistered in onDestroy, dismisses the popup, refreshes the grade label and
 * closes the screen.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.R;
import com.valnono.health.UserManager;
import com.valnono.health.bean.VipInfoBean;
import com.valnono.health.event.EventBus;
import com.valnono.health.event.EventListener;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.popup.VipPayPopup;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Tier panels are matched by position: rel1 goes with vipList index 0 and g_id 1, rel2 with index
 * 1 and g_id 2, and rel3 with index 2 and g_id 3. Grades are compared as the strings "0" to "3"
 * read from UserManager.
 */
public class UpVipActivity extends BaseAcivity implements View.OnClickListener {

    //直接升级第一颗钻 钻石会员
    private boolean oneZuan;

    //升级会员
    public static void startActivity(Context context, int upGrade, int clickType){
        // Normal mode: an upGrade of 1 turns the screen into renewal and any other value into
        // upgrade, while clickType names the panel to preselect once prices have loaded.
        Intent intent = new Intent(context,UpVipActivity.class);
        intent.putExtra("upGrade",upGrade);
        intent.putExtra("clickType",clickType);
        context.startActivity(intent);
    }
    //直接跳转一颗钻
    public static void startActivity(Context context,boolean oneZuan){
        // oneZuan mode: only the rel3 panel is shown and g_id is fixed at 3, while upGrade and
        // clickType fall back to 0 in initView.
        Intent intent = new Intent(context,UpVipActivity.class);
        intent.putExtra("oneZuan",oneZuan);
        context.startActivity(intent);
    }

    //升级类型 0立即升级 1重新消费
    private int upGrade;


    //选中子不同的tab
    private int clickType;

    /**
     * Passed as the first argument of vipService.
     */
    private String TAG = "UpVipActivity";

    /**
     * Always shows the current value of price with a "¥" prefix.
     */
    private TextView priceTx;//价格
    private TextView viptype;//会员等级

    /**
     * Tapping any of these three panels runs onClick, which selects that tier.
     */
    private RelativeLayout rel1,rel2,rel3;//包含 图标 文字 和 价格

    /**
     * Rows 6 to 9 change icon and text color with the selected tier.
     */
    private ImageView vipqy_im6,vipqy_im7,vipqy_im8,vipqy_im9; //会员图标
    private TextView vipqy_tx6,vipqy_tx7,vipqy_tx8,vipqy_tx9; //会员文字 普通

    private TextView huiyuan1,huiyuan2,huiyuan3; //底下会员的文字
    /**
     * Only the selected panel's price label stays visible, and onClick hides the other two.
     */
    private TextView jiage1,jiage2,jiage3; // 会员价格
    private TextView lijieshengji;//立即升级

    /**
     * Created on the first tap of the pay button and reused after that.
     */
    private VipPayPopup upVipPop;

    /**
     * Null until the network response or a panel click sets it, and read both when the pay popup
     * is created and each time it is shown.
     */
    private String price;//应付价格

    @Override
    public int getLayoutRes() {
        return R.layout.activity_upvip;
    }

    @Override
    public void initView() {

        // All three extras are read with defaults, so launching through either startActivity
        // overload leaves the other overload's extras at false or 0.
        oneZuan = getIntent().getBooleanExtra("oneZuan",false);

        upGrade = getIntent().getIntExtra("upGrade",0);
        clickType = getIntent().getIntExtra("clickType",0);
        // Only the title differs here, while upGrade also steers the prices in the callback and
        // the panels shown in initdataVip.
        if (upGrade == 1){
            initTitle("续费会员", true, new OnBackClickListener() {
                @Override
                public void onBackClick() {
                    finish();
                }
            });
        }else{
            initTitle("升级会员", true, new OnBackClickListener() {
                @Override
                public void onBackClick() {
                    finish();
                }
            });
        }

        priceTx = findViewById(R.id.price);
        viptype = findViewById(R.id.viptype);
        // A grade outside "0" to "3" leaves the label as the layout set it.
        if(TextUtils.equals("0", UserManager.getInstance().getGrade())){ //普通会员
            viptype.setText("普通会员");
        }else if(TextUtils.equals("1", UserManager.getInstance().getGrade())){ //黄金会员
            viptype.setText("黄金会员");
        }else if(TextUtils.equals("2", UserManager.getInstance().getGrade())){ //白金会员
            viptype.setText("白金会员");
        }else if(TextUtils.equals("3", UserManager.getInstance().getGrade())){ //钻石会员
            viptype.setText("钻石会员");
        }

        rel1 = findViewById(R.id.rel1);
        rel2 = findViewById(R.id.rel2);
        rel3 = findViewById(R.id.rel3);

        // All three panels route into onClick, which is also what the performClick calls in
        // initdataVip trigger.
        rel1.setOnClickListener(this);
        rel2.setOnClickListener(this);
        rel3.setOnClickListener(this);

        vipqy_im6 = findViewById(R.id.vipqy_im6);
        vipqy_tx6 = findViewById(R.id.vipqy_tx6);

        vipqy_im7 = findViewById(R.id.vipqy_im7);
        vipqy_tx7 = findViewById(R.id.vipqy_tx7);

        vipqy_im8 = findViewById(R.id.vipqy_im8);
        vipqy_tx8 = findViewById(R.id.vipqy_tx8);

        vipqy_im9 = findViewById(R.id.vipqy_im9);
        vipqy_tx9 = findViewById(R.id.vipqy_tx9);

        huiyuan1 = findViewById(R.id.huiyuan1);
        huiyuan2 = findViewById(R.id.huiyuan2);
        huiyuan3 = findViewById(R.id.huiyuan3);

        jiage1 = findViewById(R.id.jiage1);
        jiage2 = findViewById(R.id.jiage2);
        jiage3 = findViewById(R.id.jiage3);

        lijieshengji = findViewById(R.id.lijieshengji);

        lijieshengji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (upVipPop == null) {
                    // The constructor receives g_id and price at the first tap, and showForMember
                    // passes them again on each show so later panel changes reach the popup.
                    upVipPop = new VipPayPopup(UpVipActivity.this, g_id,price);
                }
                if (upVipPop != null && !upVipPop.isShowing()) {
                    upVipPop.showForMember(getWindow().getDecorView(), g_id, price);
                }

            }
        });

        // Registered here and unregistered in onDestroy with the same listener object, so the two
        // calls must stay paired.
        EventBus.getInstance().register(4377, linstner);

        //获取会员价格
        API_User.ins().vipService(TAG, new JsonResponseCallback() {
            // Sets up prices and panels only when errorCode is 200, and any other code leaves
            // vipList and the panels untouched. Returns false in every case.
            @Override
            public boolean onJsonResponse(JSONObject object, int errorCode, String desc, int callId, boolean fromCache) {
                if (errorCode == 200){
                    LogUtils.print(object.toString());
                    VipInfoBean vipInfo  = JsonUtil.fromJson(object.toString(),VipInfoBean.class);
                    // The list is cleared before adding, so a repeated response replaces the
                    // entries instead of appending to them.
                    vipList.clear();
                    vipList.addAll(vipInfo.getLists());
                    
                    //直接购买钻石会员的价格
                    if (oneZuan){
                        // In oneZuan mode the rel3 price is filled only when the list holds at
                        // least three entries: grade "0" pays g_money and any other grade pays
                        // g_money_up.
                        if(vipList.size()>2){
                            if(TextUtils.equals(UserManager.getInstance().getGrade(), "0")){
                                // 普通会员，用原价
                                price = vipList.get(2).getG_money();
                                priceTx.setText("¥"+price);
                                jiage3.setText("¥"+vipList.get(2).getG_money()+"/年");
                            }else {
                                price = vipList.get(2).getG_money_up();
                                priceTx.setText("¥"+price);
                                jiage3.setText("¥"+vipList.get(2).getG_money_up()+"/年");
                            }

                        }

                    }else {
                        // Grade "0" sees all three full prices. Grade "1" sees upgrade prices on
                        // rel2 and rel3, or its own full price on rel1 when renewing. Grade "2"
                        // sees the rel3 upgrade price, or its own full rel2 price when renewing.
                        // Grade "3" sets nothing here.
                        if (TextUtils.equals(UserManager.getInstance().getGrade(), "0")){
                            // 普通会员，用原价 1 2 3都显示原价，不需要判断
                            jiage1.setText("¥"+vipList.get(0).getG_money()+"/年");
                            jiage2.setText("¥"+vipList.get(1).getG_money()+"/年");
                            jiage3.setText("¥"+vipList.get(2).getG_money()+"/年");
                        }else if (TextUtils.equals(UserManager.getInstance().getGrade(), "1")){
                            //黄金会员

                            if(upGrade == 0){
                                // 升级：白金和钻石显示升级价
                                jiage2.setText("¥"+vipList.get(1).getG_money_up()+"/年");
                                jiage3.setText("¥"+vipList.get(2).getG_money_up()+"/年");
                                //应付价格
                                price = vipList.get(1).getG_money_up();
                                priceTx.setText("¥"+price);
                            }else {
                                // 续费：显示黄金会员的原价
                                jiage1.setText("¥"+vipList.get(0).getG_money()+"/年");
                                //应付价格
                                price = vipList.get(0).getG_money();
                                priceTx.setText("¥"+price);
                            }
                        }else if (TextUtils.equals(UserManager.getInstance().getGrade(), "2")){
                            //白金会员

                            if (upGrade == 0){
                                // 升级：钻石显示升级价
                                jiage3.setText("¥"+vipList.get(2).getG_money_up()+"/年");
                                //应付价格
                                price = vipList.get(2).getG_money_up();
                                priceTx.setText("¥"+price);
                            }else {
                                // 续费：显示白金会员的原价
                                jiage2.setText("¥"+vipList.get(1).getG_money()+"/年");
                                //应付价格
                                price = vipList.get(1).getG_money();
                                priceTx.setText("¥"+price);
                            }
                        }else if (TextUtils.equals(UserManager.getInstance().getGrade(), "3")){
                            // 钻石会员
                        }
                    }
                    // Must run after vipList is filled, because the performClick calls inside read
                    // their prices from vipList.
                    initdataVip();
                }
                return false;
            }
        });
    }

    // 4377：会员等级变更后刷新显示并关闭界面
    EventListener linstner = new EventListener() {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj) {
            // Checks the event code again even though this listener is registered only for 4377.
            if(what == 4377){

                if ( upVipPop != null && upVipPop.isShowing()){
                    upVipPop.dismiss();
                }

                //重新修改会员
                if (TextUtils.equals("0", UserManager.getInstance().getGrade())){
                    // 普通会员
                    viptype.setText("普通会员");
                }else if(TextUtils.equals("1", UserManager.getInstance().getGrade())){
                    // 黄金会员
                    viptype.setText("黄金会员");
                } else if(TextUtils.equals("2", UserManager.getInstance().getGrade())){
                    // 白金会员
                    viptype.setText("白金会员");
                } else if(TextUtils.equals("3", UserManager.getInstance().getGrade())){
                    // 钻石会员
                    viptype.setText("钻石会员");
                }
                // Closes the screen after every 4377 event, once the popup is dismissed and the
                // label updated.
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps the event bus from calling into this screen after it is
        // destroyed.
        EventBus.getInstance().unregister(4377, linstner);
    }

    @Override
    public void initData() {

    }

    /**
     * Filled only by the vipService callback, with indexes 0, 1 and 2 read as the rel1, rel2 and
     * rel3 tiers.
     */
    private ArrayList<VipInfoBean.ListsBean> vipList = new ArrayList<>();

    /**
     * Defaults to 1 and changes only through panel clicks or the oneZuan branch. For grade "3" in
     * normal mode nothing selects a panel, so it stays 1 unless the user taps one.
     */
    private int g_id=1;

    public void initdataVip(){
        // oneZuan shows only rel3. rel1 and rel2 are hidden, all four vipqy rows take the rel3
        // look, and g_id is set to 3 directly instead of through performClick, so price stays as
        // the callback set it.
        if (oneZuan){
            rel1.setVisibility(View.GONE);
            rel2.setVisibility(View.GONE);

            vipqy_im6.setBackgroundResource(R.drawable.vip_icon_6);
            vipqy_im7.setBackgroundResource(R.drawable.vip_icon_7);
            vipqy_im8.setBackgroundResource(R.drawable.vip_icon_8);
            vipqy_im9.setBackgroundResource(R.drawable.vip_icon_9);

            vipqy_tx6.setTextColor(Color.parseColor("#ffaa8b55"));
            vipqy_tx7.setTextColor(Color.parseColor("#ffaa8b55"));
            vipqy_tx8.setTextColor(Color.parseColor("#ffaa8b55"));
            vipqy_tx9.setTextColor(Color.parseColor("#ffaa8b55"));

            rel1.setBackgroundResource(R.drawable.shape_buyvip_bg);


            rel2.setBackgroundResource(R.drawable.shape_buyvip_bg);

            rel3.setBackgroundResource(R.drawable.buyvip_bg);
            huiyuan1.setTextColor(Color.parseColor("#ff9b9b9b"));
            huiyuan2.setTextColor(Color.parseColor("#ff9b9b9b"));
            huiyuan3.setTextColor(Color.parseColor("#ffaa8b55"));

            jiage1.setVisibility(View.GONE);
            jiage2.setVisibility(View.GONE);
            jiage3.setVisibility(View.VISIBLE);
            g_id = 3;

        }else {
                // Picks the default panel for the grade and hides panels that don't apply.
                // Upgrading shows every tier above the current one, and renewing shows only the
                // current tier. Grades "3" and, when renewing, "0" select nothing.
                if (upGrade==0){
                    if (TextUtils.equals("0", UserManager.getInstance().getGrade())){
                        rel1.performClick();
                    }else if (TextUtils.equals("1", UserManager.getInstance().getGrade())){
                        rel2.performClick();
                        rel1.setVisibility(View.GONE);
                    }else if (TextUtils.equals("2", UserManager.getInstance().getGrade())){
                        rel3.performClick();
                        rel1.setVisibility(View.GONE);
                        rel2.setVisibility(View.GONE);
                    }
                }else {
                    // Only the button text changes for renewal, and the pay popup opens the same
                    // way in both modes.
                    lijieshengji.setText("立即续费");
                    if (TextUtils.equals("1", UserManager.getInstance().getGrade())){
                        rel1.performClick();
                        rel2.setVisibility(View.GONE);
                        rel3.setVisibility(View.GONE);
                    }else if (TextUtils.equals("2", UserManager.getInstance().getGrade())){
                        rel2.performClick();
                        rel1.setVisibility(View.GONE);
                        rel3.setVisibility(View.GONE);
                    }
                }

            //会员tab设置完毕后，显示哪个tab
            new Handler().postDelayed(new Runnable() {
                // Runs 50 ms later, after the default selection above, so a click driven by
                // clickType overrides it. Example: with grade "1", upGrade 0 and clickType 3, rel2
                // is selected first with price vipList.get(1).getG_money_up(). This task then
                // clicks rel3, giving g_id 3 and price vipList.get(2).getG_money_up().
                @Override
                public void run() {
                    if (TextUtils.equals(UserManager.getInstance().getGrade(), "0")) { //普通会员
                        // For grade "0", clickType 0 and 1 both select rel1.
                        if(clickType == 0){
                            rel1.performClick();
                        }else if(clickType == 1){
                            rel1.performClick();
                        }else if (clickType == 2){
                            rel2.performClick();
                        }else if (clickType == 3){
                            rel3.performClick();
                        }
                    }else if (TextUtils.equals(UserManager.getInstance().getGrade(), "1")){ //黄金会员
                        if(upGrade == 0){ //升级
                            // Values 0 and 1 keep the default rel2 selection, since rel1 is hidden
                            // for this grade when upgrading.
                            if(clickType == 0 || clickType == 1){

                            }else if (clickType==2){
                                rel2.performClick();
                            }else if (clickType==3){
                                rel3.performClick();
                            }
                        }else { // 续费
                            // 黄金只续这个
                        }
                    }else if(TextUtils.equals(UserManager.getInstance().getGrade(), "2")){ //白金会员
                        // Grades "2" and "3" keep whatever the default selection set.
                        if(upGrade == 0){
                            // 白金 升级 只有钻石
                        }else { // 续费
                            // 只续这个

                        }
                    }else if(TextUtils.equals(UserManager.getInstance().getGrade(), "3")){ //钻石会员

                    }
                }
            },50);
        }

    }

    /**
     * Each branch restyles the four vipqy rows, the panel backgrounds, the huiyuan labels and the
     * jiage prices so that only the chosen panel carries "#ffaa8b55" text and the buyvip_bg
     * background. It also sets g_id and recomputes price from vipList by the current grade and
     * upGrade.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //黄金会员
            case R.id.rel1:
                // rel1 gives all four rows the vip_icon_66 to vip_icon_99 drawables and "#9E9A97"
                // text. rel2 switches rows 6 and 7 to the plain drawables and "#ffaa8b55" text,
                // and rel3 switches all four rows.
                vipqy_im6.setBackgroundResource(R.drawable.vip_icon_66);
                vipqy_im7.setBackgroundResource(R.drawable.vip_icon_77);
                vipqy_im8.setBackgroundResource(R.drawable.vip_icon_88);
                vipqy_im9.setBackgroundResource(R.drawable.vip_icon_99);

                vipqy_tx6.setTextColor(Color.parseColor("#9E9A97"));
                vipqy_tx7.setTextColor(Color.parseColor("#9E9A97"));
                vipqy_tx8.setTextColor(Color.parseColor("#9E9A97"));
                vipqy_tx9.setTextColor(Color.parseColor("#9E9A97"));


                rel1.setBackgroundResource(R.drawable.buyvip_bg);
                rel2.setBackgroundResource(R.drawable.shape_buyvip_bg);
                rel3.setBackgroundResource(R.drawable.shape_buyvip_bg);

                huiyuan1.setTextColor(Color.parseColor("#ffaa8b55"));
                huiyuan2.setTextColor(Color.parseColor("#ff9b9b9b"));
                huiyuan3.setTextColor(Color.parseColor("#ff9b9b9b"));


                jiage1.setVisibility(View.VISIBLE);
                jiage2.setVisibility(View.GONE);
                jiage3.setVisibility(View.GONE);
                g_id = 1;

                // Only grade "0" gets a new price here. For other grades price keeps its previous
                // value, such as the vipList.get(0).getG_money() the callback sets for a grade "1"
                // renewal.
                if(TextUtils.equals(UserManager.getInstance().getGrade(), "0")){ //普通会员用原价
                    // The size check skips the price update while vipList holds fewer entries than
                    // the branch reads.
                    if(vipList.size()>0){
                        price = vipList.get(0).getG_money();
                        priceTx.setText("¥"+price);
                    }

                }

                break;
            //白金会员
            case R.id.rel2:
                vipqy_im6.setBackgroundResource(R.drawable.vip_icon_6);
                vipqy_im7.setBackgroundResource(R.drawable.vip_icon_7);
                vipqy_im8.setBackgroundResource(R.drawable.vip_icon_88);
                vipqy_im9.setBackgroundResource(R.drawable.vip_icon_99);

                vipqy_tx6.setTextColor(Color.parseColor("#ffaa8b55"));
                vipqy_tx7.setTextColor(Color.parseColor("#ffaa8b55"));
                vipqy_tx8.setTextColor(Color.parseColor("#9E9A97"));
                vipqy_tx9.setTextColor(Color.parseColor("#9E9A97"));

                rel1.setBackgroundResource(R.drawable.shape_buyvip_bg);
                rel2.setBackgroundResource(R.drawable.buyvip_bg);
                rel3.setBackgroundResource(R.drawable.shape_buyvip_bg);

                huiyuan1.setTextColor(Color.parseColor("#ff9b9b9b"));
                huiyuan2.setTextColor(Color.parseColor("#ffaa8b55"));
                huiyuan3.setTextColor(Color.parseColor("#ff9b9b9b"));


                jiage1.setVisibility(View.GONE);
                jiage2.setVisibility(View.VISIBLE);
                jiage3.setVisibility(View.GONE);
                // Grade "0" pays the full rel2 price. Grade "1" pays the rel2 upgrade price, or
                // vipList.get(0).getG_money() when renewing. Grade "2" takes its prices from the
                // branch below, and grade "3" keeps the previous price.
                g_id = 2;
                // 普通会员，用原价
                if (TextUtils.equals(UserManager.getInstance().getGrade(), "0")){
                    if(vipList.size()>1){
                        price = vipList.get(1).getG_money();
                        priceTx.setText("¥"+price);
                    }
                }else if (TextUtils.equals(UserManager.getInstance().getGrade(), "1")){
                    //黄金会员
                    if (upGrade == 0){
                        // 升级白金，用升级价
                        price = vipList.get(1).getG_money_up();
                        priceTx.setText("¥"+price);
                    }else {
                        // 续费用原价
                        price = vipList.get(0).getG_money();
                        priceTx.setText("¥"+price);
                    }

                }else if (TextUtils.equals(UserManager.getInstance().getGrade(), "2")){
                    //白金会员
                    if (upGrade == 0) {
                        //升级用升级价
                        price = vipList.get(2).getG_money_up();
                        priceTx.setText("¥" + price);
                    }else {
                        //续费用原价
                        price = vipList.get(1).getG_money();
                        priceTx.setText("¥" + price);
                    }

                }

                break;

            //钻石会员
            case R.id.rel3:
                vipqy_im6.setBackgroundResource(R.drawable.vip_icon_6);
                vipqy_im7.setBackgroundResource(R.drawable.vip_icon_7);
                vipqy_im8.setBackgroundResource(R.drawable.vip_icon_8);
                vipqy_im9.setBackgroundResource(R.drawable.vip_icon_9);

                vipqy_tx6.setTextColor(Color.parseColor("#ffaa8b55"));
                vipqy_tx7.setTextColor(Color.parseColor("#ffaa8b55"));
                vipqy_tx8.setTextColor(Color.parseColor("#ffaa8b55"));
                vipqy_tx9.setTextColor(Color.parseColor("#ffaa8b55"));

                rel1.setBackgroundResource(R.drawable.shape_buyvip_bg);
                rel2.setBackgroundResource(R.drawable.shape_buyvip_bg);
                rel3.setBackgroundResource(R.drawable.buyvip_bg);

                huiyuan1.setTextColor(Color.parseColor("#ff9b9b9b"));
                huiyuan2.setTextColor(Color.parseColor("#ff9b9b9b"));
                huiyuan3.setTextColor(Color.parseColor("#ffaa8b55"));

                jiage1.setVisibility(View.GONE);
                jiage2.setVisibility(View.GONE);
                jiage3.setVisibility(View.VISIBLE);
                // Grade "0" pays vipList.get(2).getG_money(). Grade "1" pays that entry's
                // g_money_up when upgrading and its g_money when renewing. Grade "2" pays
                // g_money_up when upgrading and vipList.get(1).getG_money() when renewing. Grade
                // "3" keeps the previous price.
                g_id = 3;
                //普通会员 选原价
                if (TextUtils.equals(UserManager.getInstance().getGrade(), "0")){
                    if(vipList.size()>2){
                        price = vipList.get(2).getG_money();
                        priceTx.setText("¥"+price);
                    }
                }else if (TextUtils.equals(UserManager.getInstance().getGrade(), "1")){
                    //黄金会员
                    if (upGrade == 0){
                        //升级用升级价
                        price = vipList.get(2).getG_money_up();
                        priceTx.setText("¥"+price);
                    }else{
                        //续费用原价
                        price = vipList.get(2).getG_money();
                        priceTx.setText("¥"+price);
                    }
                }else if (TextUtils.equals(UserManager.getInstance().getGrade(), "2")){
                    //白金会员
                    if (upGrade == 0){
                        //升级用升级价
                        price = vipList.get(2).getG_money_up();
                        priceTx.setText("¥"+price);
                    }else {
                        //续费用原价
                        price = vipList.get(1).getG_money();
                        priceTx.setText("¥"+price);
                    }
                }

                break;
            // Only the three panels register this listener, so any other view id leaves the
            // selection unchanged.
            default:

                break;
        }
    }

}
