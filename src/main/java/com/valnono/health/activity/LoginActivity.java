/*
 * Runs the phone-number login screen, which lets the user switch between password login and
 * SMS-code login. Taps go through onClick: the phone number is checked locally, then checkPhone,
 * then a verify-code popup and getPhoneCode for a code, or checkPhoneOnline and login to sign in.
 * Each request nests inside the previous one's callback, so a later step only runs after an
 * earlier one reports success. The shared EventBus listener updates the code button's countdown
 * text from event 4370 and closes the screen on event 4373. It is registered in initData and
 * unregistered in onDestroy.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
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
import com.valnono.health.utils.KeyboardUtil;
import com.valnono.health.utils.ToastUtils;

import org.json.JSONObject;

/*
 * 登录
 */
public class LoginActivity extends BaseAcivity implements OnClickListener {

    /**
     * Launches this screen with a plain intent and no extras.
     */
    public static void startActivity(Context context){
        Intent intent=new Intent(context,LoginActivity.class);
        context.startActivity(intent);
    }
    private EditText edit_password;
    private EditText edit_phone;
    private TextView back_mima;
    private TextView login_type;
    private ImageView pwd_empty;
    private ImageView pwd_type;
    private EditText edit_ems;
    private TextView codeText;
    private ProgressBar progress;
    private TextView login;
    private TextView regiest;
    private TextView des;
    private RelativeLayout rel;
    private RelativeLayout edit_mima,edit_yanzhengma;
    /**
     * Every API_User call here passes TAG as its first argument.
     */
    private String TAG=LoginActivity.class.getSimpleName();
    /**
     * Filled from the getPhoneCode response and sent along with login. It stays null until a code
     * has been sent successfully on this screen.
     */
    private String phoneg_key;
    /**
     * The span offsets in getClickableSpan are counted against this exact text.
     */
    private String agreementText="登录即表明同意《用户协议》和《隐私政策》";
    @Override
    public int getLayoutRes() {
        return R.layout.activity_login;
    }

