/*
 * Withdrawal form for the balance passed in through the "money" extra. A text watcher limits input
 * to digits with at most two decimals and drops a leading zero. It also shows the expected amount
 * after a 20% tax and switches the button between grey and blue. On submit, the amount must be
 * non-empty, non-zero, at least 10 and no more than the balance before it goes to moneyTixian. On
 * success, TiXianSuccessActivity opens with the returned id and this screen closes.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnono.health.R;
import com.valnono.health.AppInitializer;
import com.valnono.health.bean.MoneyBean;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.utils.KeyboardUtil;
import com.valnono.health.utils.ToastUtils;
import com.valnono.health.utils.JsonUtil;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @desc: 提现
 */

public class MyMoneyTiXianActivity extends BaseAcivity {
    private String TAG = "MyMoneyTiXianActivity";
    private EditText tixianEdit;
    private TextView mymoney;
    private LinearLayout shuifei;
    private TextView shuihou;
    private TextView tixian;
    /**
     * The balance as a string, parsed with Double.parseDouble whenever input is compared with it.
     */
    private String money;

    /**
     * The caller passes the balance text; it is read back under the same "money" key in initView.
     */
    public static void startActivity(Context context, String money) {
        Intent intent = new Intent(context, MyMoneyTiXianActivity.class);
        intent.putExtra("money", money);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_mymoneytixian;
    }

