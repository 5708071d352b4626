/*
 * Shows an about screen with the app version and a support phone number that opens a call popup
 * when tapped. It also shows two underlined text links, each opening a fixed web page in
 * WebActivity. All setup happens in initView; initData does nothing.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.valnono.health.R;
import com.valnono.health.UserManager;
import com.valnono.health.popup.CallPhonePopup;
import com.valnono.health.utils.AppUtils;

public class AboutActivity extends BaseAcivity {

    private TextView version;

    /**
     * Launches this screen from any context; no extras are passed.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        initTitle("关于我们", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        TextView phoneText = (TextView) this.findViewById(R.id.phone);
        version = (TextView) this.findViewById(R.id.version);
        version.setText("当前版本：" + AppUtils.getVersionName(this));
        phoneText.setText("客服电话：" + UserManager.getInstance().getAboutPhone());
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read again from UserManager at tap time, so the popup uses
                // whatever the user record holds then, not the text set when the screen opened.
                new CallPhonePopup(AboutActivity.this, UserManager.getInstance().getAboutPhone()).showAtBottom(getWindow().getDecorView());
            }
        });

        TextView fwxy = (TextView) findViewById(R.id.fwxy);
        // setFlags replaces every paint flag with underline alone, which clears anti-aliasing, so
        // the next line turns it back on.
        fwxy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        fwxy.getPaint().setAntiAlias(true);
        fwxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.startActivity(AboutActivity.this, "https://www.company-site.example/yhxy.htm");
            }
        });
        // Styled and wired the same way as the link above, but opens a different page.
        TextView yszc = (TextView) findViewById(R.id.yszc);
        yszc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        yszc.getPaint().setAntiAlias(true);
        yszc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.startActivity(AboutActivity.this, "https://www.company-site.example/yssm.htm");
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_about;
    }

    @Override
    public void initData() {

    }

}
