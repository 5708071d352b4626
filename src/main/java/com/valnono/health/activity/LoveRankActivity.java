/*
 * Shows a love-value leaderboard that can be switched between three scopes: country (0), province
 * (1) and city (2), as the comment on `type` gives them. `initView` binds the views and attaches
 * an adapter over `rankList`, then requests scope 0 so the screen fills without a tap. Each tab
 * click restyles the tabs, relabels `address`, stores the new `type` and sends a new request.
 * Every response arrives at the one shared `callback`. On code 200 it writes the top three entries
 * into fixed header slots and moves the rest into `rankList` for the `RecyclerView`.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.adapter.LoveRankAdapter;
import com.valnono.health.bean.RankBean;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.utils.ImageLoader;
import com.valnono.health.utils.LogUtils;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.roundimg.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 功能：爱心榜
 */
public class LoveRankActivity extends BaseAcivity implements View.OnClickListener {
    private RelativeLayout guo_rel, sheng_rel, shi_rel;
    private ImageView guo_bg, sheng_bg, shi_bg;
    private TextView guo_text, sheng_text, shi_text, address, ranktext;
    private RoundedImageView icon1, icon2, icon3;
    private TextView name1, name2, name3, rank1, rank2, rank3;
    private RecyclerView recylerview;
    /**
     * The adapter holds this same list instance, so the callback clears and refills it in place
     * rather than assigning a new list; a new list would never reach the adapter.
     */
    private ArrayList<RankBean.ListsEntity> rankList = new ArrayList<>();
    private LoveRankAdapter adapter;

    /**
     * Passed as the first argument of every `rankList` request made here.
     */
    private String TAG = "LoveRankActivity";

    /**
     * Sent with every request and set before each call, so it always matches the scope last asked
     * for.
     */
    private int type = 0;//国0、省1、市2