    @Override
    public void initView() {
        initTitle("提现", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        money = getIntent().getStringExtra("money");
        findViewById(R.id.rel).getLayoutParams().width = AppInitializer.getScreenWidth();
        findViewById(R.id.rel).getLayoutParams().height = AppInitializer.getScreenWidth() * 157 / 375;
        shuihou = (TextView) findViewById(R.id.shuihou);
        tixian = (TextView) findViewById(R.id.tixian);
        shuifei = (LinearLayout) findViewById(R.id.shuifei);
        tixianEdit = (EditText) findViewById(R.id.tixianEdit);
        mymoney = (TextView) findViewById(R.id.mymoney);
        mymoney.setText(money + "元");
        tixianEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged runs before afterTextChanged, so it sees text that the watcher
                // below may still correct.
                String input = s.toString().trim();
                if (TextUtils.isEmpty(input)) {
                    // Empty input hides the tax row (INVISIBLE keeps its space), greys the button
                    // and restores the label "提现".
                    shuifei.setVisibility(View.INVISIBLE);
                    tixian.setBackgroundResource(R.drawable.shape_grey4);
                    tixian.setText("提现");
                } else {
                    tixian.setText("提交申请");
                    if (!TextUtils.isEmpty(tixianEdit.getText().toString())) {
                        // Input starting with "." leaves the tax row and button colour as they
                        // were.
                        if (!tixianEdit.getText().toString().startsWith(".")) {
                            // Only a positive amount updates the row; "0" or "0.00" leave it
                            // unchanged.
                            if (Double.parseDouble(tixianEdit.getText().toString()) > 0) {
                                // 80% of the input rounded to two places; for example, 12.35 * 0.8
                                // = 9.88, and 100.5 gives 80.4, shown without a trailing zero.
                                String shuihoumsg = "收取20%税，预计税后到账金额：" + round(Double.parseDouble(tixianEdit.getText().toString()) * 0.80) + "元";
                                SpannableString spannableString = new SpannableString(shuihoumsg);
                                ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#DD4248"));
                                // Colours the text from just after the full-width colon up to, but
                                // not including, the final "元", so only the amount is red.
                                spannableString.setSpan(colorSpan1, shuihoumsg.lastIndexOf("：") + 1, shuihoumsg.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // An amount above the balance replaces the message with "可提现金额不足",
                                // but the row is still shown and the button still turns blue.
                                if (Double.parseDouble(tixianEdit.getText().toString()) > Double.parseDouble(money)) {
                                    shuihou.setText("可提现金额不足");
                                } else {
                                    shuihou.setText(spannableString);
                                }
                                shuifei.setVisibility(View.VISIBLE);
                                tixian.setBackgroundResource(R.drawable.shape_blue4);
                            }
                        }

                    }


                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the text no longer matches isOnlyPointNumber, the character before the cursor
                // is deleted, undoing the last keystroke. For example, "12.345" becomes "12.34".
                // With the cursor at the start (the first digit of "1.5" deleted) there is none,
                // and ".5" stays. setText re-enters this watcher, and the cursor is moved to the end.
                int selectionStart = tixianEdit.getSelectionStart();
                int selectionEnd = tixianEdit.getSelectionEnd();
                if (!isOnlyPointNumber(tixianEdit.getText().toString())) {
                    if (s.length() > 0 && selectionStart > 0) {
                        s.delete(selectionStart - 1, selectionEnd);
                        tixianEdit.setText(s);
                        tixianEdit.setSelection(s.length());
                    }
                }

                // Without a decimal point, a leading zero is dropped from two or more characters:
                // "05" becomes "5" and "00" becomes "0", while "0.5" is kept.
                if (!TextUtils.isEmpty(tixianEdit.getText().toString().trim()) && !tixianEdit.getText().toString().trim().contains(".")) {
                    if (s.toString().length() >= 2 && s.toString().startsWith("0")) {
                        s.delete(0, 1);
                        tixianEdit.setText(s);
                        tixianEdit.setSelection(s.length());
                    }
                }

            }
        });
        tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: empty, zero, below 10, above the balance. For example,
                // with balance "150.00", input "9.99" gets the minimum message and "150.01" gets
                // the insufficient message.
                if (TextUtils.isEmpty(tixianEdit.getText().toString().trim())){
                    ToastUtils.showShortToast(MyMoneyTiXianActivity.this,"请输入提现金额");
                    return;
                }
                if (Double.parseDouble(tixianEdit.getText().toString())==0){
                    ToastUtils.showShortToast(MyMoneyTiXianActivity.this,"请输入提现金额");
                    return;
                }
                if (Double.parseDouble(tixianEdit.getText().toString())<10){
                    ToastUtils.showShortToast(MyMoneyTiXianActivity.this,"单笔提现最少10元");
                    return;
                }
                if (Double.parseDouble(tixianEdit.getText().toString())>Double.parseDouble(money)){
                    ToastUtils.showShortToast(MyMoneyTiXianActivity.this,"可提现金额不足");
                    return;
                }
                // Sends the trimmed input text as the amount string.
                API_User.ins().moneyTixian(TAG, tixianEdit.getText().toString().trim(), new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject response, int errno, String errmsg, int callId, boolean fromCache) {
                        if (errno==200){
                            MoneyBean moneyBean = JsonUtil.fromJson(response.toString(), MoneyBean.class);
                            // Passes the id from msg_row to the success screen, and finish removes
                            // this form so Back does not return to it.
                            TiXianSuccessActivity.startActivity(MyMoneyTiXianActivity.this,moneyBean.getMsg_row().getId());
                            finish();
                        }else{
                            // On failure, the server's errmsg is shown as is, and the form stays
                            // open for another try.
                            ToastUtils.showShortToast(MyMoneyTiXianActivity.this,errmsg);
                        }
                        return false;
                    }
                });
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen loses the foreground.
        KeyboardUtil.hideKeyboard(MyMoneyTiXianActivity.this,tixianEdit);
    }
    /**
     * Converts through Double.toString so the decimal text, not the binary value, is rounded, half
     * up to two places with a divide by 1. For example, 2.345 gives 2.35, and null gives 0.0.
     */
    public double round(Double v) {
        BigDecimal b = new BigDecimal(v == null ? "0.0" : Double.toString(v));
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static boolean isOnlyPointNumber(String number) {
        // One or more digits, an optional point, then up to two digits: "12", "12." and "12.34"
        // match, while ".5", "12.345" and "" do not.
        String regex = "^\\d+\\.?\\d{0,2}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(number);
        return m.matches();

    }
}
