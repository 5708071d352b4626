/*
 * Shows the love-value rules page: a titled screen whose back button finishes the activity, then
 * recolors a fixed character range of two `TextView`s whose text comes from the layout. Since the
 * range is fixed, it depends on the layout text's length and wording.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.valnono.health.R;

/**
 * 功能：爱心值规则
 */
public class LoveRuleActivity extends BaseAcivity {
    private TextView text1, text2;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, LoveRuleActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_loverule;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        initTitle("爱心值规则",true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        // Start 8 and end 11 (exclusive) color three characters, indices 8 to 10, in #F15359. The
        // text must be at least 11 characters long, or `setSpan` throws
        // `IndexOutOfBoundsException`.
        SpannableString msp1 = new SpannableString(text1.getText().toString());
        msp1.setSpan(new ForegroundColorSpan(Color.parseColor("#F15359")), 8, 11, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        text1.setText(msp1);

        // Applies the same three-character range and color to the second text, under the same
        // length requirement.
        SpannableString msp2 = new SpannableString(text2.getText().toString());
        msp2.setSpan(new ForegroundColorSpan(Color.parseColor("#F15359")), 8, 11, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        text2.setText(msp2);
    }
}