    /**
     * Static launcher so callers need not build the `Intent` themselves.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, LoveRankActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_loverank;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // Sizes a spacer view to the status bar height so the content below starts beneath the
        // status bar.
        View view = findViewById(R.id.height);
        view.getLayoutParams().height = AppInitializer.getStatusBarHeight();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        guo_rel = (RelativeLayout) findViewById(R.id.guo_rel);
        guo_bg = (ImageView) findViewById(R.id.guo_bg);
        guo_text = (TextView) findViewById(R.id.guo_text);

        sheng_rel = (RelativeLayout) findViewById(R.id.sheng_rel);
        sheng_bg = (ImageView) findViewById(R.id.sheng_bg);
        sheng_text = (TextView) findViewById(R.id.sheng_text);

        shi_rel = (RelativeLayout) findViewById(R.id.shi_rel);
        shi_bg = (ImageView) findViewById(R.id.shi_bg);
        shi_text = (TextView) findViewById(R.id.shi_text);

        address = (TextView) findViewById(R.id.address);
        ranktext = (TextView) findViewById(R.id.ranktext);

        icon1 = (RoundedImageView) findViewById(R.id.icon1);
        icon2 = (RoundedImageView) findViewById(R.id.icon2);
        icon3 = (RoundedImageView) findViewById(R.id.icon3);

        name1 = (TextView) findViewById(R.id.name1);
        name2 = (TextView) findViewById(R.id.name2);
        name3 = (TextView) findViewById(R.id.name3);

        rank1 = (TextView) findViewById(R.id.rank1);
        rank2 = (TextView) findViewById(R.id.rank2);
        rank3 = (TextView) findViewById(R.id.rank3);

        guo_rel.setOnClickListener(this);
        sheng_rel.setOnClickListener(this);
        shi_rel.setOnClickListener(this);

        recylerview = (RecyclerView) findViewById(R.id.recylerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recylerview.setLayoutManager(layoutManager);
        // The adapter is created once and never replaced; later data changes reach it only through
        // `rankList` and `notifyDataSetChanged`.
        adapter = new LoveRankAdapter(this, rankList);
        recylerview.setAdapter(adapter);
        // Starts on the country scope and loads it at once, so the leaderboard shows data before
        // any tab is tapped.
        type = 0;
        API_User.ins().rankList(TAG, type, callback);
    }

    @Override
    public void onClick(View v) {
        // Each case gives the tapped tab `rank_tab_bg` and blue text, and resets the other two to
        // `shape_rank_tab` and white text, before requesting its scope. All requests report to the
        // same callback, so if taps overlap, whichever response arrives last fills the screen.
        switch (v.getId()) {
            case R.id.guo_rel://国
                guo_bg.setBackgroundResource(R.drawable.rank_tab_bg);
                sheng_rel.setBackgroundResource(R.drawable.shape_rank_tab);
                shi_rel.setBackgroundResource(R.drawable.shape_rank_tab);
                guo_text.setTextColor(Color.parseColor("#ff1f8cf6"));
                sheng_text.setTextColor(Color.parseColor("#ffffffff"));
                shi_text.setTextColor(Color.parseColor("#ffffffff"));
                address.setText("国");
                type = 0;
                API_User.ins().rankList(TAG, type, callback);
                break;
            case R.id.sheng_rel://省
                guo_bg.setBackgroundResource(R.drawable.shape_rank_tab);
                sheng_rel.setBackgroundResource(R.drawable.rank_tab_bg);
                shi_rel.setBackgroundResource(R.drawable.shape_rank_tab);
                guo_text.setTextColor(Color.parseColor("#ffffffff"));
                sheng_text.setTextColor(Color.parseColor("#ff1f8cf6"));
                shi_text.setTextColor(Color.parseColor("#ffffffff"));
                address.setText("省");
                type = 1;
                API_User.ins().rankList(TAG, type, callback);
                break;
            case R.id.shi_rel://市
                guo_bg.setBackgroundResource(R.drawable.shape_rank_tab);
                sheng_rel.setBackgroundResource(R.drawable.shape_rank_tab);
                shi_rel.setBackgroundResource(R.drawable.rank_tab_bg);
                guo_text.setTextColor(Color.parseColor("#ffffffff"));
                sheng_text.setTextColor(Color.parseColor("#ffffffff"));
                shi_text.setTextColor(Color.parseColor("#ff1f8cf6"));
                address.setText("市");
                type = 2;
                API_User.ins().rankList(TAG, type, callback);
                break;
        }
    }

    /**
     * One callback serves all three scopes; it does not look at `type` or `callId`, so it draws
     * whatever response it receives.
     */
    JsonResponseCallback callback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject response, int error_code, String error_msg, int callId, boolean fromCache) {
            // Only code 200 changes the screen; any other code leaves the previous leaderboard in
            // place.
            if (error_code == 200) {
                LogUtils.e(response.toString());
                RankBean bean = JsonUtil.fromJson(response.toString(), RankBean.class);
                // Concatenating with "" turns the value into a `String` before it is shown.
                ranktext.setText(bean.getRanking_one() + "");
                // Cleared before each refill so that switching scope replaces the rows instead of
                // adding to them.
                rankList.clear();
                // Entries from index 3 onward become list rows, because the first three are shown
                // in the header. For example, 5 entries give indices 3 and 4, which is two rows;
                // with 3 or fewer entries the list stays empty.
                if (bean.getLists().size() > 3) {
                    rankList.addAll(bean.getLists().subList(3, bean.getLists().size()));
                }
                // The branches below fill as many header slots as there are entries, up to three,
                // and blank the rest. For example, 2 entries fill slots 1 and 2, and slot 3 gets
                // an empty image URL with the `normal_icon` fallback plus empty name and value
                // texts.
                if (bean.getLists().size() >= 3) {
                    ImageLoader.getInstance().loadImage(LoveRankActivity.this, bean.getLists().get(0).getU_img(), R.drawable.normal_icon, icon1);
                    ImageLoader.getInstance().loadImage(LoveRankActivity.this, bean.getLists().get(1).getU_img(), R.drawable.normal_icon, icon2);
                    ImageLoader.getInstance().loadImage(LoveRankActivity.this, bean.getLists().get(2).getU_img(), R.drawable.normal_icon, icon3);

                    name1.setText(bean.getLists().get(0).getNick_name());
                    name2.setText(bean.getLists().get(1).getNick_name());
                    name3.setText(bean.getLists().get(2).getNick_name());

                    rank1.setText(bean.getLists().get(0).getSum_lovenum());
                    rank2.setText(bean.getLists().get(1).getSum_lovenum());
                    rank3.setText(bean.getLists().get(2).getSum_lovenum());

                } else if (bean.getLists().size() >= 2) {
                    ImageLoader.getInstance().loadImage(LoveRankActivity.this, bean.getLists().get(0).getU_img(), R.drawable.normal_icon, icon1);
                    ImageLoader.getInstance().loadImage(LoveRankActivity.this, bean.getLists().get(1).getU_img(), R.drawable.normal_icon, icon2);
                    // Slot 3 gets an empty URL and its texts are cleared below, so no name or
                    // value from an earlier response stays in it.
                    ImageLoader.getInstance().loadImage(LoveRankActivity.this, "", R.drawable.normal_icon, icon3);

                    name1.setText(bean.getLists().get(0).getNick_name());
                    name2.setText(bean.getLists().get(1).getNick_name());
                    name3.setText("");

                    rank1.setText(bean.getLists().get(0).getSum_lovenum());
                    rank2.setText(bean.getLists().get(1).getSum_lovenum());
                    rank3.setText("");
                } else if (bean.getLists().size() >= 1) {
                    // With exactly one entry, only slot 1 is filled and slots 2 and 3 are blanked.
                    ImageLoader.getInstance().loadImage(LoveRankActivity.this, bean.getLists().get(0).getU_img(), R.drawable.normal_icon, icon1);
                    ImageLoader.getInstance().loadImage(LoveRankActivity.this, "", R.drawable.normal_icon, icon2);
                    ImageLoader.getInstance().loadImage(LoveRankActivity.this, "", R.drawable.normal_icon, icon3);

                    name1.setText(bean.getLists().get(0).getNick_name());
                    name2.setText("");
                    name3.setText("");

                    rank1.setText(bean.getLists().get(0).getSum_lovenum());
                    rank2.setText("");
                    rank3.setText("");
                } else {
                    // An empty list blanks all three header slots, and `rankList` is already empty
                    // after the clear above.
                    ImageLoader.getInstance().loadImage(LoveRankActivity.this, "", R.drawable.normal_icon, icon1);
                    ImageLoader.getInstance().loadImage(LoveRankActivity.this, "", R.drawable.normal_icon, icon2);
                    ImageLoader.getInstance().loadImage(LoveRankActivity.this, "", R.drawable.normal_icon, icon3);

                    name1.setText("");
                    name2.setText("");
                    name3.setText("");

                    rank1.setText("");
                    rank2.setText("");
                    rank3.setText("");
                }
                // Needed because `rankList` was changed in place; without this call the
                // `RecyclerView` keeps showing the previous rows.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // Returns false in every case.
            return false;
        }
    };

}
