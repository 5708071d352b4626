/*
 * Shows the phone-doctor service description using the same layout as the phone-doctor screen. It
 * always uses the no-member arrangement and never loads or refreshes user data. Only the apply
 * button reacts to taps, and it decides from the authentication and call-doctor status cached in
 * UserManager.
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
import com.valnono.health.popup.CallPhonePopup;
import com.valnono.health.popup.OauthVipPopup;
import com.valnono.health.utils.ToastUtils;

public class PhoneDoctotDetailActivity extends BaseAcivity implements View.OnClickListener{

    private String TAG="PhoneDoctotActivity";
    private TextView phone,shenhe1,shenhe2;
    private LinearLayout yishengno,yishengyes;
    private RelativeLayout bottom_btn,bottom_btn_;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PhoneDoctotDetailActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.acitivity_phoneactivity;
    }

    @Override
    public void initView() {
        initTitle("电话医生服务介绍", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        phone=(TextView)findViewById(R.id.phone);
        shenhe1=(TextView)findViewById(R.id.shenhe1);
        shenhe2=(TextView)findViewById(R.id.shenhe2);
        yishengno=(LinearLayout)findViewById(R.id.yishengno);
        yishengyes=(LinearLayout)findViewById(R.id.yishengyes);
        bottom_btn=(RelativeLayout)findViewById(R.id.bottom_btn);
        bottom_btn_=(RelativeLayout)findViewById(R.id.bottom_btn_);


        bottom_btn.setOnClickListener(this);
        bottom_btn_.setOnClickListener(this);

        // The no-member panel is forced regardless of grade. The upgrade button is made INVISIBLE,
        // so it keeps its space in the layout but is not seen.
        yishengno.setVisibility(View.VISIBLE);
        yishengyes.setVisibility(View.GONE);
        bottom_btn.setVisibility(View.INVISIBLE);

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bottom_btn_:
                //判断是否进行了实名、实人认证
                if(!UserManager.getInstance().isAuthenticated()) {
                    // Unauthenticated users get the verification popup; unlike the phone-doctor
                    // screen, this screen keeps no reference to it.
                    new OauthVipPopup(this).show(getWindow().getDecorView());
                }else{
                    // Acts only on status "2" (a call popup with the server phone) and on "3" and
                    // "4" (short toasts). Status "0", "1" or any other value gives no feedback,
                    // and the status is not refreshed from the server first.
                    if(TextUtils.equals(UserManager.getInstance().getCallDoct(),"2")){
                        new CallPhonePopup(PhoneDoctotDetailActivity.this, UserManager.getInstance().getCallDoctRow().getServer_phone()).showAtBottom(getWindow().getDecorView());//申请通过
                    }else if(TextUtils.equals(UserManager.getInstance().getCallDoct(),"3")){
                        //申请未通过
                        ToastUtils.showShortToast(PhoneDoctotDetailActivity.this,"已拒接");
                    }else if(TextUtils.equals(UserManager.getInstance().getCallDoct(),"4")){
                        //过期
                        ToastUtils.showShortToast(PhoneDoctotDetailActivity.this,"已失效");
                    }
                }
                break;
        }
    }

}
