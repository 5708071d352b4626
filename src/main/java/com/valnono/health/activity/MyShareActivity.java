/*
 * Shows the user's share records as a paged list with pull-to-refresh and automatic load-more.
 * initView asks for page 1, and one shared callback handles every shareList reply: page 1 replaces
 * listShare and later pages append to it. The page field is shared by refresh, load-more, retry
 * and the callback, so each of them sets or advances it before its request. The callback also
 * updates the empty state and the load-more state, and stops the refresh spinner.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.valnono.health.R;
import com.valnono.health.adapter.ShareAdapter;
import com.valnono.health.bean.ShareListBean;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.utils.LogUtils;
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
 * @desc: 我的分享
 */

public class MyShareActivity extends BaseAcivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreHandler {
    private String TAG = "MyShareActivity";
    private SwipeRefreshLayout refresh;
    private WrapRecyclerView recylerview;
    private LoadMoreRecycleViewContainer loadmore;
    private StatusLayoutHelper emptyLayout;
    /**
     * The same list instance is handed to ShareAdapter, so the callback changes it in place and
     * then notifies the adapter.
     */
    private ArrayList<ShareListBean.ListsEntity> listShare = new ArrayList<>();
    private ShareAdapter adapter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MyShareActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_myshare;
    }

    @Override
    public void initView() {
        initTitle("我的分享", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        recylerview = (WrapRecyclerView) findViewById(R.id.recylerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recylerview.setLayoutManager(layoutManager);
        loadmore = (LoadMoreRecycleViewContainer) findViewById(R.id.loadmore);
        loadmore.setFooterVisibility(View.GONE);
        loadmore.setAutoLoadMore(true);
        // The footer is hidden and auto load-more is on, so reaching the end calls onLoadMore
        // directly.
        loadmore.setLoadMoreHandler(MyShareActivity.this);
        // 空白View
        emptyLayout = new StatusLayoutHelper(MyShareActivity.this, refresh);
        // The loading state stays until the first reply, when the callback switches to the content
        // or empty state.
        emptyLayout.showLoading();
        emptyLayout.setEmptyText("您还没有分享记录～");
        emptyLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts over from the first page, so its reply replaces the list.
                page = 1;
                API_User.ins().shareList(TAG, page, callback);
            }
        });
        refresh.setColorSchemeResources(R.color.main_color);
        refresh.setProgressBackgroundColorSchemeResource(R.color.white);
        refresh.setOnRefreshListener(MyShareActivity.this);
        adapter = new ShareAdapter(this, listShare);
        recylerview.setAdapter(adapter);
        page = 1;
        API_User.ins().shareList(TAG, page, callback);
    }

    @Override
    public void initData() {

    }

    JsonResponseCallback callback = new JsonResponseCallback() {
        // Holds the last successful reply across calls, so after a failure the end-of-list check
        // uses the previous page's numbers. It is null until the first success, and then load-more
        // stays enabled.
        private ShareListBean shareListBean;

        @Override
        public boolean onJsonResponse(JSONObject response, int errno, String errmsg, int callId, boolean fromCache) {
            if (errno == 200) {
                // Writes the whole response body to the log at error level on each success.
                LogUtils.e(response.toString());
                shareListBean = JsonUtil.fromJson(response.toString(), ShareListBean.class);
                // Only a page 1 reply clears the list, whether from the first load, a refresh or a
                // retry.
                if (page == 1) {
                    listShare.clear();
                }
                listShare.addAll(shareListBean.getLists());
            } else if (page > 1) {
                // A failed load-more is undone, so the next one asks for the same page again.
                page--;
            }
            // The empty state depends on the whole list, so a failed later page keeps the rows
            // already shown.
            if (listShare.size()==0){
                emptyLayout.showEmpty();
            }else{
                emptyLayout.showContent();
            }
            // The second argument is false once now_page equals total_page (for example 3 of 3)
            // and true otherwise.
            if (shareListBean != null && shareListBean.getNow_page() == shareListBean.getTotal_page()) {
                loadmore.loadMoreFinish(false, false);
            } else {
                loadmore.loadMoreFinish(false, true);
            }
            // The adapter is notified after the status and load-more updates, on failure as well
            // as success.
            if (adapter!=null) {
                adapter.notifyDataSetChanged();
            }
            // Runs on every reply, so the refresh spinner always stops.
            refresh.setRefreshing(false);
            return false;
        }
    };

    @Override
    public void onRefresh() {

        // When offline, the spinner is stopped and no request is sent, so the list and page stay
        // as they are.
        if (!NetworkUtil.isNetworkAvailable(MyShareActivity.this)) {
            refresh.setRefreshing(false);
            return;
        }
        page = 1;
        API_User.ins().shareList(TAG, page, callback);
    }

    int page = 1;

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        if (!NetworkUtil.isNetworkAvailable(MyShareActivity.this)) {
            return;
        }
        // The page is advanced before the request, and the callback steps it back if that request
        // fails.
        page = page + 1;
        API_User.ins().shareList(TAG, page, callback);
    }
}
