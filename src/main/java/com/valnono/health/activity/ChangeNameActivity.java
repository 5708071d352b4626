/*
 * Nickname edit screen: the field starts with the current nickname, a clear button empties it, and
 * save sends the trimmed text to the server. A successful update is followed by a fresh user-info
 * fetch, stored in UserManager before the screen closes. NameLengthWatcher caps the field at 14
 * GB2312 bytes, where a Chinese character takes two bytes and an ASCII letter one. Text typed or
 * pasted past the limit is trimmed.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnono.health.R;
import com.valnono.health.UserManager;
import com.valnono.health.bean.User;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangeNameActivity extends BaseAcivity {

    private EditText name;
    private TextView save;
    private ImageView clear;
    private String TAG = "ChangeNameActivity";

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ChangeNameActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        initTitle("修改昵称", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        name = (EditText) this.findViewById(R.id.name);
        save = (TextView) this.findViewById(R.id.save);
        clear = (ImageView) this.findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name.setText("");
            }
        });
        name.setText(UserManager.getInstance().getNickName());
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input shows a prompt and sends nothing.
                if (!TextUtils.isEmpty(name.getText().toString().trim())) {
                    // Disabled while the update is in flight so repeated taps do not send
                    // duplicate requests.
                    save.setEnabled(false);
                    API_User.ins().updateName(TAG, name.getText().toString().trim(), new JsonResponseCallback() {
                        @Override
                        public boolean onJsonResponse(JSONObject data, int status, String msg, int callId, boolean fromCache) {
                            // Success needs both status 200 and the message "ok"; anything else
                            // only re-enables the button.
                            if (status == 200 && TextUtils.equals(msg, "ok")) {
                                API_User.ins().userinfo(TAG, new JsonResponseCallback() {
                                    @Override
                                    public boolean onJsonResponse(JSONObject data, int status, String msg, int callId, boolean fromCache) {
                                        if (status == 200) {
                                            User user = JsonUtil.fromJson(data.toString(), User.class);
                                            UserManager.getInstance().saveUser(user);
                                        }
                                        // The toast and finish run whatever the user-info status
                                        // is; the stored user is replaced only on 200.
                                        ToastUtils.showShortToast(ChangeNameActivity.this, "修改成功");
                                        finish();
                                        return false;
                                    }
                                });
                            }
                            // Runs on every reply, including right after the user-info request
                            // starts on success, so the button is usable again before that second
                            // reply arrives.
                            save.setEnabled(true);
                            return false;
                        }
                    });
                } else {
                    ToastUtils.showShortToast(ChangeNameActivity.this, "请输入新昵称");
                }
            }
        });
    }

    @Override
    public void initData() {
        // Added after initView has set the starting nickname, so that text is not passed through
        // the watcher.
        name.addTextChangedListener(new NameLengthWatcher(14, name));
    }

    /**
     * True if any character falls in the range U+4E00 to U+9FA5; an empty string gives false.
     */
    public static boolean isContainChinese(String str) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public class NameLengthWatcher implements TextWatcher {

        private EditText editText = null;
        /**
         * Limit counted in GB2312 bytes, not characters.
         */
        private int maxBytes = 0;


        public NameLengthWatcher(int maxBytes, EditText editText) {
            this.maxBytes = maxBytes;
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                Editable editable = editText.getText();

                //当输入字符个数超过限制的大小时，进行截断操作
                if (editText.getText().toString().getBytes("gb2312").length > maxBytes) {
                    // Example with a limit of 14: seven Chinese characters are 14 bytes and pass.
                    // An eighth makes 16, so the text is cut to its first 14 bytes, which decode
                    // back to the seven characters.
                    int tempSelection = Selection.getSelectionEnd(editable);
                    String truncated = decodeGb2312(subBytes(editable.toString().getBytes("gb2312"), 0, maxBytes));
                    String lastChar = String.valueOf(truncated.charAt(truncated.length() - 1));
                    boolean lastIsChinese = isContainChinese(lastChar);
                    boolean lastIsLetter = isContainLetters(lastChar);
                    // The last character is kept if it is Chinese, an ASCII letter or any other
                    // whole character. Only the broken half character, decoded as U+FFFD, is
                    // dropped.
                    if (lastIsChinese || lastIsLetter || !"\uFFFD".equals(lastChar)) {
                        // setText fires this watcher again, but the new text is within the limit,
                        // so the second call changes nothing.
                        editText.setText(truncated);
                    } else {
                        // Example: "a" plus seven Chinese characters is 15 bytes. The first 14
                        // bytes hold "a", six characters and one lone lead byte, so the broken
                        // last character is removed and seven characters remain.
                        editText.setText(truncated.substring(0, truncated.length() - 1));
                    }
                    editable = editText.getText();

                    //新字符串的长度
                    int newLen = editable.length();
                    // The cursor keeps its old offset unless that offset is now past the end, in
                    // which case it moves to the end.
                    if (tempSelection > newLen) {
                        tempSelection = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, tempSelection);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        //截取字节
        private byte[] subBytes(byte[] src, int begin, int count) {
            // The caller only reaches here when the source is longer than count bytes, so the copy
            // stays in range.
            byte[] bs = new byte[count];
            System.arraycopy(src, begin, bs, 0, count);
            return bs;
        }

        //将字节数组转换为字符串
        private String decodeGb2312(byte[] bs) {
            // Returns null if the charset is not supported.
            String str = null;
            try {
                str = new String(bs, "gb2312");
            } catch (UnsupportedEncodingException e) {
            }
            return str;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_changename;
    }

    /**
     * Checks ASCII letters of either case only; letters of other scripts give false.
     */
    public static boolean isContainLetters(String str) {
        for (char c = 'A'; c <= 'Z'; c++) {
            if (str.contains(String.valueOf(c))) {
                return true;
            }
        }
        for (char c = 'a'; c <= 'z'; c++) {
            if (str.contains(String.valueOf(c))) {
                return true;
            }
        }
        return false;
    }
}
