/*
 * Pages through the user's income records (typeNum 0) or withdrawal records (typeNum 1) in a
 * RecyclerView with pull-to-refresh and automatic load-more. Refresh, retry and the first load
 * reset page to 1, load-more raises it, and all of them send their requests through one shared
 * callback. That callback reads page to decide whether to replace the list or append to it,
 * updates the total amount, tells the load-more container whether more pages remain, and switches
 * between the empty and content views.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.adapter.BaseItemAdapter;
import com.valnono.health.adapter.MoneyAdapter;
import com.valnono.health.bean.MoneyBean;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.NetworkUtil;
import com.valnono.health.views.StatusLayoutHelper;
import com.valnono.health.views.loadmore.LoadMoreContainer;
import com.valnono.health.views.loadmore.LoadMoreHandler;
import com.valnono.health.views.loadmore.LoadMoreRecycleViewContainer;

import java.util.ArrayList;

import org.json.JSONObject;

/** @Description: 收益或提现列表 */
public class MoneyListActivity extends BaseAcivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreHandler {


    /**
     * It is passed as "typeNum": 0 shows income and 1 shows withdrawals.
     */
    public static void startActivity(Context context,int typeNum){
        // typeNum is read back in initView with a default of -1 when the extra is missing.
        Intent intent=new Intent(context,MoneyListActivity.class);
        intent.putExtra("typeNum",typeNum);
        context.startActivity(intent);
    }
    @Override
    public int getLayoutRes() {
        return R.layout.activity_money;
    }

    private String TAG="MoneyListActivity";

    private TextView summoney;
    private TextView money;
    private SwipeRefreshLayout refresh;
    private StatusLayoutHelper emptyLayout;
    private LoadMoreRecycleViewContainer loadmore;
    private RecyclerView recylerview;
    private MoneyAdapter shouYiAdapter;
    private ArrayList<MoneyBean.ListEntey> list=new ArrayList<>();
    private int typeNum;//1:提现，0：收益

    @Override
    public void initView() {
        // Any value other than 0, including the default -1, gets the withdrawal title and texts,
        // but the header is hidden only for exactly 1.
        typeNum=getIntent().getIntExtra("typeNum",-1);
        initTitle(typeNum==0?"收益明细":"提现明细",true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                MoneyListActivity.this.finish();
            }
        });
        findViewById(R.id.rel).getLayoutParams().width= AppInitializer.getScreenWidth();
        // The header keeps a 375:157 ratio; on a 1080-pixel-wide screen its height is 1080*157/375
        // = 452.16, so 452.
        findViewById(R.id.rel).getLayoutParams().height= (AppInitializer.getScreenWidth()*157)/375;
        if(typeNum==1){findViewById(R.id.rel).setVisibility(View.GONE);}
        summoney= (TextView) findViewById(R.id.summoney);
        summoney.setText(typeNum==0?"累计收益":"累计提现");
        money= (TextView) findViewById(R.id.money);
        refresh= (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.main_color);
        refresh.setProgressBackgroundColorSchemeResource(R.color.white);
        refresh.setOnRefreshListener(this);
        emptyLayout = new StatusLayoutHelper(this, refresh);
        // The loading state shows until the first response arrives and the callback switches to
        // empty or content.
        emptyLayout.showLoading();
        emptyLayout.setEmptyImageRes(R.drawable.ic_def_empty_money);
        emptyLayout.setEmptyText(typeNum == 0 ? "您还没有收益记录～" : "您还没有提现记录～");
        emptyLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts again from page 1, so the callback clears the list instead of
                // appending to it.
                page = 1;
                API_User.ins().moneyList(TAG, page,typeNum, callback);
            }
        });
        loadmore= (LoadMoreRecycleViewContainer) findViewById(R.id.loadmore);
        loadmore.setFooterVisibility(View.GONE);
        loadmore.setAutoLoadMore(true);
        loadmore.setLoadMoreHandler(this);
        recylerview= (RecyclerView) findViewById(R.id.recylerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recylerview.setLayoutManager(layoutManager);
        shouYiAdapter=new MoneyAdapter(MoneyListActivity.this,list,typeNum);
        recylerview.setAdapter(shouYiAdapter);
        page = 1;
        API_User.ins().moneyList(TAG, page,typeNum, callback);

        shouYiAdapter.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, long id) {
                // Only withdrawal rows open a detail screen, and they pass the row's id; the size
                // check skips clicks while the list is empty.
                if (typeNum==1&&list.size()!=0) {
                    TiXianSuccessActivity.startActivity(MoneyListActivity.this, list.get(position).getId());
                }
            }
        });
    }

    @Override
    public void initData() {

    }
    @Override
    public void onRefresh() {
        // When offline, the spinner is stopped at once and page stays unchanged.
        if (!NetworkUtil.isNetworkConnected(this)) {
            refresh.setRefreshing(false);
            return;
        }
        page = 1;
        API_User.ins().moneyList(TAG, page,typeNum, callback);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        if (!NetworkUtil.isNetworkConnected(this)) {
            return;
        }
        // Raised before the request so the callback sees the page it asked for; the failure branch
        // there lowers it again.
        page++;
        API_User.ins().moneyList(TAG, page,typeNum, callback);
    }
    /**
     * Shared by every request path; the callback reads it when a response arrives, not when the
     * request was sent.
     */
    int page = 1;

    JsonResponseCallback callback = new JsonResponseCallback() {
        private MoneyBean moneyBean;
        @Override
        public boolean onJsonResponse(JSONObject object, int errCode, String errmsg, int callId, boolean fromCache) {
            if (errCode == 200) {
                moneyBean = JsonUtil.fromJson(object.toString(), MoneyBean.class);
                // The header shows the income field for type 0 and the withdrawal sum for other
                // types, with the yuan sign added.
                money.setText((typeNum==0?moneyBean.getRow().getMoney():moneyBean.getRow().getSum_money()) +"元");
                // Page 1 replaces the list and later pages append; for example, a refresh clears
                // 40 loaded rows before adding the new first page.
                if (page == 1) {
                    list.clear();
                }
                list.addAll(moneyBean.getLists());
            } else if (page > 1) {
                // A failed load-more is undone, so the next one asks for the same page again.
                page--;
            }
            if (shouYiAdapter != null) {
                shouYiAdapter.notifyDataSetChanged();
            }

            // When the current page equals the total page count, for example 3 of 3, the container
            // is told false and stops asking; otherwise it gets true.
            if (moneyBean != null && moneyBean.getNow_page() == moneyBean.getTotal_page()) {
                loadmore.loadMoreFinish(false, false);
            } else {
                loadmore.loadMoreFinish(false, true);
            }

            if (list.size() == 0) {
                emptyLayout.showEmpty();
            } else {
                emptyLayout.showContent();
            }
            // Stops the pull-to-refresh spinner whatever the result or page.
            refresh.setRefreshing(false);
            return false;
        }
    };
}
