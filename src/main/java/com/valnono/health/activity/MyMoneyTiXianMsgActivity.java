/*
 * Withdrawal screen keyed by an id passed in the "id" extra. initView reads that id, binds the
 * userinfo and money text views and sets a click listener on the tixian view.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valnono.health.R;

/**
 *@desc: 提现
 */

public class MyMoneyTiXianMsgActivity extends BaseAcivity {
    private TextView money;
    private TextView userinfo;
    /**
     * Read from the "id" extra in initView; it is null when the caller passed none.
     */
    private String id;

    /**
     * Stores the id under the "id" key that initView reads back.
     */
    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, MyMoneyTiXianMsgActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_mymoneytixianmsg;
    }

    @Override
    public void initView() {
        initTitle("提现", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        id = getIntent().getStringExtra("id");
        userinfo = (TextView) findViewById(R.id.userinfo);
        money = (TextView) findViewById(R.id.money);
        findViewById(R.id.tixian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void initData() {

    }
}
