/*
 * Runs the registration screen: it validates the phone number, calls checkPhone, shows a
 * verification popup and then requests an SMS code, and finally posts the full form. A persisted
 * "check" flag in SpUtil records that the agreement was accepted. Tapping the agreement text
 * toggles that flag, while its two bracketed titles open web pages. phoneg_key from the code
 * request is kept in the activity and sent with registration. Event 4372 is registered through
 * EventBus in initData and unregistered in onDestroy, and it drives the code button's label.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnono.health.MyApp;
import com.valnono.health.R;
import com.valnono.health.UserManager;
import com.valnono.health.bean.User;
import com.valnono.health.event.EventBus;
import com.valnono.health.event.EventListener;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.popup.VerifyCodePopup;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.SpUtil;
import com.valnono.health.utils.ToastUtils;

import org.json.JSONObject;

public class RegiestActivity extends BaseAcivity implements View.OnClickListener {
    private TextView regiest,login;
    private ProgressBar progress;//验证码倒计时
    private EditText edit_phone,edit_ems,edit_pwd,edit_query_pwd,edit_yq_phone;
    private TextView codeText,des;
    private String TAG = "RegiestActivity";
    /**
     * Set from the "phoneg_key" field when a code is sent; it stays null until then and is passed
     * as is to API_User.regiest.
     */
    private String phoneg_key;
    /**
     * Current check-box icon shown left of the agreement text; it is replaced on each toggle.
     */
    Drawable drawableLeft;
    /**
     * Set by a link span tap so that the TextView's own click listener, which can run for the same
     * tap, skips toggling the agreement flag.
     */
    private boolean isLink = false;
    /**
     * The span ranges in getClickableSpan are fixed indexes into this text, so editing it means
     * updating them.
     */
    private String agreementText = "同意《用户协议》和《隐私政策》";
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RegiestActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_regiest;
    }

    @Override
    public void initView() {
        initTitle("注册", new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        regiest = (TextView) findViewById(R.id.regiest);
        login = (TextView) findViewById(R.id.login);
        SpannableString sp = new SpannableString("已有账号,去登录");
        // Indexes 5 to 8 of this 8-character text cover "去登录", the part colored blue.
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#1F8CF6")), 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        login.setText(sp);
        login.setOnClickListener(this);
        regiest.setOnClickListener(this);
        des = (TextView) findViewById(R.id.des);
        // The icon reflects the stored flag, so acceptance carries over to the next visit of this
        // screen.
        if (SpUtil.getInstance().getBoolean("check",false)){
            drawableLeft = getResources().getDrawable(R.drawable.check_select);
        }else {
            drawableLeft = getResources().getDrawable(R.drawable.check_normal);

        }
        des.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        des.setText(getClickableSpan(agreementText));
        // LinkMovementMethod is needed for the ClickSpans to receive taps.
        des.setMovementMethod(LinkMovementMethod.getInstance());
        des.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A link tap sets isLink first; this listener then skips the toggle and clears the
                // flag, so the next plain tap toggles again.
                if (!isLink) {
                    onAgreementTextClick(0);
                }
                isLink = false;
            }
        });
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_ems = (EditText) findViewById(R.id.edit_ems);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        edit_query_pwd = (EditText) findViewById(R.id.edit_query_pwd);
        edit_yq_phone = (EditText) findViewById(R.id.edit_yq_phone);
        codeText = (TextView) findViewById(R.id.code);
        codeText.setOnClickListener(this);
        progress = (ProgressBar) findViewById(R.id.progress);
    }

    /**
     * type 0 toggles the persisted agreement flag and its icon, while 1 and 2 open the two
     * document pages and rebuild the spanned text. Any other value does nothing.
     */
    private void onAgreementTextClick(int type){

        if (type == 0) {
            if (!(SpUtil.getInstance().getBoolean("check",false))){
                drawableLeft = getResources().getDrawable(R.drawable.check_select);
                SpUtil.getInstance().putBoolean("check",true);
            }else {
                drawableLeft = getResources().getDrawable(R.drawable.check_normal);
                SpUtil.getInstance().putBoolean("check",false);
            }
            des.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
            // The put above is followed by commit; the registration check and the next initView
            // read the flag back through getBoolean.
            SpUtil.getInstance().commit();
        }
        else if (type == 1) {
            WebActivity.startActivity(this,"https://www.mediportal.example/yhxy.htm");
            des.setText(getClickableSpan(agreementText));
        }else if (type==2){
            WebActivity.startActivity(this,"https://www.mediportal.example/yssm.htm");
            des.setText(getClickableSpan(agreementText));
        }
    }
    /**
     * Blue color, underline and a click handler go on each bracketed title. The ranges must match
     * agreementText.
     */
    private SpannableString getClickableSpan(String str) {
        SpannableString sp = new SpannableString(str);
        // In "同意《用户协议》和《隐私政策》" (length 15), indexes 2 to 8 are 《用户协议》 and 9 to 15 are 《隐私政策》.
        // Index 8, 和, stays plain.
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#1F8CF6")), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new UnderlineSpan(), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#1F8CF6")), 9, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new UnderlineSpan(), 9, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each ClickSpan sets isLink before dispatching, so the TextView click listener ignores
        // the same tap.
        sp.setSpan(new ClickSpan(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                isLink = true;
                onAgreementTextClick(1);
            }
        }), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickSpan(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                isLink = true;
                onAgreementTextClick(2);
            }
        }), 9, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }
    /**
     * Adapts a View.OnClickListener to a ClickableSpan. updateDrawState turns the span's own
     * underline off, so the visible underline comes from the separate UnderlineSpan.
     */
    class ClickSpan extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public ClickSpan(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#1F8CF6"));
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code:
                // The phone must be non-empty, start with 1 and have exactly 11 characters after
                // trimming, so "2123..." or a 10-digit number is rejected.
                if (TextUtils.isEmpty(edit_phone.getText().toString().trim())){
                    ToastUtils.showShortToast(RegiestActivity.this,"请输入手机号");
                    return;
                }
                if (!edit_phone.getText().toString().trim().startsWith("1") || edit_phone.getText().toString().trim().length()!=11){
                    ToastUtils.showShortToast(RegiestActivity.this,"请输入正确的手机号");
                    return;
                }
                // The label reads "获取验证码" only when no countdown runs. It is blanked when a code
                // is sent and restored by the event listener, so taps during a countdown do
                // nothing.
                if (TextUtils.equals("获取验证码",codeText.getText().toString().trim())) {

                    // The button stays disabled until checkPhone fails, the popup is dismissed, or
                    // the code request answers, so one tap cannot start two requests.
                    codeText.setEnabled(false);
                    API_User.ins().checkPhone(TAG, edit_phone.getText().toString().trim(), new JsonResponseCallback() {
                        // Held by this callback instance. Each tap creates a new callback, so the
                        // popup is built on that tap's ok response.
                        private VerifyCodePopup popup;
                        @Override
                        public boolean onJsonResponse(JSONObject jsonObject, int state, String msg, int callId, boolean fromCache) {
                            // Only status 200 with message "ok" proceeds; any other answer
                            // re-enables the button and toasts the server message.
                            if (state == 200&&TextUtils.equals(msg,"ok")){
                                if (popup == null) {
                                    popup = new VerifyCodePopup(RegiestActivity.this, edit_phone.getText().toString().trim(), new VerifyCodePopup.CodeVerifiedCallback() {
                                        @Override
                                        public void onCodeVerified(String code) {
                                            // The code from the popup is sent along with the phone
                                            // to request the SMS code, and the "1" argument is
                                            // passed as is.
                                            API_User.ins().getPhoneCode(TAG, edit_phone.getText().toString().trim(), code, "1", new JsonResponseCallback() {
                                                @Override
                                                public boolean onJsonResponse(JSONObject jsonObject, int stateCode, String msg, int callId, boolean fromCache) {
                                                    if (stateCode == 200){
                                                        // A blank label keeps the label check above from
                                                        // matching until event 4372 sets it back.
                                                        codeText.setText("");
                                                        phoneg_key = jsonObject.optString("phoneg_key");
                                                        progress.setVisibility(View.VISIBLE);
                                                        MyApp.application.setRegiestCode();
                                                        ToastUtils.showShortToast(RegiestActivity.this,"验证码已发送");
                                                    }else {
                                                        ToastUtils.showShortToast(RegiestActivity.this,"验证码发送失败");
                                                    }
                                                    // Re-enabled on both outcomes; during a countdown
                                                    // the blank label still blocks new requests.
                                                    codeText.setEnabled(true);
                                                    return false;
                                                }
                                            });

                                        }
                                    });
                                    // Closing the popup without verifying also re-enables the
                                    // button.
                                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                                        @Override
                                        public void onDismiss() {
                                            codeText.setEnabled(true);
                                        }
                                    });
                                }
                                // showAtBottom is called only when the popup is not already
                                // showing, so a second ok answer does not show it twice.
                                if (popup != null && !popup.isShowing()) {
                                    popup.showAtBottom(getWindow().getDecorView());
                                }
                            }else {
                                codeText.setEnabled(true);
                                ToastUtils.showShortToast(RegiestActivity.this,""+msg);
                            }
                            return false;
                        }
                    });
                }
                break;
            case R.id.regiest:
                // Checks run in this order and stop at the first failure, each with its own toast.
                if (TextUtils.isEmpty(edit_phone.getText().toString().trim())){
                    ToastUtils.showShortToast(this,"请输入手机号");
                    return;
                }

                if (!edit_phone.getText().toString().trim().startsWith("1") || edit_phone.getText().toString().trim().length()!=11){
                    ToastUtils.showShortToast(this,"请输入正确的手机号");
                    return;
                }
                if (TextUtils.isEmpty(edit_ems.getText().toString().trim())){
                    ToastUtils.showShortToast(this,"请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(edit_pwd.getText().toString().trim())){
                    ToastUtils.showShortToast(this,"请输入密码");
                    return;
                }
                if (TextUtils.isEmpty(edit_query_pwd.getText().toString().trim())){
                    ToastUtils.showShortToast(this,"请输入确认密码");
                    return;
                }
                // Only the trimmed length is checked, 6 to 16 inclusive: "abc12" (5) fails and
                // "abc123" (6) passes.
                if (edit_pwd.getText().toString().trim().length() < 6 || edit_pwd.getText().toString().trim().length() > 16) {
                    ToastUtils.showShortToast(this, "请输入6-16位数字或字母组合");
                    return;
                }
                if (!TextUtils.equals(edit_pwd.getText().toString().trim(),edit_query_pwd.getText().toString().trim())){
                    ToastUtils.showShortToast(this,"两次输入密码不一致");
                    return;
                }
                if (TextUtils.isEmpty(edit_yq_phone.getText().toString().trim())){
                    ToastUtils.showShortToast(this,"请输入邀请人手机号");
                    return;
                }

                // Same rule as the user's own phone: it starts with 1 and has 11 characters.
                if (!edit_yq_phone.getText().toString().trim().startsWith("1") || edit_yq_phone.getText().toString().trim().length()!=11){
                    ToastUtils.showShortToast(this,"请输入正确的邀请人手机号");
                    return;
                }

                // Registration requires the agreement flag toggled through onAgreementTextClick(0).
                if (!(SpUtil.getInstance().getBoolean("check",false))){
                    ToastUtils.showShortToast(this,"请仔细阅读并同意云医APP服务协议和云医APP隐私政策");
                    return;
                }
                // Disabled before the network chain so repeated taps cannot submit twice.
                regiest.setEnabled(false);
                // checkPhone is called again before registering, and only an ok answer sends the
                // form.
                API_User.ins().checkPhone(TAG, edit_phone.getText().toString().trim(), new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject jsonObject, int stateCode, String msg, int callId, boolean fromCache) {
                        if (stateCode == 200&&TextUtils.equals(msg,"ok")){
                            // Sends the phone, phoneg_key from the code request, the code, both
                            // passwords and the inviter phone, all trimmed.
                            API_User.ins().regiest(TAG,edit_phone.getText().toString().trim(),phoneg_key,edit_ems.getText().toString().trim(),edit_pwd.getText().toString().trim(),edit_query_pwd.getText().toString().trim(),edit_yq_phone.getText().toString().trim(), new JsonResponseCallback() {
                                @Override
                                public boolean onJsonResponse(JSONObject jsonObject, int stateCode, String msg, int callId, boolean fromCache) {
                                    if (stateCode == 200){
                                        // On success the "user" object is parsed and saved, then
                                        // MainActivity opens and this screen closes.
                                        User user = JsonUtil.fromJson(jsonObject.optJSONObject("user").toString(),User.class);
                                        UserManager.getInstance().saveUser(user);
                                        MainActivity.startActivity(RegiestActivity.this);
                                        finish();
                                    }else {
                                        ToastUtils.showShortToast(RegiestActivity.this,msg);
                                    }
                                    // Re-enabled on both outcomes so a failed attempt can be
                                    // retried.
                                    regiest.setEnabled(true);
                                    return false;
                                }
                            });
                        } else {
                            // Enabled again here or when registration answers, so it stays
                            // disabled while registration runs.
                            ToastUtils.showShortToast(RegiestActivity.this, msg);
                            regiest.setEnabled(true);
                        }
                        return false;
                    }
                });
                break;
            case R.id.login:
                // The login link only closes this screen, returning to the one below it.
                finish();
                break;
        }
    }

    @Override
    public void initData() {
        // Registers for event 4372. The matching unregister in onDestroy keeps the listener from
        // outliving the activity.
        EventBus.getInstance().register(4372, listener);
    }
    EventListener listener = new EventListener() {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object data) {
            // arg2 drives the label: arg2 <= 0 resets it to the request prompt, otherwise it shows
            // 60 - arg2 seconds, so arg2 15 gives "45s". The progress bar is hidden on every such
            // event.
            if (what == 4372) {
                if (arg2 <= 0) {
                    codeText.setText("获取验证码");
                } else {
                    codeText.setText((60 - arg2) + "s");
                }
                progress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(4372, listener);
    }
}
