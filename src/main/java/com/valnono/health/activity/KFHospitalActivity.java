/*
 * Shows the static activity_kfhospital layout under the title 康复医院, with a back arrow that
 * finishes the screen. startActivity opens it with a plain explicit intent, and initData does
 * nothing.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;

import com.valnono.health.R;

public class KFHospitalActivity extends BaseAcivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, KFHospitalActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_kfhospital;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        initTitle("康复医院", true, new OnBackClickListener() {

            @Override
            public void onBackClick() {
                finish();
            }
        });
    }
}
