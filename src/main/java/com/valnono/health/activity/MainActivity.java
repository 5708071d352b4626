/*
 * Runs the app's home screen: it lays out and wires the entry tiles, then fills the header and the
 * featured-video card from server calls. Tile taps go through onClick, and most of them open
 * another activity. initView sizes the cards, loads the first video, reports the stored push
 * registration id and picks the shop panel. initData registers the push-message receiver and two
 * EventBus listeners, which onDestroy removes again, and asks for red-packet data. The
 * videoListBean field is written by the video callbacks in initView and onRefresh and read when
 * the featured card is tapped.
 */
package com.valnono.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.UserManager;
import com.valnono.health.bean.DoctorVideoListBean;
import com.valnono.health.bean.MoneyBean;
import com.valnono.health.bean.User;
import com.valnono.health.event.EventBus;
import com.valnono.health.event.EventListener;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_Doctor;
import com.valnono.health.http.api.API_User;
import com.valnono.health.jpush.JPushBroadcastHelper;
import com.valnono.health.jpush.JPushUtil;
import com.valnono.health.popup.RedPacketPopup;
import com.valnono.health.utils.DensityUtils;
import com.valnono.health.utils.ImageLoader;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.LogUtils;
import com.valnono.health.utils.SpUtil;
import com.valnono.health.utils.ToastUtils;
import com.valnono.health.utils.roundimg.RoundedImageView;
import com.power.ttook.advsdk.entry.ADVEntry;

import org.json.JSONObject;

public class MainActivity extends BaseAcivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {
    private String TAG = "MainActivity";
    /**
     * Static flag that other code can read: true from onResume until onPause.
     */
    public static boolean isForeground = false;
    /**
     * Set true in onResume and cleared only in onDestroy, so it stays true while the activity is
     * paused but not yet destroyed.
     */
    public static boolean isBackground = false;
    public static boolean isMessageAv = false;
    /**
     * Puts the id under the "id" extra; initView only checks that it is non-empty and then opens
     * MyMessageActivity on top, so the id value itself is not used here.
     */
    public static void startActivity(Context context,String id){
        Intent intent = new Intent(context,MainActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }

    public static void startActivity(Context context){
        Intent intent = new Intent(context,MainActivity.class);
        context.startActivity(intent);
    }

    private LinearLayout yes_shopping,no_shopping;
    private RelativeLayout mingyizhuajia;
    private ImageView main_image;
    private TextView main_text;
    private RelativeLayout alldoctor;
    private ImageView search;
    private RoundedImageView user_icon;
    private  TextView user_name;
    private RelativeLayout dianhuayisheng;
    private RelativeLayout jiuyifuwu;
    private ImageView usercenter;
    private ImageView jiqiren;
    private ImageView image_bg;
    private RelativeLayout kangboshangcheng;
    private RelativeLayout huiminbaoxian;
    private RelativeLayout huiminjijin1;
    private RelativeLayout huiminjijin;
    private RelativeLayout kangfuyiyuan1;
    private RelativeLayout kangfuyiyuan;
    private CardView zhuanjiabg;
    private CardView zhuanjiabg1;
    /**
     * Holds the last parsed video list; it stays null until a video request succeeds, and until
     * then a tap on the featured card does nothing.
     */
    private DoctorVideoListBean videoListBean ;
    private SwipeRefreshLayout refresh;

    @Override
    public void initView() {
        // A missing or empty "id" extra skips this, so a plain launch shows only the home screen.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("id"))){
            MyMessageActivity.startActivity(this);
        }
        refresh = findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.main_color);
        refresh.setProgressBackgroundColorSchemeResource(R.color.white);
        refresh.setOnRefreshListener(this);

