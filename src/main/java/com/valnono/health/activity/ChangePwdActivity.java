/*
 * Password change form: save checks the three fields in a fixed order and shows a toast for the
 * first problem found. Only when every check passes are the old, new and confirmation passwords
 * sent to the server. The screen closes on success.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnono.health.R;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.utils.ToastUtils;

import org.json.JSONObject;

public class ChangePwdActivity extends BaseAcivity {

    /**
     * Bound to layout ids edit1, edit2 and edit3: old, new and confirmation password.
     */
    private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
    private TextView save;
    private String TAG = "ChangePwdActivity";

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        initTitle("修改密码", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        oldPwdEdit = (EditText) this.findViewById(R.id.edit1);
        newPwdEdit = (EditText) this.findViewById(R.id.edit2);
        confirmPwdEdit = (EditText) this.findViewById(R.id.edit3);
        save = (TextView) this.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check uses trimmed text, so surrounding spaces are neither counted nor
                // sent.
                if (TextUtils.isEmpty(oldPwdEdit.getText().toString().trim())) {
                    ToastUtils.showShortToast(ChangePwdActivity.this, "请输入密码");
                } else if (TextUtils.isEmpty(newPwdEdit.getText().toString().trim())) {
                    ToastUtils.showShortToast(ChangePwdActivity.this, "请输入新密码");
                } else if (TextUtils.isEmpty(confirmPwdEdit.getText().toString().trim())) {
                    ToastUtils.showShortToast(ChangePwdActivity.this, "请输入确认密码");
                } else if (newPwdEdit.getText().toString().trim().length() < 6 || newPwdEdit.getText().toString().trim().length() > 16) {
                    ToastUtils.showShortToast(ChangePwdActivity.this, "请输入6-16位数字或字母组合");
                } else if (!TextUtils.equals(newPwdEdit.getText().toString().trim(), confirmPwdEdit.getText().toString().trim())) {
                    ToastUtils.showShortToast(ChangePwdActivity.this, "两次输入密码不一致");
                } else {
                    // Disabled while the request is in flight; re-enabled only on failure, since
                    // success closes the screen.
                    save.setEnabled(false);
                    // The confirmation is sent along with the new password even though the two
                    // were already checked equal.
                    API_User.ins().updatePwd(TAG, oldPwdEdit.getText().toString().trim(), newPwdEdit.getText().toString().trim(), confirmPwdEdit.getText().toString().trim(), new JsonResponseCallback() {
                        @Override
                        public boolean onJsonResponse(JSONObject data, int status, String msg, int callId, boolean fromCache) {
                            // Success needs status 200 and the message "ok"; otherwise the
                            // server's message is shown as the toast.
                            if (status == 200 && TextUtils.equals(msg, "ok")) {
                                ToastUtils.showShortToast(ChangePwdActivity.this, "修改成功");
                                finish();
                            } else {
                                save.setEnabled(true);
                                ToastUtils.showShortToast(ChangePwdActivity.this, msg);
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_changepwd;
    }
}
