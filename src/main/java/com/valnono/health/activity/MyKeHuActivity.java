/*
 * Lists the user's customers with server-side keyword search, paging, pull-to-refresh,
 * alphabetical sticky headers and a side letter index. Each page is converted to CNPinyin entries,
 * appended to contactList and sorted again, so the list stays ordered across pages and the index
 * and headers follow that order. The current keyword is kept in keyWords and sent again by refresh
 * and load-more. Search and retry both reset to page 1, and retry also clears the keyword. One
 * shared callback handles every response, and page decides whether the list is replaced or
 * extended.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.valnono.health.R;
import com.valnono.health.adapter.CustomerAdapter;
import com.valnono.health.bean.KeHuBean;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.pinyin.cn.CNPinyin;
import com.valnono.health.pinyin.cn.PinyinConverter;
import com.valnono.health.pinyin.stickyheader.StickyHeaderDecoration;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.KeyboardUtil;
import com.valnono.health.utils.NetworkUtil;
import com.valnono.health.views.CharIndexView;
import com.valnono.health.views.StatusLayoutHelper;
import com.valnono.health.views.loadmore.LoadMoreContainer;
import com.valnono.health.views.loadmore.LoadMoreHandler;
import com.valnono.health.views.loadmore.LoadMoreRecycleViewContainer;
import com.valnono.health.views.wrap.WrapRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/** @Description: 我的客户 */
public class MyKeHuActivity extends BaseAcivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreHandler {

    public static void startActivity(Context context){
        context.startActivity(new Intent(context,MyKeHuActivity.class));
    }
    @Override
    public int getLayoutRes() {
        return R.layout.activity_mykehu;
    }

    private WrapRecyclerView recylerview;
    private CustomerAdapter adapter;
    private EditText searchEdit;
    private StatusLayoutHelper emptyLayout;
    private LoadMoreRecycleViewContainer loadmore;
    /**
     * Sorted in place after every successful response; the adapter, the sticky header decoration
     * and the letter index all read this same list instance.
     */
    private ArrayList<CNPinyin<KeHuBean.ListsEntity>> contactList = new ArrayList<>();
    private SwipeRefreshLayout refresh;
    private String TAG="MyKeHuActivity";
    /**
     * Empty means no filter; doSearch sets it, and refresh and load-more send it unchanged.
     */
    private String keyWords="";

    private TextView tv_index;
    private CharIndexView civ_pinyin;

