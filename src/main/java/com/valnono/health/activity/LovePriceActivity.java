/*
 * Shows the user's love-points total and a paged list of love-point records, with pull-to-refresh
 * and automatic load-more. Refresh, retry, first load and load-more all call loveList with the
 * shared page counter and one shared callback. The callback appends to or replaces lovelist,
 * switches between the empty and content views, and tells the load-more container whether more
 * pages remain.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.UserManager;
import com.valnono.health.adapter.LovePriceAdapter;
import com.valnono.health.bean.LovePriceBean;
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

public class LovePriceActivity extends BaseAcivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreHandler{
    private TextView lovenum;
    private SwipeRefreshLayout refresh;
    private RecyclerView recylerview;
    private LoadMoreRecycleViewContainer loadmore;
    private String TAG=LovePriceActivity.class.getSimpleName();
    private LovePriceAdapter adapter;
    /**
     * The adapter is handed this same list, so changes here appear after notifyDataSetChanged.
     */
    private ArrayList<LovePriceBean.ListsEntity> lovelist=new ArrayList<>();

    private StatusLayoutHelper emptyLayout;
    public static void startActivity(Context context){
        Intent intent=new Intent(context,LovePriceActivity.class);
        context.startActivity(intent);
    }
    @Override
    public int getLayoutRes() {
        return R.layout.activity_loveprice;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        findViewById(R.id.height).getLayoutParams().height = AppInitializer.getStatusBarHeight();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.guize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoveRuleActivity.startActivity(LovePriceActivity.this);
            }
        });
        lovenum=(TextView)findViewById(R.id.lovenum);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        recylerview=(RecyclerView) findViewById(R.id.recylerview);
        LinearLayoutManager manager=new LinearLayoutManager(this);
        manager.setOrientation(OrientationHelper.VERTICAL);
        recylerview.setLayoutManager(manager);
        loadmore=(LoadMoreRecycleViewContainer) findViewById(R.id.loadmore);
        loadmore.setFooterVisibility(View.GONE);
        loadmore.setAutoLoadMore(true);
        loadmore.setLoadMoreHandler(this);

        // Starts in the loading state until the first response chooses empty or content.
        emptyLayout = new StatusLayoutHelper(this,refresh);
        emptyLayout.showLoading();
        emptyLayout.setEmptyImageRes(R.drawable.ic_def_empty_aixinzhi);
        emptyLayout.setEmptyText("您还没有爱心值～");
        emptyLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry always restarts from page 1, so the callback replaces the list.
                page=1;
                API_User.ins().loveList(TAG,page,callback);
            }
        });
        refresh.setColorSchemeResources(R.color.main_color);
        refresh.setProgressBackgroundColorSchemeResource(R.color.white);
        refresh.setOnRefreshListener(this);
        adapter=new LovePriceAdapter(this,lovelist);
        recylerview.setAdapter(adapter);
        // The total comes from UserManager's stored value, not from the list response.
        lovenum.setText(""+ UserManager.getInstance().getLoveNum());

        page=1;
        API_User.ins().loveList(TAG,page,callback);
    }

    @Override
    public void onRefresh() {
        // Without a network connection no request is made, and the spinner is stopped at once.
        if (NetworkUtil.isNetworkAvailable(LovePriceActivity.this)) {
            page=1;
            API_User.ins().loveList(TAG,page,callback);
        }else {
            refresh.setRefreshing(false);
        }
    }

    /**
     * The page counter is shared by refresh, retry and load-more. The callback reads it to decide
     * between clearing and appending.
     */
    int page=1;
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Returns without calling loadMoreFinish, so the container's load-more state is left as it
        // is.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }
        page++;
        API_User.ins().loveList(TAG,page,callback);
    }


    JsonResponseCallback callback=new JsonResponseCallback() {
        // Holds the last successfully parsed page. After a failure, the previous page's now_page
        // and total_page still decide whether more pages remain.
        private LovePriceBean bean;
        @Override
        public boolean onJsonResponse(JSONObject jsonObj, int flag, String msg, int callId, boolean fromCache) {
            if(flag==200){
                bean = JsonUtil.fromJson(jsonObj.toString(), LovePriceBean.class);
                // Page 1 replaces the list, and later pages append to it.
                if(page==1){
                    lovelist.clear();
                }
               lovelist.addAll(bean.getLists());
            } else if (page > 1) {
                // A failed load-more is undone, so the next one asks for the same page again.
                page--;
            }
            if(lovelist.size()==0){
                emptyLayout.showEmpty();
            }else {
                emptyLayout.showContent();
            }
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
            if(bean!=null) {
                // When now_page equals total_page, for example 3 of 3, loading stops. Otherwise,
                // or before any successful parse, more pages are reported as available.
                if (bean.getNow_page() == bean.getTotal_page())
                    loadmore.loadMoreFinish(false, false);
                else
                    loadmore.loadMoreFinish(false, true);
            }else {
                loadmore.loadMoreFinish(false, true);
            }

            refresh.setRefreshing(false);
            return false;
        }
    };
}
