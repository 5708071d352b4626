/*
 * Runs the password-recovery screen in two steps: getting an SMS code, then asking for the reset.
 * Tapping the code label checks the phone number and calls checkPhone. On success it opens a
 * VerifyCodePopup, whose callback requests the SMS code and keeps the returned phoneg_key. A
 * listener registered on the EventBus for code 4371 redraws the label as a countdown. The reset
 * button then sends the phone, phoneg_key and the typed code to resetpwd, and the activity
 * finishes on success.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnono.health.MyApp;
import com.valnono.health.R;
import com.valnono.health.event.EventBus;
import com.valnono.health.event.EventListener;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.popup.VerifyCodePopup;
import com.valnono.health.utils.ToastUtils;

import org.json.JSONObject;

public class FindPwdActivity extends BaseAcivity implements View.OnClickListener {
    private EditText edit_phone;
    private EditText edit_ems;
    private TextView codeText;
    private TextView resetpwd;
    private ProgressBar progress;

    private String TAG = FindPwdActivity.class.getSimpleName();

    /**
     * Filled only when a getPhoneCode call succeeds and stays null until then; resetpwd sends
     * whatever value it holds at that moment.
     */
    private String phoneg_key;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, FindPwdActivity.class));
    }


    @Override
    public int getLayoutRes() {
        return R.layout.activity_findpwd;
    }

    @Override
    public void initView() {
        initTitle("找回密码", new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        edit_phone = findViewById(R.id.edit_phone);
        edit_ems = findViewById(R.id.edit_ems);
        resetpwd = findViewById(R.id.resetpwd);
        resetpwd.setOnClickListener(this);
        codeText = findViewById(R.id.code);
        codeText.setOnClickListener(this);
        progress = findViewById(R.id.progress);
    }

    @Override
    public void initData() {
        // Registers for code 4371, the same code the listener checks and onDestroy unregisters.
        EventBus.getInstance().register(4371, listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from calling the listener, which touches this
        // activity's views, after the activity is destroyed.
        EventBus.getInstance().unregister(4371, listener);
    }


    EventListener listener = new EventListener() {
        @Override
        public void onEvent(int eventCode, int arg1, int arg2, Object obj) {
            // The label doubles as the idle flag. When arg2 reaches 0 the text goes back to
            // exactly "获取验证码", the value onClick compares against before it starts a new request.
            // Example: arg2 15 shows "45s".
            if (eventCode == 4371) {
                if (arg2 <= 0) {
                    codeText.setText("获取验证码");
                } else {
                    codeText.setText((60 - arg2) + "s");
                }
                // The spinner shown after a successful send is hidden on every countdown event, so
                // it is visible only until the first event arrives.
                progress.setVisibility(View.GONE);

            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code://获取验证码
                // The number is trimmed and must be non-empty, start with "1" and be exactly 11
                // characters. A 10-character number or one starting with "2" gets the second
                // toast.
                if (TextUtils.isEmpty(edit_phone.getText().toString().trim())) {
                    ToastUtils.showShortToast(FindPwdActivity.this, "请输入手机号");
                    return;
                } else if (!edit_phone.getText().toString().trim().startsWith("1") || edit_phone.getText().toString().trim().length() != 11) {
                    ToastUtils.showShortToast(FindPwdActivity.this, "请输入正确的手机号");
                    return;
                } else {
                    // While a countdown runs the label reads "" or something like "45s", so it no
                    // longer matches the idle text and taps do nothing.
                    if (TextUtils.equals("获取验证码", codeText.getText().toString().trim())) {
                        // Disabled so repeated taps cannot start a second checkPhone while one is
                        // pending. It is enabled again on a failed check, when the popup is
                        // dismissed, or when the code request answers.
                        codeText.setEnabled(false);
                        API_User.ins().checkPhone(TAG, edit_phone.getText().toString().trim(), new JsonResponseCallback() {

                            // Each tap builds a new callback, so this popup is created at most
                            // once per checkPhone response, not once per activity.
                            private VerifyCodePopup verifyPopup;

                            @Override
                            public boolean onJsonResponse(JSONObject json, int status, String msg, int callId, boolean fromCache) {
                                // Success needs both HTTP-style status 200 and the message "ok";
                                // anything else re-enables the label and shows the server message.
                                if (status == 200 && TextUtils.equals(msg, "ok")) {
                                    if (verifyPopup == null) {
                                        verifyPopup = new VerifyCodePopup(FindPwdActivity.this, edit_phone.getText().toString().trim(), new VerifyCodePopup.CodeVerifiedCallback() {
                                            @Override
                                            public void onCodeVerified(String verifyCode) {
                                                // The code entered in the popup is forwarded with
                                                // the phone and the fixed type "3".
                                                API_User.ins().getPhoneCode(TAG, edit_phone.getText().toString().trim(), verifyCode, "3", new JsonResponseCallback() {
                                                    @Override
                                                    public boolean onJsonResponse(JSONObject json, int status, String msg, int callId, boolean fromCache) {
                                                        if (status == 200) {
                                                            phoneg_key = json.optString("phoneg_key");
                                                            // Clearing the label makes the idle check fail right
                                                            // away, before the first countdown event arrives,
                                                            // and the spinner fills the gap.
                                                            codeText.setText("");
                                                            progress.setVisibility(View.VISIBLE);
                                                            MyApp.application.setFindCode();
                                                            ToastUtils.showShortToast(FindPwdActivity.this, "验证码已发送");
                                                        } else {
                                                            ToastUtils.showShortToast(FindPwdActivity.this, "验证码发送失败");
                                                        }
                                                        // Re-enabled on both outcomes. After a successful
                                                        // send, taps stay ignored until the countdown
                                                        // restores the idle text.
                                                        codeText.setEnabled(true);
                                                        return false;
                                                    }
                                                });
                                            }
                                        });
                                        // If the popup is closed without a verified code, this
                                        // puts the label back into a clickable state.
                                        verifyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                            @Override
                                            public void onDismiss() {

                                                codeText.setEnabled(true);
                                            }
                                        });

                                    }

                                    // Shows the popup only when it is not already on screen, so a
                                    // second success does not show it twice.
                                    if (verifyPopup != null && !verifyPopup.isShowing()) {
                                        verifyPopup.showAtBottom(getWindow().getDecorView());
                                    }

                                } else {
                                    codeText.setEnabled(true);
                                    // The empty-string concatenation turns a null msg into the
                                    // text "null" instead of passing null to the toast.
                                    ToastUtils.showShortToast(FindPwdActivity.this, "" + msg);
                                }
                                return false;
                            }
                        });
                    }
                }
                break;
            case R.id.resetpwd://重置密码
                // Uses the same phone rules as the code request, and also needs a non-empty code.
                if (TextUtils.isEmpty(edit_phone.getText().toString().trim())) {
                    ToastUtils.showShortToast(FindPwdActivity.this, "请输入手机号");
                    return;
                } else if (!edit_phone.getText().toString().trim().startsWith("1") || edit_phone.getText().toString().trim().length() != 11) {
                    ToastUtils.showShortToast(FindPwdActivity.this, "请输入正确的手机号");
                    return;
                } else if (TextUtils.isEmpty(edit_ems.getText().toString().trim())) {
                    ToastUtils.showShortToast(FindPwdActivity.this, "请输入验证码");
                    return;
                } else {
                    // Blocks duplicate submits until the server answers.
                    resetpwd.setEnabled(false);
                    API_User.ins().resetpwd(TAG, edit_phone.getText().toString().trim(), phoneg_key, edit_ems.getText().toString().trim(), new JsonResponseCallback() {
                        @Override
                        public boolean onJsonResponse(JSONObject json, int status, String msg, int callId, boolean fromCache) {
                            // On success the new password goes out by SMS and the screen closes.
                            // Otherwise the server message is shown and the button is enabled
                            // again.
                            if (status == 200 && TextUtils.equals(msg, "ok")) {
                                ToastUtils.showShortToast(FindPwdActivity.this, "新密码已发送至您的手机");
                                finish();
                            } else {
                                ToastUtils.showShortToast(FindPwdActivity.this, msg);
                            }
                            resetpwd.setEnabled(true);
                            return false;
                        }
                    });
                }
                break;
        }
    }
}
