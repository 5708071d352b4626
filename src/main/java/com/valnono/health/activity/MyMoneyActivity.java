/*
 * Shows the wallet balance from moneyRow and guards the withdrawal button. moneyRow is called from
 * initView and again on every onRestart, and each reply updates both moneyBean and the balance
 * text. A tap on withdraw opens MyMoneyTiXianActivity with the balance string, but only when the
 * user is authenticated, may withdraw, and has more than 120. The two detail buttons open
 * MoneyListActivity with 0 or 1.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valnono.health.R;
import com.valnono.health.AppInitializer;
import com.valnono.health.bean.MoneyBean;
import com.valnono.health.popup.OauthVipPopup;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.utils.ToastUtils;
import com.valnono.health.utils.JsonUtil;

import org.json.JSONObject;

/**
 *@desc: 我的钱包
 */

public class MyMoneyActivity extends BaseAcivity {
    private String TAG = "MyMoneyActivity";
    private TextView ketixianmoney;
    /**
     * Null until the first errno 200 reply; until then, taps on withdraw are ignored.
     */
    private MoneyBean moneyBean;
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MyMoneyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_mymoney;
    }

    @Override
    public void initView() {
        initTitle("我的钱包", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        findViewById(R.id.rel).getLayoutParams().width = AppInitializer.getScreenWidth();
        // The height is 157/375 of the screen width, in integer arithmetic; for example, width
        // 1080 gives 1080*157/375 = 452.
        findViewById(R.id.rel).getLayoutParams().height = AppInitializer.getScreenWidth()*157/375;
        ketixianmoney = (TextView) findViewById(R.id.ketixianmoney);

        findViewById(R.id.tixian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moneyBean==null){
                    return;
                }
                // The flags are compared as the string "1"; TextUtils.equals treats a null flag as
                // not equal, which leads to the popup or the toast.
                if (TextUtils.equals("1",moneyBean.getIs_authentication())) {
                    if (TextUtils.equals("1",moneyBean.getIs_do_extract())) {
                        // The check is strictly greater than 120, so a balance of exactly 120.00
                        // gets the toast.
                        if (Double.parseDouble(moneyBean.getRow().getMoney())>120.00) {
                            MyMoneyTiXianActivity.startActivity(MyMoneyActivity.this, moneyBean.getRow().getMoney());
                        }else{
                            ToastUtils.showShortToast(MyMoneyActivity.this, "账户余额小于120.00不可提现");
                        }
                    } else {
                        ToastUtils.showShortToast(MyMoneyActivity.this, "提现订单完成后，可再次提现");
                    }
                } else {
                    // When the user is not authenticated, OauthVipPopup is shown, anchored on the
                    // window's decor view.
                    new OauthVipPopup(MyMoneyActivity.this).show(getWindow().getDecorView());
                }

            }
        });
        findViewById(R.id.shouyimingxi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoneyListActivity.startActivity(MyMoneyActivity.this,0);
            }
        });
        findViewById(R.id.tixianmingxi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoneyListActivity.startActivity(MyMoneyActivity.this,1);
            }
        });
        API_User.ins().moneyRow(TAG,jsonResponseCallback);
    }
    JsonResponseCallback jsonResponseCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject response, int errno, String errmsg, int callId, boolean fromCache) {
            if (errno == 200) {
                moneyBean = JsonUtil.fromJson(response.toString(), MoneyBean.class);
                // The balance string is shown as returned, with "元" appended.
                ketixianmoney.setText(moneyBean.getRow().getMoney()+"元");
            }
            return false;
        }
    };

    @Override
    public void initData() {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refetches the balance when the activity comes back to the front, for example after the
        // withdrawal screen finishes.
        API_User.ins().moneyRow(TAG,jsonResponseCallback);
    }
}
