/*
 * Shows the user's messages as a paged list with pull-to-refresh and automatic load-more. It also
 * marks every message as read and then reloads and saves the user profile. initView asks for page
 * 1, and one shared callback handles every msgList reply: page 1 replaces the list and later pages
 * append to it. The page field is shared by refresh, load-more, retry and that callback, so each
 * of them sets or advances it before sending its request. While the screen is shown,
 * MainActivity.isMessageAv is true.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.valnono.health.R;
import com.valnono.health.adapter.MessageAdapter;
import com.valnono.health.bean.MsgBean;
import com.valnono.health.bean.User;
import com.valnono.health.UserManager;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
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
 * @desc: 我的消息
 */

public class MyMessageActivity extends BaseAcivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreHandler {
    /**
     * Passed as the first argument of every API_User call made here.
     */
    private String TAG = "MyMessageActivity";
    private SwipeRefreshLayout refresh;
    private WrapRecyclerView recylerview;
    private LoadMoreRecycleViewContainer loadmore;
    private StatusLayoutHelper emptyLayout;
    private MessageAdapter adapter;
    /**
     * The same list instance is given to MessageAdapter, so the callback changes it in place and
     * then notifies the adapter.
     */
    ArrayList<MsgBean.ListsEntity> list = new ArrayList<>();

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MyMessageActivity.class);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutRes() {
        return R.layout.activity_mymessage;
    }

    @Override
    public void initView() {
        initTitle("我的消息", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        // The flag is set while this screen is being set up and on each resume, and cleared again
        // in onPause, so MainActivity can see whether the message screen is up.
        MainActivity.isMessageAv = true;
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        recylerview = (WrapRecyclerView) findViewById(R.id.recylerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recylerview.setLayoutManager(layoutManager);
        loadmore = (LoadMoreRecycleViewContainer) findViewById(R.id.loadmore);
        // The footer is hidden and auto load-more is on, so reaching the end calls onLoadMore
        // directly.
        loadmore.setFooterVisibility(View.GONE);
        loadmore.setAutoLoadMore(true);
        loadmore.setBackgroundColor(Color.WHITE);
        loadmore.setLoadMoreHandler(MyMessageActivity.this);
        // 空白View
        emptyLayout = new StatusLayoutHelper(MyMessageActivity.this, refresh);
        // The loading state stays until the first reply, when the callback switches to the content
        // or empty state.
        emptyLayout.showLoading();
        emptyLayout.setEmptyImageRes(R.drawable.ic_def_empty_message);
        emptyLayout.setEmptyText("暂无新消息～");
        emptyLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts over from the first page, so its reply replaces the list.
                page = 1;
                API_User.ins().msgList(TAG, page, callback);
            }
        });
        refresh.setColorSchemeResources(R.color.main_color);
        refresh.setProgressBackgroundColorSchemeResource(R.color.white);
        refresh.setOnRefreshListener(MyMessageActivity.this);
        adapter = new MessageAdapter(this, list);
        recylerview.setAdapter(adapter);
        page = 1;
        API_User.ins().msgList(TAG, page, callback);


        //全部已读
        API_User.ins().msgReader(TAG, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject response, int errno, String errmsg, int callId, boolean fromCache) {
                API_User.ins().userinfo(TAG, new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject response, int errno, String errmsg, int callId, boolean fromCache) {
                        if (errno == 200) {
                            User user = JsonUtil.fromJson(response.toString(), User.class);
                            UserManager.getInstance().saveUser(user);
                        }
                        return false;
                    }
                });
                return false;
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.isMessageAv = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.isMessageAv = true;
    }

    JsonResponseCallback callback = new JsonResponseCallback() {
        // Holds the last successful reply across calls, so after a failed request the end-of-list
        // check uses the previous page's numbers. It is null until the first success, and then
        // load-more is left enabled.
        private MsgBean msgBean;

        @Override
        public boolean onJsonResponse(JSONObject response, int errno, String errmsg, int callId, boolean fromCache) {
            if (errno == 200) {
                msgBean = JsonUtil.fromJson(response.toString(), MsgBean.class);
                // Only a page 1 reply clears the list, whether it came from the first load, a
                // refresh or a retry.
                if (page == 1) {
                    list.clear();
                }
                list.addAll(msgBean.getLists());
                adapter.notifyDataSetChanged();
            } else if (page > 1) {
                // A failed load-more is undone, so the next one asks for the same page again.
                page--;
            }
            // The empty state depends on the whole list, not on this reply, so a failed or empty
            // later page keeps the rows already shown.
            if (list.size() != 0) {
                emptyLayout.showContent();
            } else {
                emptyLayout.showEmpty();
            }
            // The second argument is false once now_page equals total_page (for example 3 of 3)
            // and true otherwise (for example 2 of 3).
            if (msgBean != null && msgBean.getNow_page() == msgBean.getTotal_page()) {
                loadmore.loadMoreFinish(false, false);
            } else {
                loadmore.loadMoreFinish(false, true);
            }
            // Runs on success and failure alike, so the refresh spinner always stops.
            refresh.setRefreshing(false);
            return false;
        }
    };

    @Override
    public void onRefresh() {
        // When offline, the spinner is stopped and no request is sent, so the list and page stay
        // as they are.
        if (!NetworkUtil.isNetworkAvailable(MyMessageActivity.this)) {
            refresh.setRefreshing(false);
            return;
        }
        page = 1;
        API_User.ins().msgList(TAG, page, callback);
    }

    int page = 1;

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        if (!NetworkUtil.isNetworkAvailable(MyMessageActivity.this)) {
            return;
        }
        // The page is advanced before the request, and the callback steps it back if that request
        // fails.
        page = page + 1;
        API_User.ins().msgList(TAG, page, callback);
    }
}