        yes_shopping = findViewById(R.id.yes_shopping);
        no_shopping = findViewById(R.id.no_shopping);
        zhuanjiabg1 = findViewById(R.id.zhuanjiabg1);
        mingyizhuajia = findViewById(R.id.mingyizhuajia);
        image_bg = findViewById(R.id. image_bg);
        main_image = findViewById(R.id.main_image);
        main_text = findViewById(R.id.main_text);
        search = findViewById(R.id.search);
        alldoctor = findViewById(R.id.alldoctor);
        dianhuayisheng = findViewById(R.id.dianhuayisheng);
        jiuyifuwu = findViewById(R.id.jiuyifuwu);
        usercenter = findViewById(R.id.usercenter);
        user_icon = findViewById(R.id.user_icon);
        user_name = findViewById(R.id.user_name);
        jiuyifuwu.setOnClickListener(this);
        dianhuayisheng.setOnClickListener(this);
        user_icon.setOnClickListener(this);
        user_name.setOnClickListener(this);
        usercenter.setOnClickListener(this);
        search.setOnClickListener(this);
        alldoctor.setOnClickListener(this);
        jiqiren = findViewById(R.id.jiqiren);
        jiqiren.setOnClickListener(this);
        mingyizhuajia.setOnClickListener(this);
        kangboshangcheng = findViewById(R.id.kangboshangcheng);
        huiminbaoxian = findViewById(R.id.huiminbaoxian);
        huiminjijin1 = findViewById(R.id.huiminjijin1);
        huiminjijin = findViewById(R.id.huiminjijin);
        kangfuyiyuan1 = findViewById(R.id.kangfuyiyuan1);
        kangfuyiyuan = findViewById(R.id.kangfuyiyuan);
        kangboshangcheng.setOnClickListener(this);
        huiminbaoxian.setOnClickListener(this);
        huiminjijin1.setOnClickListener(this);
        huiminjijin.setOnClickListener(this);
        kangfuyiyuan1.setOnClickListener(this);
        kangfuyiyuan.setOnClickListener(this);
        // Cards are sized in code: the width is the screen width minus 20dp, and the height keeps
        // a 160:343 ratio. For example, on a 1080px screen where dpToPx(20) gives 60, the width is
        // 1020 and the height is 1020*160/343 = 475 after integer division.
        mingyizhuajia.getLayoutParams().width = AppInitializer.getScreenWidth() - DensityUtils.dpToPx(this,20.0F);
        mingyizhuajia.getLayoutParams().height = (AppInitializer.getScreenWidth() - DensityUtils.dpToPx(this,20.0F))*160/343;
        image_bg.getLayoutParams().width = AppInitializer.getScreenWidth() - DensityUtils.dpToPx(this,20.0F);
        image_bg.getLayoutParams().height = (AppInitializer.getScreenWidth() - DensityUtils.dpToPx(this,20.0F))*160/343;
        // Uses a 22dp margin and a 153:343 ratio; on the same 1080px screen with dpToPx(22) = 66,
        // that gives 1014 by 452.
        zhuanjiabg1.getLayoutParams().width = AppInitializer.getScreenWidth() - DensityUtils.dpToPx(this,22.0F);
        zhuanjiabg1.getLayoutParams().height = (AppInitializer.getScreenWidth() - DensityUtils.dpToPx(this,22.0F))*153/343;

        // Broadcasts event 4373 with no arguments to whatever listeners are registered on the bus.
        EventBus.getInstance().send(4373,0,0,null);