    @Override
    public void initView() {
        initTitle("我的客户", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                MyKeHuActivity.this.finish();
            }
        });

        tv_index = (TextView) findViewById(R.id.tv_index);
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        civ_pinyin = (CharIndexView) findViewById(R.id.civ_pinyin);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        recylerview = (WrapRecyclerView) findViewById(R.id.recylerview);
        // Final so the index listener below can scroll with it.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recylerview.setLayoutManager(layoutManager);

        loadmore= (LoadMoreRecycleViewContainer) findViewById(R.id.loadmore);
        loadmore.setFooterVisibility(View.GONE);
        loadmore.setAutoLoadMore(true);
        loadmore.setLoadMoreHandler(this);

        emptyLayout = new StatusLayoutHelper(this, refresh);
        emptyLayout.setEmptyImageRes(R.drawable.ic_def_empty_kehu);
        // The loading state shows until the first response switches to empty or content.
        emptyLayout.showLoading();
        emptyLayout.setEmptyText("您还没有客户～");
        emptyLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry drops any active search, clearing both the stored keyword and the input
                // box, and reloads the first page.
                page = 1;
                keyWords="";
                searchEdit.setText("");
                API_User.ins().clientList(TAG, keyWords,page, callback);
            }
        });
        refresh.setColorSchemeResources(R.color.main_color);
        refresh.setProgressBackgroundColorSchemeResource(R.color.white);
        refresh.setOnRefreshListener(this);

        //设置索引
        civ_pinyin.setOnCharIndexChangedListener(new CharIndexView.OnCharIndexChangedListener() {
            @Override
            public void onCharIndexChanged(char c) {
                // Linear scan for the first entry whose first character matches, which is then
                // scrolled to the top; if no entry starts with that letter, the list does not
                // move.
                for (int i = 0; i < contactList.size(); i++) {
                    if(contactList.get(i).getFirstChar() == c){
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }

            @Override
            public void onCharIndexSelected(String c) {
                // A null letter means the finger has left the index, so the large letter overlay
                // is hidden.
                if (c == null) {
                    tv_index.setVisibility(View.INVISIBLE);
                } else {
                    tv_index.setVisibility(View.VISIBLE);
                    tv_index.setText(c);
                }
            }
        });
        adapter = new CustomerAdapter(MyKeHuActivity.this, contactList);
        recylerview.setAdapter(adapter);
        // The decoration is built on the same adapter, so its headers follow contactList's sorted
        // order.
        recylerview.addItemDecoration(new StickyHeaderDecoration(adapter));
        page = 1;
        API_User.ins().clientList(TAG, keyWords,page, callback);

    }

    @Override
    public void initData() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Every editor action is consumed by returning true, but only the search action
                // starts a search; a blank box searches with "", like the first load.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchEdit.getText().toString().trim();
                    doSearch(keyword);
                }
                return true;
            }
        });

    }

    private void  doSearch(String keyword) {
        // The keyword is stored before the request so later refresh and load-more keep the same
        // filter.
        KeyboardUtil.hideKeyboard(MyKeHuActivity.this,searchEdit);
        keyWords=keyword;
        page = 1;
        API_User.ins().clientList(TAG, keyword, page, callback);

    }

    @Override
    public void onRefresh() {
        // When offline, the spinner is stopped and no request is sent.
        if (!NetworkUtil.isNetworkConnected(this)) {
            refresh.setRefreshing(false);
            return;
        }
        page = 1;
        API_User.ins().clientList(TAG, keyWords,page, callback);

    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        if (!NetworkUtil.isNetworkConnected(this)) {
            return;
        }
        // Raised before the request so the callback sees which page arrived; the failure branch
        // there lowers it again.
        page++;
        API_User.ins().clientList(TAG, keyWords,page, callback);
    }

    int page = 1;
    JsonResponseCallback callback = new JsonResponseCallback() {

        private KeHuBean keHuBean;
        @Override
        public boolean onJsonResponse(JSONObject object, int errCode, String errmsg, int callId, boolean fromCache) {
            if (errCode == 200) {
                keHuBean = JsonUtil.fromJson(object.toString(), KeHuBean.class);
                // Page 1, from the first load, refresh, retry or search, replaces the list; later
                // pages are added to it.
                if (page == 1) {
                    contactList.clear();
                }
                // Each page is converted and added, then the whole list is sorted again.
                List<CNPinyin<KeHuBean.ListsEntity>> list = PinyinConverter.toPinyinList(keHuBean.getLists());
                contactList.addAll(list);
                // Sorting the combined list means a customer from page 2 can land between page-1
                // entries, e.g. under the same letter group.
                Collections.sort(contactList);
            } else if (page > 1) {
                // A failed load-more is undone, so the next one asks for the same page again.
                page--;
            }

            // The letter index is hidden while the list is empty, since no letter would have a
            // target.
            if (contactList.size()==0) {
                emptyLayout.showEmpty();
                civ_pinyin.setVisibility(View.GONE);
            } else {
                emptyLayout.showContent();
                civ_pinyin.setVisibility(View.VISIBLE);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Matching page numbers, for example 2 of 2, send false so load-more stops; any other
            // pair sends true.
            if (keHuBean != null && keHuBean.getNow_page() == keHuBean.getTotal_page()) {
                loadmore.loadMoreFinish(false, false);
            } else {
                loadmore.loadMoreFinish(false, true);
            }

            // The spinner is stopped on every response, successful or not.
            refresh.setRefreshing(false);
            return false;
        }
    };
}
