/*
 * Runs a search screen with a persisted history of search words and paged results. A search,
 * started from the keyboard action or a history chip, moves the word to the front of the history,
 * saves it through UserManager, rebuilds the chips and requests page 1. The shared callback
 * replaces the results on page 1 and appends on later pages, then switches between content and the
 * empty page and sets the load-more state. keyword and page are shared by search, retry,
 * pull-to-refresh and load-more, so each of them reuses the last search word.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnono.health.R;
import com.valnono.health.UserManager;
import com.valnono.health.adapter.SearchHistoryAdapter;
import com.valnono.health.bean.SearchBean;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_Doctor;
import com.valnono.health.utils.DensityUtils;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.KeyboardUtil;
import com.valnono.health.utils.LogUtils;
import com.valnono.health.utils.NetworkUtil;
import com.valnono.health.utils.ToastUtils;
import com.valnono.health.views.FlowLayout;
import com.valnono.health.views.StatusLayoutHelper;
import com.valnono.health.views.loadmore.LoadMoreContainer;
import com.valnono.health.views.loadmore.LoadMoreHandler;
import com.valnono.health.views.loadmore.LoadMoreRecycleViewContainer;
import com.valnono.health.views.wrap.WrapRecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchActivity extends BaseAcivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LoadMoreHandler {
    private FlowLayout flowlayout;
    /**
     * Shared by every history chip: wrap content with 5dp side margins and 6dp top and bottom
     * margins.
     */
    private LinearLayout.LayoutParams layoutParams;
    private String TAG = "SearchActivity";
    private EditText edit_search;
    private ImageView close;
    /**
     * Search results shown by the adapter; cleared only when a page-1 response arrives.
     */
    private ArrayList<SearchBean.ListsBean> resultList = new ArrayList<>();
    /**
     * In-memory copy of the history, newest first, reloaded from UserManager in setHisWords.
     */
    private ArrayList<String> words = new ArrayList<>();
    private WrapRecyclerView recylerview;
    private StatusLayoutHelper emptyLayout;
    private SwipeRefreshLayout refresh;
    private LinearLayout hisseatch;
    private LoadMoreRecycleViewContainer loadmore;
    private ImageView word_delete;
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_search;
    }

    @Override
    public void initView() {
        initTitle("搜索", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DensityUtils.dp2px(this, 5.0F), DensityUtils.dp2px(this, 6.0F), DensityUtils.dp2px(this, 5.0F), DensityUtils.dp2px(this, 6.0F));
        word_delete = (ImageView) findViewById(R.id.word_delete);
        hisseatch = (LinearLayout) findViewById(R.id.hisseatch);
        flowlayout = (FlowLayout) findViewById(R.id.flowlayout);
        edit_search = (EditText) findViewById(R.id.edit_search);
        close = (ImageView) findViewById(R.id.close);
        recylerview = (WrapRecyclerView) findViewById(R.id.recylerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recylerview.setLayoutManager(manager);
        word_delete.setOnClickListener(this);
        close.setOnClickListener(this);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.main_color);
        refresh.setProgressBackgroundColorSchemeResource(R.color.white);
        refresh.setOnRefreshListener(this);
        loadmore = (LoadMoreRecycleViewContainer) findViewById(R.id.loadmore);
        loadmore.setFooterVisibility(View.GONE);
        loadmore.setAutoLoadMore(true);
        loadmore.setLoadMoreHandler(this);
        //添加空页面
        emptyLayout = new StatusLayoutHelper(this, refresh);
        emptyLayout.setEmptyText("暂无搜索结果");
        emptyLayout.setEmptyImageRes(R.drawable.ic_def_empty_search);
        //显示内容页面
        emptyLayout.showContent();
        emptyLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //数据为空时点击重试
                if (!TextUtils.isEmpty(keyword)) {
                    // Retry restarts from page 1 with the last keyword; before any search there is
                    // nothing to retry.
                    page = 1;
                    API_Doctor.ins().searchList(TAG, keyword, page, callback);
                }
            }
        });
        // History chips are built before the adapter exists. resultList holds the search results the
        // adapter shows, not the history words.
        setHisWords();
        historyAdapter = new SearchHistoryAdapter(this, resultList);
        recylerview.setAdapter(historyAdapter);
        // The load-more state is set here, before any search has run.
        loadmore.loadMoreFinish(true, false);
    }

    @Override
    public void initData() {

        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a search, yet true is returned for every action, so
                // the editor always consumes it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchWord = edit_search.getText().toString().trim();
                    if (TextUtils.isEmpty(searchWord)) {
                        ToastUtils.showShortToast(SearchActivity.this, "搜索词不能为空");
                        return true;
                    }
                    doSearch(searchWord);
                }
                return true;
            }
        });
    }

    private void doSearch(String searchWord) {
        keyword = searchWord;
        // 隐藏键盘
        KeyboardUtil.hideKeyboard(SearchActivity.this, edit_search);
        // 保存搜索关键词
        if (words.contains(keyword)) {
            words.remove(keyword);
        }
        words.add(0, keyword);
        // The whole list is saved each time, and no size limit is applied here.
        UserManager.getInstance().saveSearchHistory(words);
        // 刷新历史搜索关键词列表
        setHisWords();

        // 发送搜索网络请求
        page = 1;
        API_Doctor.ins().searchList(TAG, keyword, page, callback);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 隐藏键盘
        KeyboardUtil.hideKeyboard(SearchActivity.this, edit_search);
    }

    /**
     * Last searched word. It is null until the first search and is used by retry, refresh and
     * load-more.
     */
    private String keyword;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.word_delete:
                // Null is passed to clear the stored history. setHisWords then re-reads it and
                // hides the panel when it is empty.
                UserManager.getInstance().saveSearchHistory(null);
                setHisWords();
                break;
            case R.id.close:
                edit_search.setText("");
                // Clearing the field leaves the results and keyword unchanged.
                KeyboardUtil.showKeyboard(this, edit_search);
                break;
        }
    }

    private SearchHistoryAdapter historyAdapter;

    private void setHisWords() {

        // On empty history the panel is hidden and the words are forgotten, so the next search
        // does not save them again.
        if (UserManager.getInstance().getSearchHistory().size() == 0) {
            hisseatch.setVisibility(View.GONE);
            words.clear();
        } else {

            words.clear();

            words.addAll(UserManager.getInstance().getSearchHistory());

            // Chips are rebuilt from scratch on each call so their order matches words.
            flowlayout.removeAllViews();

            hisseatch.setVisibility(View.VISIBLE);

            for (int i = 0; i < words.size(); i++) {
                final View itemView = View.inflate(this, R.layout.search_item, null);
                final TextView itemText = (TextView) itemView.findViewById(R.id.tv_item);
                itemText.setText(words.get(i));
                flowlayout.addView(itemView, layoutParams);
                // A chip click runs a search with its word; doSearch calls setHisWords again,
                // which recreates these chips.
                itemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edit_search.setText(itemText.getText().toString().trim());
                        hisseatch.setVisibility(View.GONE);
                        doSearch(itemText.getText().toString().trim());
                    }
                });
            }
        }

    }

    /**
     * Current results page, counted from 1. Every new search, retry and refresh resets it to 1,
     * and load-more raises it.
     */
    int page = 1;

    @Override
    public void onRefresh() {
        if (!TextUtils.isEmpty(keyword)) {
            // Without network or without a keyword, the spinner is stopped and page is left
            // unchanged.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                refresh.setRefreshing(false);
                return;
            }
            page = 1;
            API_Doctor.ins().searchList(TAG, keyword, page, callback);
        } else {
            refresh.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // When offline there is no request and no change to page.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }

        // Incremented before the request; the callback undoes it when the request fails.
        page++;

        API_Doctor.ins().searchList(TAG, keyword, page, callback);

    }

    JsonResponseCallback callback = new JsonResponseCallback() {
        // Kept across responses, so after a failed request the last successful page decides the
        // load-more state.
        private SearchBean searchBean;

        @Override
        public boolean onJsonResponse(JSONObject jsonObject, int stateCode, String msg, int callId, boolean fromCache) {
            if (stateCode == 200) {

                LogUtils.e(jsonObject.toString());
                searchBean = JsonUtil.fromJson(jsonObject.toString(), SearchBean.class);
                // Page 1 replaces the list and later pages append, so a refresh shows only the new
                // page-1 rows.
                if (page == 1) {
                    resultList.clear();
                }
                resultList.addAll(searchBean.getLists());
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }

            } else if (page > 1) {
                // A failed load-more is undone, so the next one asks for the same page again.
                page--;
            }
            // The history panel is hidden on every response, so after a search only results or the
            // empty page show.
            if (resultList.size() != 0) {
                emptyLayout.showContent();
                hisseatch.setVisibility(View.GONE);
            }else {
                hisseatch.setVisibility(View.GONE);
                emptyLayout.showEmpty();
            }
            // When now_page equals total_page, as in page 3 of 3, the second argument is false;
            // otherwise it is true, including when no response has been parsed yet.
            if (searchBean!=null&&searchBean.getNow_page() == searchBean.getTotal_page()) {
                loadmore.loadMoreFinish(false, false);
            }else {
                loadmore.loadMoreFinish(false, true);
            }
            // The refresh spinner stops on every response, success or failure.
            refresh.setRefreshing(false);
            return false;
        }
    };
}