        // Asks for one video entry; only the first list item feeds the card's title and image.
        API_Doctor.ins().video(TAG, 1, 1, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject response, int errorCode, String errorMsg, int callId, boolean fromCache) {
                if (errorCode == 200){
                    videoListBean =JsonUtil.fromJson(response.toString(), DoctorVideoListBean.class);
                    // Checks for null and for an empty list, so a bad or empty reply leaves the
                    // card's default content in place.
                    if(videoListBean!=null&&null!=videoListBean.getLists()&&videoListBean.getLists().size()!=0){
                        main_text.setText(videoListBean.getLists().get(0).getV_title());
                        ImageLoader.getInstance().loadImage(MainActivity.this,videoListBean.getLists().get(0).getV_img(),R.drawable.shape_wihte10,main_image);
                    }
                }
                return false;
            }
        });

        // Reports the stored push registration id only when one has been saved; an empty default
        // skips the request.
        if(!TextUtils.isEmpty(SpUtil.getInstance().getString("registration_id",""))){
            API_User.ins().jpush(TAG,SpUtil.getInstance().getString("registration_id",""), new JsonResponseCallback() {
                @Override
                public boolean onJsonResponse(JSONObject response, int errorCode, String errorMsg, int callId, boolean fromCache) {
                    if(errorCode==200&&TextUtils.equals(errorMsg,"ok")){
                        // Binds a push alias only when the server replies with code 200 and the
                        // message "ok". The numeric user id is used as the sequence number and its
                        // string form as the alias.
                        JPushInterface.setAlias(MainActivity.this, Integer.parseInt(UserManager.getInstance().getUserId()), UserManager.getInstance().getUserId());
                    }
                    return false;
                }
            });
        }

        // A missing "shop_val" reads as 0, which shows the no-shopping panel; any other value
        // shows the shopping panel.
        if(SpUtil.getInstance().getInt("shop_val",0)==0){
            yes_shopping.setVisibility(View.GONE);
            no_shopping.setVisibility(View.VISIBLE);
        }else{
            yes_shopping.setVisibility(View.VISIBLE);
            no_shopping.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        ADVEntry.entry(getApplicationContext());
        // Registers the receiver that onDestroy unregisters through the same helper.
        registerMessageReceiver();
        // The same listener handles both event codes; onDestroy unregisters both.
        EventBus.getInstance().register(4375,listener);
        EventBus.getInstance().register(4376,listener);
        // A goto flag of "1" opens the upgrade screen straight from the home screen.
        if(TextUtils.equals(UserManager.getInstance().getGotoFlag(),"1")){
            UpVipActivity.startActivity(this,0,-1);
        }

        API_User.ins().redMSG(TAG, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject response, int errorCode, String errorMsg, int callId, boolean fromCache) {
                if(errorCode == 200){
                    MoneyBean.ListEntey money = JsonUtil.fromJson(response.toString(),MoneyBean.ListEntey.class);
                    // The popup appears only when the count is not "0" and the money is not
                    // "0.00". The check compares text, so a value such as "0.0" would still show
                    // it.
                    if(!TextUtils.equals(money.getCount(),"0")&&!TextUtils.equals(money.getMoney(),"0.00")){
                        // Delays the popup by 1000 ms; it is anchored to the window's decor view.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new RedPacketPopup(MainActivity.this,money.getCount(),money.getMoney()).show(getWindow().getDecorView());
                            }
                        }, 1000L);

                    }
                }

                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        isBackground = true;
        // Reloads the avatar and greeting on each resume, so changes to the stored user made on
        // other screens show up when the user returns here.
        ImageLoader.getInstance().loadAvatar(this, UserManager.getInstance().getAvatarUrl(),R.drawable.normal_icon,user_icon);
        user_name.setText("你好，"+UserManager.getInstance().getNickName());
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
    }

    /**
     * Starts at construction time; it only serves as the reference for the double-back check.
     */
    private long exitTimeMillis = System.currentTimeMillis();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            long curMillis = System.currentTimeMillis();
            // The first Back press records the time and shows a toast. Only a second press within
            // 1500 ms finishes the activity. For example, with the last press at 10000 ms, a press
            // at 10800 gives 800 and finishes; a press at 12000 gives 2000 and starts a new
            // window.
            if (curMillis - exitTimeMillis == 0 || curMillis - exitTimeMillis > 1500) {
                exitTimeMillis = System.currentTimeMillis();
                ToastUtils.showShortToast(this, "再次点击退出");
                return false;
            }
            // After finish(), control still falls through to the default key handling.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.mingyizhuajia:

                // Plays the first cached video only when the list has loaded and is not empty.
                if(videoListBean!=null&&null!=videoListBean.getLists()&&videoListBean.getLists().size()!=0) {
                    FullScreenActivity.startActivity(this, videoListBean.getLists().get(0).getId(),videoListBean.getLists().get(0).getV_video_url(), videoListBean.getLists().get(0).getV_title(), videoListBean.getLists().get(0).getV_img());
                }
                break;
            case R.id.usercenter:
            case R.id.user_icon:
            case R.id.user_name:
                MineActivity.startActivity(this);
                break;
            case R.id.huiminjijin:
            case R.id.huiminjijin1:
                HMjijinActivity.startActivity(this);
                break;
            case R.id.huiminbaoxian:
                HMBaoXianActivity.startActivity(this);
                break;
            case R.id.kangfuyiyuan:
            case R.id.kangfuyiyuan1:
                KFHospitalActivity.startActivity(this);
                break;
            case R.id.kangboshangcheng:
                ToastUtils.showShortToast(this,"敬请期待");
                break;
            case R.id.dianhuayisheng:
                // Disabling the tile stops repeated taps while the user-info request is running;
                // the callback enables it again.
                dianhuayisheng.setEnabled(false);
                API_User.ins().userinfo(TAG, new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject response, int errorCode, String errorMsg, int callId, boolean fromCache) {
                        if(errorCode == 200) {
                            User user = JsonUtil.fromJson(response.toString(), User.class);
                            UserManager.getInstance().saveUser(user);
                        }
                        // Opens the next screen whether or not the refresh succeeded; on failure
                        // it uses whatever user data UserManager already holds.
                        PhoneDoctotActivity.startActivity(MainActivity.this);
                        dianhuayisheng.setEnabled(true);
                        return false;
                    }
                });

                break;
            case R.id.alldoctor:
                DoctorActivity.startActivity(this);
                break;
            case R.id.jiqiren:
                WebActivity.startActivity(this,"https://h5.witspring.com/jd/body/bodyparts");
                break;
            case R.id.search:
                SearchActivity.startActivity(this);
                break;
            case R.id.jiuyifuwu:
                // Same pattern as the phone-doctor tile: disable the tile, refresh the user, open
                // the screen, enable the tile again.
                jiuyifuwu.setEnabled(false);
                API_User.ins().userinfo(TAG, new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject response, int errorCode, String errorMsg, int callId, boolean fromCache) {
                        if(errorCode == 200) {
                            User user = JsonUtil.fromJson(response.toString(), User.class);
                            UserManager.getInstance().saveUser(user);
                        }
                        DoctorServiceActivity.startActivity(MainActivity.this);
                        jiuyifuwu.setEnabled(true);
                        return false;
                    }
                });

                break;

        }

    }

    /**
     * Event 4375 closes this screen. Event 4376 refreshes the stored user and, only after a
     * successful save, sends event 4377 so other listeners read fresh data.
     */
    private EventListener listener = new EventListener() {
        @Override
        public void onEvent(int event, int arg1, int arg2, Object obj) {
            if(event == 4375){
                finish();
            }else if(event == 4376){
                API_User.ins().userinfo(TAG, new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject response, int errorCode, String errorMsg, int callId, boolean fromCache) {
                        if(errorCode == 200){
                            User user  = JsonUtil.fromJson(response.toString(), User.class);
                            UserManager.getInstance().saveUser(user);
                            EventBus.getInstance().send(4377,0,0,null);
                        }
                        return false;
                    }
                });
            }


        }
    };


    /**
     * Receives broadcasts delivered through JPushBroadcastHelper; it does nothing but log them.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception while reading the intent is caught and dropped, so a malformed
            // broadcast has no visible effect.
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String message = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    // Builds a "message : <text>" line and adds an "extras" line only when extras
                    // are non-empty.
                    showMsg.append(KEY_MESSAGE + " : " + message + "\n");
                    if (!JPushUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                    logCustomMsg(showMsg.toString());
                }
            } catch (Exception e){
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag that onResume sets, and drops the bus listeners and the receiver added
        // in initData.
        isBackground = false;
        EventBus.getInstance().unregister(4376,listener);
        EventBus.getInstance().unregister(4375,listener);
        JPushBroadcastHelper.getInstance(this).unregister(mMessageReceiver);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_main;
    }

    //for receive custom message
    private MessageReceiver mMessageReceiver;
    /**
     * Only broadcasts with this exact action pass the filter and the check in onReceive.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Sets the filter's priority to the highest value IntentFilter defines.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        JPushBroadcastHelper.getInstance(this).register(mMessageReceiver, filter);
    }

    @Override
    public void onRefresh() {
        // The refresh is chained: the video request starts only inside the user-info callback,
        // whether or not that call succeeded.
        API_User.ins().userinfo(TAG, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject response, int errorCode, String errorMsg, int callId, boolean fromCache) {
                if(errorCode == 200){
                    User  user= JsonUtil.fromJson(response.toString(),User.class);
                    UserManager.getInstance().saveUser(user);
                    ImageLoader.getInstance().loadAvatar(MainActivity.this, UserManager.getInstance().getAvatarUrl(),R.drawable.normal_icon,user_icon);
                    user_name.setText("你好，"+UserManager.getInstance().getNickName());
                }

                // Repeats the video load from initView, so a pull-to-refresh also updates the
                // featured card and videoListBean.
                API_Doctor.ins().video(TAG, 1, 1, new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject response, int errorCode, String errorMsg, int callId, boolean fromCache) {
                        if (errorCode == 200){
                            videoListBean =JsonUtil.fromJson(response.toString(), DoctorVideoListBean.class);
                            if(videoListBean!=null&&null!=videoListBean.getLists()&&videoListBean.getLists().size()!=0){
                                main_text.setText(videoListBean.getLists().get(0).getV_title());
                                ImageLoader.getInstance().loadImage(MainActivity.this,videoListBean.getLists().get(0).getV_img(),R.drawable.shape_wihte10,main_image);
                            }
                        }
                        // Stops the spinner in the inner callback, whatever the result, so it
                        // stays visible until both requests have returned.
                        refresh.setRefreshing(false);
                        return false;
                    }
                });

                return false;
            }
        });
    }

    /**
     * Writes custom push messages to the log at error level.
     */
    private void logCustomMsg(String msg) {
        LogUtils.e(msg);
    }
}
