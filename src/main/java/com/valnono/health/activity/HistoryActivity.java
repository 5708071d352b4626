/*
 * Shows the viewing history as a paged list, fetched through API_Doctor.history with the page
 * number kept in the field page. initView sets up pull-to-refresh, auto load-more and a
 * loading/empty status helper, then asks for page 1. A refresh or a retry sets page back to 1, and
 * load-more increments it. All three go through the one callback, which reads page when the reply
 * arrives to choose between clearing and appending hisList, then updates the adapter, the status
 * layout and the load-more footer. hisList is handed to the adapter and afterwards only changed in
 * place.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.valnono.health.R;
import com.valnono.health.adapter.HistoryAdapter;
import com.valnono.health.bean.HistoryBean;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_Doctor;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.NetworkUtil;
import com.valnono.health.views.StatusLayoutHelper;
import com.valnono.health.views.loadmore.LoadMoreContainer;
import com.valnono.health.views.loadmore.LoadMoreHandler;
import com.valnono.health.views.loadmore.LoadMoreRecycleViewContainer;
import com.valnono.health.views.wrap.WrapRecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 观看记录
 */

public class HistoryActivity extends BaseAcivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreHandler {
    /**
     * 加载更多容器
     */
    private LoadMoreRecycleViewContainer loadmore;
    /**
     * RecylerView
     */
    private WrapRecyclerView recyclerView;
    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout refresh;
    /**
     * RecylerView 的适配器
     */
    private HistoryAdapter historyAdapter;
    /**
     * RecylerView的空布局
     */
    private StatusLayoutHelper emptyLayout;
    /**
     * Passed as the first argument of every history request made here.
     */
    private String TAG = "HistoryActivity";
    /**
     * 历史列表
     */
    private ArrayList<HistoryBean.ListsEntity> hisList = new ArrayList<>();


    /**
     * Opens this screen with a plain explicit intent that carries no extras.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, HistoryActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_history;
    }

    @Override
    public void initView() {
        initTitle("观看记录", true, new OnBackClickListener() {

            @Override
            public void onBackClick() {
                finish();
            }
        });
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.main_color);
        refresh.setProgressBackgroundColorSchemeResource(R.color.white);
        refresh.setOnRefreshListener(this);

        // 加载更多
        loadmore = (LoadMoreRecycleViewContainer) findViewById(R.id.loadmore);
        // The footer starts hidden. With auto load-more on, the container calls back into
        // onLoadMore through the handler set next.
        loadmore.setFooterVisibility(View.GONE);
        loadmore.setAutoLoadMore(true);
        loadmore.setLoadMoreHandler(this);
        // 列表
        recyclerView = (WrapRecyclerView) findViewById(R.id.recylerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // 空布局
        emptyLayout = new StatusLayoutHelper(this, refresh);
        emptyLayout.setEmptyText("暂无观看记录");
        emptyLayout.setEmptyImageRes(R.drawable.ic_def_empty_history);
        // The loading state stays until the first reply, where the callback switches to
        // showContent or showEmpty.
        emptyLayout.showLoading();
        emptyLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry starts again from page 1, so the callback clears whatever the list held
                // before appending.
                page = 1;
                API_Doctor.ins().history(TAG, page, callback);
            }
        });

        //数据
        historyAdapter = new HistoryAdapter(this, hisList);
        recyclerView.setAdapter(historyAdapter);
        // Page is set to 1 just before the first request, so the first reply takes the clearing
        // path.
        page = 1;
        API_Doctor.ins().history(TAG, page, callback);

    }

    @Override
    public void initData() {

    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // With no network the refresh only stops the spinner, and page keeps its value.
        if (NetworkUtil.isNetworkAvailable(this)) {
            page = 1;
            API_Doctor.ins().history(TAG, page, callback);
        } else {
            //取消刷新
            refresh.setRefreshing(false);
        }
    }


    /**
     * 加载更多
     *
     * @param loadMoreContainer
     */
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // When offline, page is left untouched, so the next load-more asks for the same page.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }
        // Page moves forward before the request goes out; the callback moves it back if the reply
        // is not 200.
        page++;
        API_Doctor.ins().history(TAG, page, callback);
    }

    /**
     * Page number of the latest request. The callback reads it when the reply comes back, not when
     * the request was sent.
     */
    private int page = 1;//请求页数


    JsonResponseCallback callback = new JsonResponseCallback() {
        // Holds the last reply that parsed. A failed request leaves it unchanged, so the footer
        // check below keeps using the last good page numbers.
        private HistoryBean response;

        @Override
        public boolean onJsonResponse(JSONObject resp, int returnCode, String msg, int callId, boolean fromCache) {
            if (returnCode == 200) {//请求成功
                if (page == 1) {//刷新时将其清空
                    hisList.clear();
                }
                // The whole JSON body is parsed into HistoryBean, and its entries are appended
                // after any already loaded.
                response = JsonUtil.fromJson(resp.toString(), HistoryBean.class);
                hisList.addAll(response.getLists());
                if (null != historyAdapter) {
                    historyAdapter.notifyDataSetChanged();
                }
            } else if (page > 1) {
                // A failed load-more is undone, so the next one asks for the same page again.
                page--;
            }
            // The empty view depends only on the list size. A failed first load with nothing
            // loaded earlier therefore shows the empty state.
            if (hisList.size() != 0) {//判断空布局是否显示
                emptyLayout.showContent();
            } else {
                emptyLayout.showEmpty();
            }
            // 加载更多控制
            if (response != null && response.getNow_page() == response.getTotal_page()) {
                // When the current page equals the total, for example now_page 3 of total_page 3,
                // the footer is told no more pages remain. For 2 of 3, or before any reply has
                // parsed, it is told more remain.
                loadmore.loadMoreFinish(false, false);
            } else {
                loadmore.loadMoreFinish(false, true);
            }
            //取消刷新
            refresh.setRefreshing(false);
            return false;
        }
    };
}
