/*
 * Shows a page titled "惠民保险" whose content comes entirely from its layout resource; the title
 * bar's back action finishes the activity, and initData does nothing.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;

import com.valnono.health.R;

public class HMBaoXianActivity extends BaseAcivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, HMBaoXianActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_huiminbaoxian_new;
    }

    @Override
    public void initView() {
        initTitle("惠民保险", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }
}
