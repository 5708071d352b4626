/*
 * Shows the status of a single withdrawal order whose id arrives as the "id" intent extra.
 * initView binds the views and calls moneyTXDetail. On errcode 200 it parses a MoneyBean and uses
 * the order's type_num ("0", "1" or "2") to choose the icon, status text, message and button
 * visibility, then fills the order number, time, amount and tax fields. Any other errcode shows
 * the server message as a toast. The order_shouqian view opens a WebActivity page when clicked.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnono.health.R;
import com.valnono.health.bean.MoneyBean;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.ToastUtils;

import org.json.JSONObject;

public class TiXianSuccessActivity extends BaseAcivity {

    /**
     * Read from the intent in initView and sent unchanged to moneyTXDetail.
     */
    private String id;

    private String TAG = "TiXianSuccessActivity";

    /**
     * All of these are bound before the request is sent, so the response callback can write to
     * them.
     */
    private ImageView order_icon;
    private TextView order_state;
    private TextView order_msg;
    private TextView order_shouqian;
    private TextView order_num;
    private TextView order_time;
    private TextView order_money;
    private TextView order_shuifei;

    /**
     * Stores the id under "id", the same key initView reads it back from.
     */
    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, TiXianSuccessActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_tixiansuccess;
    }

    @Override
    public void initView() {

        initTitle("提现", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        // Is null when the activity is started without the extra; the null is passed to the
        // request as is.
        id = getIntent().getStringExtra("id");

        order_icon = findViewById(R.id.order_icon);
        order_state = findViewById(R.id.order_state);
        order_msg = findViewById(R.id.order_msg);
        order_shouqian = findViewById(R.id.order_shouqian);
        order_num = findViewById(R.id.order_num);
        order_time = findViewById(R.id.order_time);
        order_money = findViewById(R.id.order_money);
        order_shuifei = findViewById(R.id.order_shuifei);

        API_User.ins().moneyTXDetail(TAG, id, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject response, int errcode, String message, int callId, boolean fromCache) {
                if (errcode == 200) {

                    MoneyBean moneyBean = JsonUtil.fromJson(response.toString(), MoneyBean.class);

                    // TextUtils.equals is null-safe; a type_num other than "0", "1" or "2" leaves
                    // the icon, status and message at their layout defaults, while the order
                    // fields below are still filled.
                    if (TextUtils.equals("0", moneyBean.getOrder_row().getType_num())) {
                        order_icon.setBackgroundResource(R.drawable.blue_yuan);
                        // INVISIBLE hides the button but keeps its space, so the layout does not
                        // shift between states.
                        order_shouqian.setVisibility(View.INVISIBLE);
                        order_state.setText("信息提交成功");
                        order_msg.setVisibility(View.VISIBLE);
                        order_msg.setTextColor(Color.parseColor("#888888"));
                        order_msg.setText("请耐心等待客服审核");
                    } else if (TextUtils.equals("1", moneyBean.getOrder_row().getType_num())) {
                        order_icon.setBackgroundResource(R.drawable.blue_yuan);
                        // The order_shouqian button becomes visible only for type "1".
                        order_shouqian.setVisibility(View.VISIBLE);
                        order_state.setText("提现申请成功");
                        order_msg.setVisibility(View.INVISIBLE);
                    } else if (TextUtils.equals("2", moneyBean.getOrder_row().getType_num())) {
                        order_icon.setBackgroundResource(R.drawable.red_yuan);
                        order_shouqian.setVisibility(View.INVISIBLE);
                        order_state.setText("信息提交失败");
                        order_msg.setVisibility(View.VISIBLE);
                        // The message is red here, compared with grey for type "0".
                        order_msg.setTextColor(Color.parseColor("#DD4248"));
                        // The server-supplied content is shown first, followed by a fixed note
                        // that the amount has gone back to the wallet.
                        order_msg.setText(moneyBean.getOrder_row().getContent() + "，提现金额已返回钱包");
                    }

                    // Filled for every 200 response, whatever the type_num branch.
                    order_num.setText(moneyBean.getOrder_row().getUmo_sn());
                    order_time.setText(moneyBean.getOrder_row().getAddtime());
                    order_money.setText(moneyBean.getOrder_row().getMoney());
                    order_shuifei.setText(moneyBean.getOrder_row().getTaxes());

                } else {
                    // On failure only the toast appears; every order field keeps its layout text.
                    ToastUtils.showShortToast(TiXianSuccessActivity.this, message);
                }

                return false;
            }
        });

        // Attached right away, not in the callback, so the click works whenever the button is
        // visible, including before the response arrives.
        order_shouqian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.startActivity(TiXianSuccessActivity.this, "https://manage.sign.example/sign/h5/index.html#/");
            }
        });
    }

    @Override
    public void initData() {

    }
}
