/*
 * Shows an image captcha for a mobile number and checks the typed answer with the server. The
 * constructor inflates the layout. setupCaptcha then loads the captcha image for the number and
 * hides the error text whenever the input changes. Confirm sends the trimmed input through
 * checkImg; on success the popup closes and passes the code to the callback, and otherwise the
 * server message is shown as a toast. showAtBottom dims the host Activity's window, and dismiss
 * restores it and hides the keyboard.
 */
package com.valnono.health.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.utils.DensityUtils;
import com.valnono.health.utils.KeyboardUtil;
import com.valnono.health.utils.ToastUtils;
import com.valnono.health.utils.ImageLoader;

import org.json.JSONObject;

public class VerifyCodePopup extends PopupWindow implements View.OnClickListener{

    private ImageView closeIcon;
    private EditText codeInput;
    private TextView errorView,refreshView,queryView;
    private ImageView captchaView;//验证码图片
    private Context context;
    private RelativeLayout clickLayout;
    private RelativeLayout centerLayout;
    /**
     * The mobile number selects the captcha image and is sent with the answer. The tag is passed
     * with each request.
     */
    private String mobile,tag = "CodePop";
    private CodeVerifiedCallback callback;


    public VerifyCodePopup(Context context, String mobile, CodeVerifiedCallback callback) {
        this.context = context;
        this.mobile = mobile;
        this.callback = callback;
        setWidth(AppInitializer.getScreenWidth());
        setHeight(AppInitializer.getScreenHeight());
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.popupwindow_anim_style);
        // Resizing for the soft keyboard keeps the code input visible while the user types.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = LayoutInflater.from(context).inflate(R.layout.popop_vervode, null);
        setContentView(view);
        initViews(view);
        setupCaptcha();
    }

    private void initViews(View view){
        errorView = (TextView) view.findViewById(R.id.codeerror);
        codeInput = (EditText) view.findViewById(R.id.editcode);
        closeIcon = (ImageView) view.findViewById(R.id.close);
        centerLayout = (RelativeLayout) view.findViewById(R.id.center);
        clickLayout = (RelativeLayout) view.findViewById(R.id.rel);
        captchaView = (ImageView) view.findViewById(R.id.codeimage);
        refreshView = (TextView) view.findViewById(R.id.huanyige);
        queryView = (TextView) view.findViewById(R.id.query);
        queryView.setOnClickListener(this);
        clickLayout.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        // The centre card gets a listener so taps on it are consumed and do not reach the
        // background, whose tap hides the keyboard.
        centerLayout.setOnClickListener(this);
        refreshView.setOnClickListener(this);

        // Makes the card 64 dp narrower than the screen, for example 1080 − 192 = 888 px at
        // density 3. The params change before the first layout pass, so no extra layout request is
        // needed.
        centerLayout.getLayoutParams().width = AppInitializer.getScreenWidth() - DensityUtils.dp2px(context,64.0F);
    }


    private void setupCaptcha(){
        // The image URL comes from verifyImg(mobile), so it is tied to the number this popup was
        // built with.
        ImageLoader.getInstance().display(context,API_User.ins().verifyImg(mobile),captchaView);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the error text.
                errorView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
                dismiss();
                break;
            case R.id.center:
                break;
            case R.id.huanyige:
                // Refresh reloads the image from the same verifyImg URL for this number.
                ImageLoader.getInstance().display(context,API_User.ins().verifyImg(mobile),captchaView);
                break;
            case R.id.query:
                // A blank or whitespace-only entry shows a prompt toast and sends nothing.
                if (TextUtils.isEmpty(codeInput.getText().toString().trim())){
                    ToastUtils.showShortToast(context,"请输入校验码");
                    return;
                }

                // The input is trimmed the same way here and in the success branch. The checked
                // code and the reported code match as long as the field is not edited before the
                // response arrives.
                API_User.ins().checkImg(tag,mobile,codeInput.getText().toString().trim(),new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject json, int code, String msg, int callId, boolean fromCache) {
                        if (code == 200 && TextUtils.equals(msg,"ok")){
                            // dismiss runs before the callback, which restores the alpha and hides
                            // the keyboard. The text is read from the field afterwards, and the
                            // field still holds it once the popup has closed.
                            dismiss();
                            if (callback != null){
                                callback.onCodeVerified(codeInput.getText().toString().trim());
                            }
                        }else {
                            ToastUtils.showShortToast(context,msg);
                        }
                        return false;
                    }
                });
                break;
            case R.id.rel:
                // Tapping the background only hides the keyboard; it does not close the popup.
                KeyboardUtil.hideKeyboard(context,codeInput);
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setWindowAlpha(1.0f);
        // The keyboard is hidden as the popup closes, so it is not left open over the host screen.
        KeyboardUtil.hideKeyboard(context,codeInput);
    }

    public void showAtBottom(View anchorView){
        if (!isShowing()){
            showAtLocation(anchorView, Gravity.BOTTOM,0,0);
            setWindowAlpha(0.5f);
        }
    }

    /**
     * Casts the context to Activity and sets the alpha of its whole window, so a context that is
     * not an Activity throws ClassCastException.
     */
    public void setWindowAlpha(float bgAlpha){
        WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
        params.alpha = bgAlpha;
        ((Activity)context).getWindow().setAttributes(params);
    }

    /**
     * Receives the trimmed code the server accepted.
     */
    public interface CodeVerifiedCallback{
        void onCodeVerified(String text);
    }
}
