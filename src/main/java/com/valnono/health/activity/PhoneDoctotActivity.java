/*
 * Shows the phone-doctor service for the current user and lets them apply for it or call it,
 * depending on the membership grade and call-doctor status held in UserManager. setdata renders
 * the screen from that cached state. onRestart and the apply button first refresh the user from
 * API_User.userinfo, so their decisions use the server's latest values. Users on grade "0" get the
 * upgrade button, which opens UpVipActivity. Members must be authenticated before applying;
 * otherwise an OauthVipPopup is shown, and onResume dismisses it once authentication holds.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.R;
import com.valnono.health.UserManager;
import com.valnono.health.bean.User;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_Doctor;
import com.valnono.health.http.api.API_User;
import com.valnono.health.popup.CallPhonePopup;
import com.valnono.health.popup.OauthVipPopup;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.ToastUtils;

import org.json.JSONObject;

public class PhoneDoctotActivity extends BaseAcivity implements View.OnClickListener{

    private String TAG="PhoneDoctotActivity";
    /**
     * shenhe1 and shenhe2 are the pending-review labels, visible only while the call-doctor status
     * is "1".
     */
    private TextView user_vip_des,servicejieshao,phone,shenhe1,shenhe2;
    private LinearLayout yishengno,yishengyes;
    private RelativeLayout bottom_btn,bottom_btn_;
    /**
     * Kept so onResume can dismiss the verification popup once the user returns authenticated. It
     * stays null until an unauthenticated user first taps the apply button.
     */
    private OauthVipPopup oauthPop;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PhoneDoctotActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.acitivity_phoneactivity;
    }

    @Override
    public void initView() {
        initTitle("电话医生", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        user_vip_des=(TextView)findViewById(R.id.user_vip_des);
        servicejieshao=(TextView)findViewById(R.id.servicejieshao);
        phone=(TextView)findViewById(R.id.phone);
        shenhe1=(TextView)findViewById(R.id.shenhe1);
        shenhe2=(TextView)findViewById(R.id.shenhe2);
        yishengno=(LinearLayout)findViewById(R.id.yishengno);
        yishengyes=(LinearLayout)findViewById(R.id.yishengyes);
        bottom_btn=(RelativeLayout)findViewById(R.id.bottom_btn);
        bottom_btn_=(RelativeLayout)findViewById(R.id.bottom_btn_);


        bottom_btn.setOnClickListener(this);
        bottom_btn_.setOnClickListener(this);
        servicejieshao.setOnClickListener(this);

        // The first render uses the cached user; fresh data arrives only through onRestart or a
        // button tap.
        setdata();

    }

    /**
     * Renders panels and buttons from UserManager and can be called repeatedly, as onRestart does
     * after each refresh.
     */
    public void setdata(){

        // Grade "0" shows the no-member panel with the upgrade button. Any other grade shows the
        // member panel, the masked phone, and the apply button according to call-doctor status.
        if(TextUtils.equals(UserManager.getInstance().getGrade(),"0")){
            bottom_btn.setVisibility(View.VISIBLE);
            yishengno.setVisibility(View.VISIBLE);
            yishengyes.setVisibility(View.GONE);
        }else{
            phone.setText(UserManager.getInstance().getMaskedPhone());
            bottom_btn.setVisibility(View.GONE);
            yishengno.setVisibility(View.GONE);
            yishengyes.setVisibility(View.VISIBLE);

            // Status "1" shows the pending labels and hides the apply button. Statuses "0", "2",
            // "3" and "4" hide the labels and show the button, whose tap then reacts per status.
            // Any other value leaves visibility as it was.
            if(TextUtils.equals(UserManager.getInstance().getCallDoct(),"0")){
                //未申请
                shenhe1.setVisibility(View.GONE);
                shenhe2.setVisibility(View.GONE);
                bottom_btn_.setVisibility(View.VISIBLE);
            }else if(TextUtils.equals(UserManager.getInstance().getCallDoct(),"1")){
                //申请未审核
                shenhe1.setVisibility(View.VISIBLE);
                shenhe2.setVisibility(View.VISIBLE);
                bottom_btn_.setVisibility(View.GONE);
            }else if(TextUtils.equals(UserManager.getInstance().getCallDoct(),"2")){
                //申请通过
                shenhe1.setVisibility(View.GONE);
                shenhe2.setVisibility(View.GONE);
                bottom_btn_.setVisibility(View.VISIBLE);
            }else if(TextUtils.equals(UserManager.getInstance().getCallDoct(),"3")){
                //申请未通过
                shenhe1.setVisibility(View.GONE);
                shenhe2.setVisibility(View.GONE);
                bottom_btn_.setVisibility(View.VISIBLE);
            }else if(TextUtils.equals(UserManager.getInstance().getCallDoct(),"4")){
                //过期
                shenhe1.setVisibility(View.GONE);
                shenhe2.setVisibility(View.GONE);
                bottom_btn_.setVisibility(View.VISIBLE);
            }
        }


        // Expiry "0" means no end date. A value with a space, for example in the form "yyyy-MM-dd
        // HH:mm:ss", is cut to the part before the first space. Anything else is shown as is.
        if(TextUtils.equals("0",UserManager.getInstance().getGradeEndTime())){
            user_vip_des.setText("有效期至："+"永久");
        }else if(UserManager.getInstance().getGradeEndTime().contains(" ")){
            user_vip_des.setText("有效期至"+UserManager.getInstance().getGradeEndTime().split(" ")[0]);
        }else{
            user_vip_des.setText("有效期至"+UserManager.getInstance().getGradeEndTime());
        }
    }

    @Override
    protected void onRestart() {
        // Coming back to this screen, for example from UpVipActivity, reloads the user so a
        // changed grade or status is rendered.
        super.onRestart();

        API_User.ins().userinfo(TAG, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject response, int code, String message, int callId, boolean fromCache) {
                // Only a 200 reply is saved and re-rendered; otherwise the screen keeps its
                // current state.
                if(code==200){
                    User user = JsonUtil.fromJson(response.toString(),User.class);
                    UserManager.getInstance().saveUser(user);
                    setdata();

                }

                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the popup left open from the apply tap once authentication was completed while
        // the user was away from this screen.
        if (UserManager.getInstance().isAuthenticated() && null != oauthPop && oauthPop.isShowing()) {
            oauthPop.dismiss();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bottom_btn:
                // Opens the upgrade screen; onRestart reloads the grade when the user comes back.
                UpVipActivity.startActivity(PhoneDoctotActivity.this, 0, -1);
                break;
            case R.id.bottom_btn_:
                //判断是否进行了实名、实人认证
                if(!UserManager.getInstance().isAuthenticated()) {
                    // A new popup is created on each tap, replacing the reference that onResume
                    // checks.
                    oauthPop = new OauthVipPopup(this);
                    oauthPop.show(getWindow().getDecorView());
                }else{
                    // The status is re-read from the server before acting, so a review decided
                    // since the screen opened is honoured. If the reply is not 200, the cached
                    // status is used.
                    API_User.ins().userinfo(TAG, new JsonResponseCallback() {
                        @Override
                        public boolean onJsonResponse(JSONObject response, int code, String message, int callId, boolean fromCache) {
                            if(code==200){
                                User user = JsonUtil.fromJson(response.toString(),User.class);
                                UserManager.getInstance().saveUser(user);
                            }

                            // State "0" submits the application. Once the server takes it, the
                            // pending labels and toast appear and the button is hidden so it
                            // cannot be tapped again here; a refusal shows its message.
                            if(TextUtils.equals(UserManager.getInstance().getCallDoct(),"0")){
                                API_Doctor.ins().applyPhoneDoctor(TAG ,new JsonResponseCallback() {
                                    @Override
                                    public boolean onJsonResponse(JSONObject response, int code, String message, int callId, boolean fromCache) {
                                        if(code!=200){
                                            ToastUtils.showShortToast(PhoneDoctotActivity.this,message);
                                            return false;
                                        }
                                        shenhe1.setVisibility(View.VISIBLE);
                                        shenhe2.setVisibility(View.VISIBLE);
                                        bottom_btn_.setVisibility(View.GONE);
                                        ToastUtils.showShortToast(PhoneDoctotActivity.this,"你已经完成实名认证，资料已提交审核");
                                        return false;
                                    }
                                });

                            }else if(TextUtils.equals(UserManager.getInstance().getCallDoct(),"1")){
                                ToastUtils.showShortToast(PhoneDoctotActivity.this,"你已经完成实名认证，资料已提交审核");//申请未审核
                            }else if(TextUtils.equals(UserManager.getInstance().getCallDoct(),"2")){
                                // Approved users get a call popup with the server phone from the
                                // call-doctor record.
                                new CallPhonePopup(PhoneDoctotActivity.this, UserManager.getInstance().getCallDoctRow().getServer_phone()).showAtBottom(getWindow().getDecorView());//申请通过
                            }else if(TextUtils.equals(UserManager.getInstance().getCallDoct(),"3")){
                                //申请未通过
                                ToastUtils.showShortToast(PhoneDoctotActivity.this,"您的审核未通过");
                            }else if(TextUtils.equals(UserManager.getInstance().getCallDoct(),"4")){
                                //过期
                                ToastUtils.showShortToast(PhoneDoctotActivity.this,"您的审核已失效");
                            }


                            return false;
                        }
                    });
                }
                break;
            case R.id.servicejieshao:
                // Opens the service description screen, which reuses this layout.
                PhoneDoctotDetailActivity.startActivity(PhoneDoctotActivity.this);
                break;
        }
    }

}
