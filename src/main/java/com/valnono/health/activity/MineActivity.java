/*
 * Shows the signed-in user's profile page: avatar, name, masked phone, membership grade, unread
 * marker and four counters, plus links to related screens. Every field is rendered by setData from
 * the values cached in UserManager, so each path that changes data first saves a fresh User there
 * and then calls setData. initView asks the server for user info once, wires the daily sign-in
 * button (sign call, popup, then another user-info fetch) and registers one listener for three
 * event types. onDestroy unregisters that listener, and onResume re-renders from the cache.
 */
package com.valnono.health.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.UserManager;
import com.valnono.health.bean.User;
import com.valnono.health.event.EventBus;
import com.valnono.health.event.EventListener;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.popup.BigIconPopup;
import com.valnono.health.popup.SignInPopup;
import com.valnono.health.utils.ImageLoader;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.LogUtils;
import com.valnono.health.utils.ToastUtils;
import com.valnono.health.utils.permission.PermissionCallback;
import com.valnono.health.utils.permission.PermissionHelper;
import com.valnono.health.utils.roundimg.RoundedImageView;

import org.json.JSONObject;

/** @Description: 个人中心 */
public class MineActivity extends BaseAcivity {


    public static void startActivity(Context context){
        context.startActivity(new Intent(context,MineActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_mine;
    }

    /**
     * Passed as the first argument of every API_User call made from this screen.
     */
    private String TAG="MineActivity";
    private TextView vipstate;//会员权益
    private ImageView point;//用户消息
    private TextView kehunum;//客户总量
    private TextView sharenum;//分享统计
    private TextView lovenum;//爱心值
    private TextView rank;//爱心排名
    private TextView qiandao;//签到
    private TextView name;//姓名
    private TextView phone;//手机号
    private RoundedImageView user_icon;
    /**
     * Created on the first granted permission request and reused after that; an avatar refresh
     * through event 4374 closes it if it is open.
     */
    private BigIconPopup iconBigPop;//修改头像

    @Override
    public void initView() {
        // Makes the top spacer exactly as tall as the status bar and as wide as the screen.
        findViewById(R.id.height).getLayoutParams().width= AppInitializer.getScreenWidth();
        findViewById(R.id.height).getLayoutParams().height= AppInitializer.getStatusBarHeight();
        findViewById(R.id.rel).getLayoutParams().width= AppInitializer.getScreenWidth();
        // The header keeps a 375:222 width-to-height ratio; on a 1080-pixel-wide screen its height
        // is 1080*222/375 = 639.36, truncated to 639.
        findViewById(R.id.rel).getLayoutParams().height= (AppInitializer.getScreenWidth()*222)/375;
        vipstate= (TextView) findViewById(R.id.vipstate);
        point= (ImageView) findViewById(R.id.point);
        kehunum= (TextView) findViewById(R.id.kehunum);
        sharenum= (TextView) findViewById(R.id.sharenum);
        lovenum= (TextView) findViewById(R.id.lovenum);
        rank= (TextView) findViewById(R.id.rank);
        name= (TextView) findViewById(R.id.name);
        phone= (TextView) findViewById(R.id.phone);
        user_icon= (RoundedImageView) findViewById(R.id.user_icon);

        // Tapping the avatar goes through showSelectPhoto, so the photo popup appears only after
        // the permission request succeeds.
        user_icon .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectPhoto();
            }
        });


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.guanyuwomen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity.startActivity(MineActivity.this);
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyShareActivity.startActivity(MineActivity.this);
            }
        });
        findViewById(R.id.kehu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyKeHuActivity.startActivity(MineActivity.this);
            }
        });
        findViewById(R.id.xiaoxi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyMessageActivity.startActivity(MineActivity.this);
            }
        });
        findViewById(R.id.aixinzhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LovePriceActivity.startActivity(MineActivity.this);
            }
        });
        findViewById(R.id.aixinrank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoveRankActivity.startActivity(MineActivity.this);
            }
        });
        findViewById(R.id.zhanghuguanli).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountManagerActivity.startActivity(MineActivity.this);
            }
        });
        findViewById(R.id.huiyuanquanyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VipActivity.startActivity(MineActivity.this);
            }
        });
        findViewById(R.id.money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyMoneyActivity.startActivity(MineActivity.this);
            }
        });
        qiandao = (TextView) findViewById(R.id.qiandao);
        qiandao.setOnClickListener(new View.OnClickListener() {
            // Kept on the listener, so it is built from the first successful sign-in response and
            // then reused.
            private SignInPopup signInPopup;
            @Override
            public void onClick(View view) {
                // When UserManager already marks today as signed in, no request is sent and only a
                // toast is shown.
                if (UserManager.getInstance().isClockedIn()) {
                    ToastUtils.showShortToast(MineActivity.this, "已签到");
                    return;
                }
                API_User.ins().sign(TAG, new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject object, int errCode, String errmsg, int callId, boolean fromCache) {
                        // Success updates the button text and the cached flag first, so a second
                        // tap hits the early return above even before the user info reloads.
                        if (errCode == 200) {
                            qiandao.setText("已签到");
                            UserManager.getInstance().markClockedIn();
                            LogUtils.logError(object.toString());
                            if (signInPopup == null) {
                                signInPopup = new SignInPopup(MineActivity.this, object);
                            }
                            // The isShowing check keeps a popup that is already on screen from
                            // being shown twice.
                            if (signInPopup != null && !signInPopup.isShowing()) {
                                signInPopup.show(getWindow().getDecorView());
                            }
                            //刷新用户信息
                            API_User.ins().userinfo(TAG, new JsonResponseCallback() {
                                   @Override
                                   public boolean onJsonResponse(JSONObject object, int errCode, String errmsg, int callId, boolean fromCache) {
                                       // Sign-in can change counters such as the love value, so
                                       // the user is fetched again; only a successful fetch
                                       // replaces the cached User and redraws the page.
                                       if (errCode == 200) {
                                           User user = JsonUtil.fromJson(object.toString(), User.class);
                                           UserManager.getInstance().saveUser(user);
                                           setData();
                                       }
                                       return false;
                                   }
                               }
                            );

                        }
                        return false;
                    }
                });
            }
        });
        // Register and unregister in onDestroy use the same three types and listener instance; if
        // one pair is dropped, the bus keeps calling into a finished activity.
        EventBus.getInstance().register(4374, eventlistener);
        EventBus.getInstance().register(4375, eventlistener);
        EventBus.getInstance().register(4377, eventlistener);
        //获取数据
        API_User.ins().userinfo(TAG, new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject object, int errCode, String errmsg, int callId, boolean fromCache) {
                        // A failed response leaves the cached User as it was.
                        if (errCode == 200) {
                            User user = JsonUtil.fromJson(object.toString(), User.class);
                            UserManager.getInstance().saveUser(user);
                        }
                        // Runs whatever the result, so the page is filled from the cache even when
                        // the request fails.
                        setData();
                        return false;
                    }
                }
        );
    }

    /**
     * Event 4375 closes the screen, 4377 redraws it from the cache, and 4374 reloads the user from
     * the server and updates only the avatar.
     */
    EventListener eventlistener = new EventListener() {
        @Override
        public void onEvent(int eventType, int wParam, int lParam, Object userData) {
            if(eventType==4375){
                MineActivity.this.finish();
            }
            if (eventType == 4377) {
                setData();
            }
            if(eventType==4374){
                API_User.ins().userinfo(TAG, new JsonResponseCallback() {
                            @Override
                            public boolean onJsonResponse(JSONObject object, int errCode, String errmsg, int callId, boolean fromCache) {
                                if (errCode == 200) {
                                    User user = JsonUtil.fromJson(object.toString(), User.class);
                                    UserManager.getInstance().saveUser(user);
                                    // The drawable normal_icon is the placeholder image for the
                                    // avatar view.
                                    ImageLoader.getInstance().display(MineActivity.this, UserManager.getInstance().getAvatarUrl(), R.drawable.normal_icon,user_icon);
                                    // The avatar popup is closed only after the new data has been
                                    // saved and the image reloaded.
                                    if (iconBigPop != null && iconBigPop.isShowing()) {
                                        iconBigPop.dismiss();
                                    }
                                }
                                return false;
                            }
                        }
                );

            }
        }
    };
    @Override
    protected void onDestroy() {
        // Unregistration follows super.onDestroy(); its order across the three types does not
        // matter because each call names its own type.
        super.onDestroy();
        EventBus.getInstance().unregister(4377, eventlistener);
        EventBus.getInstance().unregister(4375, eventlistener);
        EventBus.getInstance().unregister(4374, eventlistener);
    }

    /**
     * Camera plus storage read and write; one denial leads to onDenied and the popup stays closed.
     */
    private String[] mPermissionList =new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
    private void showSelectPhoto(){
        PermissionHelper.requestPermissions(this, mPermissionList, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Lazy creation means every later grant reuses the same popup instance.
                if (iconBigPop == null) {
                    iconBigPop = new BigIconPopup(MineActivity.this);
                }
                if (iconBigPop != null && !iconBigPop.isShowing()) {
                    iconBigPop.show(getWindow().getDecorView());
                }
            }
            @Override
            public void onDenied() {
                ToastUtils.showShortToast(MineActivity.this,"您禁止了拍照权限");
            }
        });

    }

    /**
     * Reads everything from UserManager, so it never waits on the network and can be called from
     * any callback or lifecycle step.
     */
    private void setData(){
        // An empty or null counter is shown as "0"; for example, an empty referrer sum makes
        // kehunum show "0" rather than a blank.
        kehunum.setText(TextUtils.isEmpty(UserManager.getInstance().getSumReferrer())?"0":UserManager.getInstance().getSumReferrer());
        sharenum.setText(TextUtils.isEmpty(UserManager.getInstance().getSumShare())?"0":UserManager.getInstance().getSumShare());
        lovenum.setText(TextUtils.isEmpty(UserManager.getInstance().getLoveNum())?"0":UserManager.getInstance().getLoveNum());
        rank.setText(TextUtils.isEmpty(UserManager.getInstance().getRankingOne())?"0":UserManager.getInstance().getRankingOne());
        if(UserManager.getInstance().isClockedIn()){
            qiandao.setText("已签到");
        }else{
            qiandao.setText("签到");
        }
        ImageLoader.getInstance().display(MineActivity.this, UserManager.getInstance().getAvatarUrl(), R.drawable.normal_icon, user_icon);
        name.setText(UserManager.getInstance().getNickName());
        phone.setText(UserManager.getInstance().getMaskedPhone());
        // Only the exact string "0" hides the unread dot; null or any other value, such as "3",
        // shows it.
        if(TextUtils.equals("0", UserManager.getInstance().getUnreadFlag())){
            point.setVisibility(View.INVISIBLE);
        }else{
            point.setVisibility(View.VISIBLE);
        }
        // Grades "0" to "3" each map to a membership label; any other value, null included, leaves
        // vipstate showing its previous text.
        if(TextUtils.equals("0",UserManager.getInstance().getGrade() ) ){
            vipstate.setText("普通会员");
        } else if (TextUtils.equals("1",UserManager.getInstance().getGrade())  ) {
            vipstate.setText("黄金会员");
        } else if (TextUtils.equals("2",UserManager.getInstance().getGrade())  ) {
            vipstate.setText("白金会员");
        } else if (TextUtils.equals("3",UserManager.getInstance().getGrade())  ) {
            vipstate.setText("钻石会员");
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        // Redraws from the cache each time the screen comes back, so values saved to UserManager
        // while another screen was on top appear here.
        super.onResume();
        setData();
    }
}