    /**
     * Binds the views and listeners, sizes the header, and sets which input row is visible from
     * the login_type label. It also builds the styled register and agreement texts.
     */
    @Override
    public void initView() {
        des=(TextView)findViewById(R.id.des);
        login = (TextView) findViewById(R.id.login);
        login.setOnClickListener(this);

        pwd_empty = (ImageView) findViewById(R.id.pwd_empty);
        pwd_type = (ImageView) findViewById(R.id.pwd_type);
        pwd_empty.setOnClickListener(this);
        pwd_type.setOnClickListener(this);


        codeText = (TextView) findViewById(R.id.code);
        codeText.setOnClickListener(this);
        progress = (ProgressBar) findViewById(R.id.progress);

        regiest = (TextView) findViewById(R.id.regiest);
        regiest.setOnClickListener(this);

        edit_password = (EditText) findViewById(R.id.edit_password);
        edit_ems = (EditText) findViewById(R.id.edit_ems);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        back_mima=(TextView)findViewById(R.id.back_mima);
        back_mima.setOnClickListener(this);

        login_type=(TextView)findViewById(R.id.login_type);
        login_type.setOnClickListener(this);

        rel=(RelativeLayout)findViewById(R.id.rel);
        edit_yanzhengma=(RelativeLayout)findViewById(R.id.edit_yanzhengma);
        edit_mima=(RelativeLayout)findViewById(R.id.edit_mima);
        rel.getLayoutParams().width = AppInitializer.getScreenWidth();
        // Keeps the header at a 1125:1131 aspect ratio. For example, a 1080 px screen gives 1080 *
        // 1131 / 1125 = 1085 px, because the integer division drops the fraction.
        rel.getLayoutParams().height = AppInitializer.getScreenWidth() * 1131 / 1125;
        // The label names the mode that a tap switches to, not the current one
        if(TextUtils.equals("密码登录",login_type.getText().toString().trim())){
            edit_mima.setVisibility(View.GONE);
            edit_yanzhengma.setVisibility(View.VISIBLE);
            back_mima.setVisibility(View.GONE);
        }else if(TextUtils.equals("验证码登录",login_type.getText().toString().trim())){
            edit_mima.setVisibility(View.VISIBLE);
            edit_yanzhengma.setVisibility(View.GONE);
            back_mima.setVisibility(View.VISIBLE);
        }

        // Offsets 5..8 cover the last three characters of this 8-character string, which are
        // coloured blue as the register prompt.
        SpannableString ss=new SpannableString("没有账号,去注册");
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#1F8CF6")),5,8,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        regiest.setText(ss);

        des.setText(getClickableSpan(agreementText));
        // Without LinkMovementMethod, taps on the ClickableSpans in des would not reach their
        // onClick.
        des.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The span offsets are fixed for agreementText. 7..13 is "《用户协议》" and 14..20 (the string length) is
     * "《隐私政策》". Changing the wording means changing these numbers.
     */
    private SpannableString getClickableSpan(String str){
        SpannableString ss=new SpannableString(str);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#1F8CF6")),7,13,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new UnderlineSpan(),7,13,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#1F8CF6")),14,str.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new UnderlineSpan(),14,str.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Both click spans open a WebActivity page. The first covers the user agreement range
        // 7..13, and the second covers the privacy range 14..end.
        ss.setSpan(new ClickListenerSpan(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.startActivity(LoginActivity.this,"https://www.healthapp.example/yhxy.htm");
                // Rebuilds the text with fresh spans after each tap, using the same agreementText
                // string.
                des.setText(getClickableSpan(agreementText));
            }
        }),7,13,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickListenerSpan(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.startActivity(LoginActivity.this,"https://www.healthapp.example/yssm.htm");
                des.setText(getClickableSpan(agreementText));
            }
        }),14,str.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
    /**
     * Adapts a plain OnClickListener into a ClickableSpan, so the span's tap is forwarded to the
     * wrapped listener.
     */
    class ClickListenerSpan extends ClickableSpan implements OnClickListener {
        private final OnClickListener listener;

        public ClickListenerSpan(OnClickListener listener) { this.listener = listener; }

        @Override public void onClick(View widget) { listener.onClick(widget); }

        /**
         * Overrides ClickableSpan's default link styling for the text it covers: blue colour and
         * no underline from this span itself.
         */
        @Override public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#1F8CF6"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Both event types go to the same listener, so it switches on eventType.
     */
    @Override
    public void initData() {
        EventBus.getInstance().register(4370,listener);
        EventBus.getInstance().register(4373,listener);
    }

    /**
     * Event 4370 drives the code button's countdown text, and event 4373 closes this screen.
     */
    EventListener listener=new EventListener() {
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Object object) {
            switch (eventType){
                case 4370:
                    // arg2 is counted against 60 seconds. For example, arg2 = 15 shows "45s", and
                    // arg2 <= 0 restores the "get code" label. That label is the only state in
                    // which onClick requests a new code. The progress bar shown after a send is
                    // hidden on every tick.
                    if(arg2<=0){
                        codeText.setText("获取验证码");
                    }else{
                        codeText.setText((60-arg2)+"s");
                    }
                    progress.setVisibility(View.GONE);
                    break;
                case 4373:
                    // The screen is closed whenever another part of the app posts event 4373.
                    finish();
                    break;
            }
        }
    };
    /**
     * Set to 0 when the password row is shown and to 1 when the code row is shown. It is sent
     * unchanged to login. Its initial 0 is not derived from the label set in initView.
     */
    private int loginType=0;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.regiest:
                RegiestActivity.startActivity(LoginActivity.this);
                break;
            case R.id.code:
                // The phone number must be non-empty after trimming, start with "1", and be
                // exactly 11 characters. "13800000000" passes, while "2380000000" fails on both
                // checks.
                if (TextUtils.isEmpty(edit_phone.getText().toString().trim())) {
                    ToastUtils.showShortToast(LoginActivity.this, "请输入手机号");
                    return;
                }
                if (!edit_phone.getText().toString().trim().startsWith("1")
                        || (edit_phone.getText().toString().trim().length() != 11)) {
                    ToastUtils.showShortToast(LoginActivity.this, "请输入正确的手机号");
                    return;
                }

                // While the label shows a countdown or is blank, taps fall through here and do
                // nothing.
                if(TextUtils.equals("获取验证码",codeText.getText().toString().trim())){
                    // The button is disabled so repeated taps cannot start parallel checks. It is
                    // re-enabled when checkPhone fails, when the popup is dismissed, or when
                    // getPhoneCode answers.
                    codeText.setEnabled(false);

                    API_User.ins().checkPhone(TAG, edit_phone.getText().toString().trim(), new JsonResponseCallback() {
                        // This field belongs to the callback object created for this tap, so each
                        // new tap starts with no popup. The null check only reuses a popup if the
                        // same callback answers more than once.
                        private VerifyCodePopup popup;

                        @Override
                        public boolean onJsonResponse(JSONObject jsonObj, int flag, String msg, int callId, boolean fromCache) {
                            // Only flag 200 together with msg "ok" counts as success. Anything
                            // else re-enables the button and shows msg as a toast.
                            if (flag == 200 && TextUtils.equals(msg, "ok")) {
                                if (popup == null) {
                                    popup = new VerifyCodePopup(LoginActivity.this, edit_phone.getText().toString().trim(), new VerifyCodePopup.CodeVerifiedCallback() {
                                        @Override
                                        public void onCodeVerified(String captcha) {
                                            String username = edit_phone.getText().toString().trim();
                                            // After the popup's captcha is accepted, the SMS code
                                            // request for the same trimmed phone number is sent
                                            // with that captcha.
                                            API_User.ins().getPhoneCode(TAG, username, captcha, "2", new JsonResponseCallback() {
                                                @Override
                                                public boolean onJsonResponse(JSONObject jsonObj, int flag, String msg, int callId, boolean fromCache) {
                                                    if (flag == 200) {
                                                        // The key from this response must be kept until
                                                        // login, because login sends it alongside the typed
                                                        // code.
                                                        phoneg_key = jsonObj.optString("phoneg_key");
                                                        // The label is cleared and the spinner shown until
                                                        // the next 4370 event writes the countdown text.
                                                        // Until then, the blank label also keeps the equals
                                                        // check above false.
                                                        codeText.setText("");
                                                        progress.setVisibility(View.VISIBLE);
                                                        MyApp.application.setLoginCode();
                                                        ToastUtils.showShortToast(LoginActivity.this, "验证码已发送");
                                                    } else {
                                                        ToastUtils.showShortToast(LoginActivity.this, "验证码发送失败");
                                                    }
                                                    codeText.setEnabled(true);
                                                    return false;
                                                }
                                            });
                                        }
                                    });

                                    // Closing the popup without finishing re-enables the button,
                                    // so the user can try again.
                                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            codeText.setEnabled(true);
                                        }
                                    });
                                }

                                if (popup != null && !popup.isShowing()) {
                                    popup.showAtBottom(getWindow().getDecorView());
                                }
                            } else {

                                codeText.setEnabled(true);
                                ToastUtils.showShortToast(LoginActivity.this, msg + "");
                            }
                            return false;
                        }
                    });
                }
                break;
            case R.id.login:
                if (TextUtils.isEmpty(edit_phone.getText().toString().trim())) {
                    ToastUtils.showShortToast(LoginActivity.this, "请输入手机号");
                    return;
                }
                if (!edit_phone.getText().toString().trim().startsWith("1")
                        || (edit_phone.getText().toString().trim().length() != 11)) {
                    ToastUtils.showShortToast(LoginActivity.this, "请输入正确的手机号");
                    return;
                }

                // Validation follows the label rule: "密码登录" means code mode, which requires a
                // code, and "验证码登录" means password mode. In password mode the trimmed password
                // must be 6 to 16 characters, so "abc12" (5) is rejected and "abc123" (6) passes.
                if(TextUtils.equals("密码登录",login_type.getText().toString().trim())){
                    if(TextUtils.isEmpty(edit_ems.getText().toString().trim())){
                        ToastUtils.showShortToast(LoginActivity.this, "请输入验证码");
                        return;
                    }
                }else if(TextUtils.equals("验证码登录",login_type.getText().toString().trim())){
                    if (TextUtils.isEmpty(edit_password.getText().toString().trim())) {
                        ToastUtils.showShortToast(LoginActivity.this, "请输入密码");
                        return;
                    }
                    if(edit_password.getText().toString().trim().length()<6||edit_password.getText().toString().trim().length()>16){
                        ToastUtils.showShortToast(LoginActivity.this, "请输入6-16位数字或字母组合");
                        return;
                    }
                }

                // Login runs as three chained requests: checkPhone, then checkPhoneOnline, then
                // login. A failure at any step shows its msg and stops the chain.
                API_User.ins().checkPhone(TAG, edit_phone.getText().toString().trim(), new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject jsonObj, int flag, String msg, int callId, boolean fromCache) {
                        if (flag == 200 && TextUtils.equals(msg, "ok")) {
                            API_User.ins().checkPhoneOnline(TAG,edit_phone.getText().toString().trim(),new JsonResponseCallback() {
                                @Override
                                public boolean onJsonResponse(JSONObject jsonObj, int flag, String msg, int callId, boolean fromCache) {
                                    if(flag==200){
                                        // A user_one value of 0 is treated as an unknown account,
                                        // and no login request is sent.
                                        if(jsonObj.optInt("user_one")==0){
                                            ToastUtils.showShortToast(LoginActivity.this, "用户不存在");
                                        }else {
                                            // The login button is disabled only for the actual
                                            // login request, and is re-enabled only if that
                                            // request fails.
                                            login.setEnabled(false);
                                            API_User.ins().login(TAG, edit_phone.getText().
                                                    toString().trim(), loginType, phoneg_key,edit_ems.getText().toString().trim()
                                                    , edit_password.getText().toString().trim(), new JsonResponseCallback() {

                                                @Override
                                                public boolean onJsonResponse(JSONObject jsonObj, int flag, String msg, int callId, boolean fromCache) {
                                                    // On success, the "user" object is saved through
                                                    // UserManager before MainActivity opens and this
                                                    // screen finishes.
                                                    if (flag == 200) {
                                                        //进行数据存储
                                                        User user = JsonUtil.fromJson(jsonObj.optJSONObject("user").toString(),
                                                                User.class);
                                                        UserManager.getInstance().saveUser(user);
                                                        MainActivity.startActivity(LoginActivity.this);
                                                        finish();
                                                    } else {
                                                        login.setEnabled(true);
                                                        ToastUtils.showShortToast(LoginActivity.this, msg + "");
                                                    }
                                                    return false;
                                                }
                                            });
                                        }
                                    }else {
                                        ToastUtils.showShortToast(LoginActivity.this, msg + "");
                                    }
                                    return false;
                                }
                            });
                        } else {
                            ToastUtils.showShortToast(LoginActivity.this, msg + "");
                        }
                        return false;
                    }
                });

                break;

            case R.id.pwd_empty:
                edit_password.setText("");
                break;
            case R.id.pwd_type:
                // Toggles between visible text (HideReturnsTransformationMethod) and masked dots,
                // swapping the eye icon to match. Any other current method, such as the initial
                // one, counts as hidden, so the first tap reveals the text.
                if (edit_password.getTransformationMethod() == HideReturnsTransformationMethod
                        .getInstance()) {
                    edit_password.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    pwd_type.setBackgroundResource(R.drawable.pwd_close);
                } else {
                    edit_password
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    pwd_type.setBackgroundResource(R.drawable.pwd_open);
                }
                // Moves the cursor to the end after the display change. This is skipped for empty
                // text.
                if (!TextUtils.isEmpty(edit_password.getText().toString().trim()))
                    edit_password.setSelection(edit_password.length());
                break;
            case R.id.back_mima:
                FindPwdActivity.startActivity(this);
                break;
            // Swaps the label, the visible input row, the forgot-password link and loginType
            // together, so all four stay consistent.
            case R.id.login_type:
                if(TextUtils.equals("密码登录",login_type.getText().toString().trim())){
                    login_type.setText("验证码登录");
                    edit_mima.setVisibility(View.VISIBLE);
                    edit_yanzhengma.setVisibility(View.GONE);
                    back_mima.setVisibility(View.VISIBLE);
                    loginType=0;
                }else if(TextUtils.equals("验证码登录",login_type.getText().toString().trim())){
                    login_type.setText("密码登录");
                    edit_mima.setVisibility(View.GONE);
                    edit_yanzhengma.setVisibility(View.VISIBLE);
                    back_mima.setVisibility(View.GONE);
                    loginType=1;
                }
                // Hides the keyboard for all three inputs, since focus could be on any of them
                // when the mode changes.
                KeyboardUtil.hideKeyboard(this,edit_password);
                KeyboardUtil.hideKeyboard(this,edit_ems);
                KeyboardUtil.hideKeyboard(this,edit_phone);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the app-wide state kept in MyApp.application, and unregisters both event types so
        // the bus stops calling back into this destroyed screen.
        MyApp.application.reset();
        EventBus.getInstance().unregister(4370,listener);
        EventBus.getInstance().unregister(4373,listener);
    }
}
