/*
 * Collects a name and a number for real-name verification and submits them through API_User.oauth.
 * On success it re-fetches the user profile into UserManager and then closes. The save click
 * drives the whole chain: input check, verification request, profile refresh, toast and finish.
 * Each step starts only from the previous step's callback. Failures stop at a toast and leave the
 * screen open for another try.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnono.health.R;
import com.valnono.health.UserManager;
import com.valnono.health.bean.User;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.KeyboardUtil;
import com.valnono.health.utils.ToastUtils;

import org.json.JSONObject;

public class NameOauthActivity extends BaseAcivity {

    /**
     * Passed as the tag on each API_User request made from this screen.
     */
    private String TAG="NameOauthActivity";

    private EditText editnum,editname;
    private TextView save;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, NameOauthActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_nameoauth;
    }

    @Override
    public void initView() {
        initTitle("实名认证", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        editnum = (EditText) findViewById(R.id.editnum);
        editname = (EditText) findViewById(R.id.editname);
        save = (TextView) findViewById(R.id.save);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both trimmed fields must be non-empty. Whitespace-only input such as "  " counts
                // as empty and falls to the prompt toast below.
                if(!TextUtils.isEmpty(editname.getText().toString().trim())&&!TextUtils.isEmpty(editnum.getText().toString().trim())){
                    API_User.ins().oauth(TAG, editname.getText().toString().trim(), editnum.getText().toString().trim(),new JsonResponseCallback() {
                        @Override
                        public boolean onJsonResponse(JSONObject response, int code, String message, int callId, boolean fromCache) {
                            // Success needs both code 200 and the literal message "ok". A 200 with
                            // any other message goes to the else branch, which shows that message.
                            if(code==200&&TextUtils.equals("ok",message)){

                                // Re-reads the profile so UserManager holds the user as the server
                                // sees it after verification.
                                API_User.ins().userinfo(TAG ,new JsonResponseCallback() {
                                    @Override
                                    public boolean onJsonResponse(JSONObject response, int code, String message, int callId, boolean fromCache) {
                                        // Only a 200 reply replaces the cached user. The success
                                        // toast and finish below run on any reply, since the
                                        // verification request itself has already passed.
                                        if(code==200){
                                            User user=JsonUtil.fromJson(response.toString(),User.class);
                                            UserManager.getInstance().saveUser(user);
                                        }

                                        ToastUtils.showShortToast(NameOauthActivity.this,"保存成功");
                                        finish();
                                        return false;
                                    }
                                });
                            }else{
                                ToastUtils.showShortToast(NameOauthActivity.this,message);
                            }

                            return false;
                        }
                    });
                }else{
                    ToastUtils.showShortToast(NameOauthActivity.this,"请输入信息");
                }

            }
        });

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard for each input field as the screen goes away.
        KeyboardUtil.hideKeyboard(this, editnum);
        KeyboardUtil.hideKeyboard(this, editname);
    }
}
