/*
 * Shows the withdrawal detail list screen. initView sets a back-enabled title and sizes the header
 * view to the screen width at a 157:375 height ratio. It then attaches a vertical RecyclerView
 * backed by WithdrawAdapter and sends a moneyList request tagged with this screen's TAG. initData
 * has no work to do.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.adapter.WithdrawAdapter;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;

import java.util.ArrayList;

import org.json.JSONObject;

public class TiXianListActivity extends BaseAcivity {

    private WithdrawAdapter tiXianAdapter;

    private String TAG = "TiXianListActivity";

    private RecyclerView recylerview;

    /**
     * Starts the screen with no extras, so it needs no arguments from the caller.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, TiXianListActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_tixian;
    }

    @Override
    public void initView() {

        // The back action only finishes this activity.
        initTitle("提现明细", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        findViewById(R.id.rel).getLayoutParams().width = AppInitializer.getScreenWidth();
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 *
        // 157 / 375 = 452 px (452.16 truncated).
        findViewById(R.id.rel).getLayoutParams().height = AppInitializer.getScreenWidth() * 157 / 375;

        recylerview = findViewById(R.id.recylerview);

        // The list scrolls vertically; the explicit call matches LinearLayoutManager's default.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        //设置为垂直布局，这也是默认的
        manager.setOrientation(RecyclerView.VERTICAL);
        //设置布局管理器
        recylerview.setLayoutManager(manager);

        // The adapter receives seven empty strings, so seven rows are drawn no matter what the
        // request returns.
        ArrayList<String> list = new ArrayList<>();
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");

        tiXianAdapter = new WithdrawAdapter(this, list);
        recylerview.setAdapter(tiXianAdapter);

        // The request is tagged with TAG so it can be associated with this screen; the two int
        // arguments are both passed as 1.
        API_User.ins().moneyList(TAG, 1, 1, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject response, int errcode, String message, int callId, boolean fromCache) {


                return false;
            }
        });
    }


    @Override
    public void initData() {

    }
}
