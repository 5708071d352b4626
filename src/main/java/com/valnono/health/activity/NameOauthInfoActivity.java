/*
 * Shows the current user's verified name and number read-only, as masked values taken from
 * UserManager when the view is built. Nothing is fetched here, so the text reflects whatever user
 * UserManager already holds.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.valnono.health.R;
import com.valnono.health.UserManager;

public class NameOauthInfoActivity extends BaseAcivity {

    private String TAG="NameOauthInfoActivity";

    private TextView editnum,editname;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, NameOauthInfoActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_nameoauth_info;
    }

    @Override
    public void initView() {
        initTitle("实名认证", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        editnum = (TextView) findViewById(R.id.editnum);
        editname = (TextView) findViewById(R.id.editname);
        // Values are set once; a change in UserManager after this point is not shown until the
        // screen is opened again.
        editname.setText(UserManager.getInstance().getMaskedRealName());
        editnum.setText(UserManager.getInstance().getMaskedNumId());

    }

    @Override
    public void initData() {

    }

}
