/*
 * Shows a page titled "惠民基金" whose content comes entirely from its layout resource; the title
 * bar's back action finishes the activity, and initData does nothing.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;

import com.valnono.health.R;

public class HMjijinActivity extends BaseAcivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, HMjijinActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_huiminjijin;
    }

    @Override
    public void initView() {
        initTitle("惠民基金", true, new OnBackClickListener() {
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
