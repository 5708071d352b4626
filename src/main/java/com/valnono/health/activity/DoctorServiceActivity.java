/*
 * Shows a medical-service button whose label and action depend on the user grade and service
 * status cached in UserManager. onResume sets the label from the cached grade and closes the
 * authentication popup once the user is authenticated; onRestart first reloads the user from the
 * server and then sets the label. A click sends users whose grade is not "3" to UpVipActivity. For
 * grade "3" it reloads the user, then either shows the authentication popup or acts on the service
 * status code.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valnono.health.R;
import com.valnono.health.UserManager;
import com.valnono.health.bean.User;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.popup.CallPhonePopup;
import com.valnono.health.popup.OauthVipPopup;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.ToastUtils;

import org.json.JSONObject;

public class DoctorServiceActivity extends BaseAcivity implements View.OnClickListener {
    /**
     * The single action button; its label is reset in both onRestart and onResume.
     */
    private TextView jiuyifuwu;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, DoctorServiceActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initData() {

    }

    private String TAG = "DoctorServiceActivity";

    @Override
    public void initView() {
        initTitle("就医服务", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        jiuyifuwu = (TextView) findViewById(R.id.jiuyifuwu);
        jiuyifuwu.setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 重置钻石会员状态  就医服务状态
        API_User.ins().userinfo(TAG, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject jsonObject, int errCode, String errMsg, int callId, boolean fromCache) {
                if (errCode == 200) {
                    User user = JsonUtil.fromJson(jsonObject.toString(), User.class);
                    // The user is saved first because getGrade reads from UserManager, not from
                    // the parsed object.
                    UserManager.getInstance().saveUser(user);
                    if (TextUtils.equals("3", UserManager.getInstance().getGrade())) {
                        jiuyifuwu.setText("立即使用");
                    } else {
                        jiuyifuwu.setText("开通钻石会员");
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // oauthPop is only assigned in the click callback; the null check covers the case where it
        // was never shown.
        if (UserManager.getInstance().isAuthenticated() && oauthPop != null && oauthPop.isShowing()) {
            oauthPop.dismiss();
        }

        if (TextUtils.equals("3", UserManager.getInstance().getGrade())) {
            jiuyifuwu.setText("立即使用");
        } else {
            jiuyifuwu.setText("开通钻石会员");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jiuyifuwu:

                // The grade is compared as a string, so a null grade also counts as not "3".
                if (!TextUtils.equals("3", UserManager.getInstance().getGrade())) {
                    UpVipActivity.startActivity(this, true);
                } else {
                    // The user is reloaded before deciding, so the status checks below use server
                    // state rather than the cache.
                    API_User.ins().userinfo(TAG, new JsonResponseCallback() {
                        @Override
                        public boolean onJsonResponse(JSONObject jsonObject, int errCode, String errMsg, int callId, boolean fromCache) {
                            // When the reload fails the saved user is left unchanged, but the
                            // checks below still run on that cached state.
                            if (errCode == 200) {
                                User user = JsonUtil.fromJson(jsonObject.toString(), User.class);
                                UserManager.getInstance().saveUser(user);
                            }
                            // 未认证
                            if (!UserManager.getInstance().isAuthenticated()) {
                                // Each unauthenticated click makes a new popup and replaces the
                                // field, so onResume can only dismiss the latest one.
                                oauthPop = new OauthVipPopup(DoctorServiceActivity.this);
                                oauthPop.show(getWindow().getDecorView());
                            } else {
                                // 审核通过
                                if (TextUtils.equals("2", UserManager.getInstance().getDoctService())) {
                                    //拨打电话
                                    new CallPhonePopup(DoctorServiceActivity.this, UserManager.getInstance().getDoctServiceRow().getServer_phone()).showAtBottom(getWindow().getDecorView());
                                } else if (TextUtils.equals("1", UserManager.getInstance().getDoctService())) {
                                    // Codes "1", "0", "3" and "4" each show only a toast; any
                                    // other code, or null, matches no branch and the click does
                                    // nothing.
                                    ToastUtils.showShortToast(DoctorServiceActivity.this, "你已经完成实名认证，资料已提交审核");
                                } else if (TextUtils.equals("0", UserManager.getInstance().getDoctService())) {
                                    ToastUtils.showShortToast(DoctorServiceActivity.this, "你还未开通就医服务");
                                } else if (TextUtils.equals("3", UserManager.getInstance().getDoctService())) {
                                    ToastUtils.showShortToast(DoctorServiceActivity.this, "已拒接");
                                } else if (TextUtils.equals("4", UserManager.getInstance().getDoctService())) {
                                    ToastUtils.showShortToast(DoctorServiceActivity.this, "你的就医服务次数已用尽");
                                }
                            }
                            return false;
                        }
                    });
                }
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_dorcorservice;
    }

    /**
     * Referenced by onResume, which dismisses it once authentication succeeds.
     */
    private OauthVipPopup oauthPop;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
