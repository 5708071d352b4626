/*
 * Lists videos for either one doctor or one department, chosen by whether a non-empty
 * deparmentName extra is present. In doctor mode a header card is added above the list and filled
 * from a separate rowDataDoctor request. The video list is paged: initView, the empty-layout retry
 * and onRefresh reset page to 1, and onLoadMore increments it. All of them share one callback,
 * which replaces or appends to dataList and then updates the empty/content state, the load-more
 * footer and the refresh spinner.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.adapter.DoctorVideoAdapter;
import com.valnono.health.bean.DoctorDetailBean;
import com.valnono.health.bean.DoctorVideoListBean;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_Doctor;
import com.valnono.health.utils.ImageLoader;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.NetworkUtil;
import com.valnono.health.utils.roundimg.RoundedImageView;
import com.valnono.health.views.RoundedBadgeSpan;
import com.valnono.health.views.SpannableFoldTextView;
import com.valnono.health.views.StatusLayoutHelper;
import com.valnono.health.views.loadmore.LoadMoreContainer;
import com.valnono.health.views.loadmore.LoadMoreHandler;
import com.valnono.health.views.loadmore.LoadMoreRecycleViewContainer;
import com.valnono.health.views.wrap.WrapRecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

public class DoctorDetailActivity extends BaseAcivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreHandler {

    /**
     * Opens doctor mode, because no deparmentName extra is set.
     */
    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, DoctorDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * Opens department mode; an empty name still falls back to doctor mode because of the
     * TextUtils.isEmpty check.
     */
    public static void startActivity(Context context, String id, String deparmentName) {
        Intent intent = new Intent(context, DoctorDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("deparmentName", deparmentName);
        context.startActivity(intent);
    }

    private String TAG = "DoctorDetailActivity";

    private RelativeLayout ll;
    private RelativeLayout mingpianbg;
    private SpannableFoldTextView expandableTextView;
    private TextView name;
    private RoundedImageView icon;
    private TextView doctordes;
    private TextView des;
    private SwipeRefreshLayout refresh;
    private WrapRecyclerView recyclerView;
    /**
     * Set in initView; it decides the title, whether the header is added, the adapter flag and
     * which videoList argument receives id.
     */
    boolean isDeparment = false;
    private DoctorVideoAdapter doctorAdapter;
    private LoadMoreRecycleViewContainer loadmore;
    private StatusLayoutHelper emptyLayout;
    private String id;

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // A missing or empty extra gives false, which means doctor mode.
        isDeparment = !TextUtils.isEmpty(getIntent().getStringExtra("deparmentName"));
        initTitle(!isDeparment ? "名医详情" : getIntent().getStringExtra("deparmentName"), true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.main_color);
        refresh.setProgressBackgroundColorSchemeResource(R.color.white);
        refresh.setOnRefreshListener(this);

        loadmore = (LoadMoreRecycleViewContainer) findViewById(R.id.loadmore);
        // The footer is hidden and loading is automatic, so onLoadMore fires when the list nears
        // its end.
        loadmore.setFooterVisibility(View.GONE);
        loadmore.setAutoLoadMore(true);
        loadmore.setLoadMoreHandler(this);

        // The status helper wraps the refresh layout and shows loading until the first callback
        // switches it to content or empty.
        emptyLayout = new StatusLayoutHelper(this, refresh);
        emptyLayout.setEmptyText("暂无数据");
        emptyLayout.setEmptyImageRes(R.drawable.ic_def_empty_history);
        emptyLayout.showLoading();
        emptyLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts again at page 1, so the callback replaces dataList instead of
                // appending to it.
                page = 1;
                if (!isDeparment) {
                    API_Doctor.ins().videoList(TAG, page, "", id, callback);
                } else {
                    API_Doctor.ins().videoList(TAG, page, id, "", callback);
                }

            }
        });
        recyclerView = (WrapRecyclerView) findViewById(R.id.recylerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // id must be read before initHeaderView, because the header's rowDataDoctor request uses
        // it.
        id = this.getIntent().getStringExtra("id");
        if (!isDeparment) {
            View headerView = View.inflate(this, R.layout.cell_doctor_detail, null);
            initHeaderView(headerView);
            recyclerView.addHeaderView(headerView);
        }


        // The adapter holds the same dataList instance, which the callback changes in place before
        // calling notifyDataSetChanged.
        doctorAdapter = new DoctorVideoAdapter(this, dataList, !isDeparment);
        recyclerView.setAdapter(doctorAdapter);


        page = 1;
        // In doctor mode id goes in the fourth videoList argument with an empty third; department
        // mode swaps them.
        if (!isDeparment) {

            API_Doctor.ins().videoList(TAG, page, "", id, callback);
        } else {
            API_Doctor.ins().videoList(TAG, page, id, "", callback);
        }
    }

    private void initHeaderView(View headerView) {
        mingpianbg = (RelativeLayout) headerView.findViewById(R.id.mingpianbg);
        ll = (RelativeLayout) headerView.findViewById(R.id.ll);
        // Both header containers are forced to the full screen width.
        ll.getLayoutParams().width = AppInitializer.getScreenWidth();
        mingpianbg.getLayoutParams().width = AppInitializer.getScreenWidth();
        icon = (RoundedImageView) headerView.findViewById(R.id.icon);
        doctordes = (TextView) headerView.findViewById(R.id.doctordes);
        des = (TextView) headerView.findViewById(R.id.des);
        name = (TextView) headerView.findViewById(R.id.name);
        expandableTextView = (SpannableFoldTextView) headerView.findViewById(R.id.expandabletextview);

        API_Doctor.ins().rowDataDoctor(TAG, id, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject jsonObject, int errCode, String errMsg, int callId, boolean fromCache) {
                if (errCode == 200) {
                    DoctorDetailBean bean = JsonUtil.fromJson(jsonObject.toString(), DoctorDetailBean.class);

                    // The four-character label comes before the content, so the 0–4 span below
                    // covers exactly the label; a null content would append "null".
                    String content = "医生介绍" + bean.getRow().getContent();
                    SpannableStringBuilder builder = new SpannableStringBuilder(content);

                    // Highlight the four-character label prefix as a badge
                    builder.setSpan(new RoundedBadgeSpan(Color.parseColor("#FFD8F3F5"), Color.parseColor("#FF29BA95")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    expandableTextView.setText(builder);
                    name.setText(bean.getRow().getE_name());

                    ImageLoader.getInstance().loadImage(DoctorDetailActivity.this, bean.getRow().getE_img(), R.drawable.normal_icon, icon);
                    des.setText(bean.getRow().getE_title());

                    // Hospital and department name are joined by a single space.
                    doctordes.setText(bean.getRow().getHospital() + " " + bean.getRow().getD_small_row().getD_name());
                    doctordes.setSelected(true);
                }
                return false;
            }
        });

    }

    private ArrayList<DoctorVideoListBean.ListsBean> dataList = new ArrayList<>();
    /**
     * Current page of the video list; the callback reads it to choose between replacing and
     * appending.
     */
    int page = 1;

    JsonResponseCallback callback = new JsonResponseCallback() {
        // Kept across calls. After a failed response it still holds the last successful page (or
        // null before any success), and the last-page check below uses that.
        private DoctorVideoListBean listBean;

        @Override
        public boolean onJsonResponse(JSONObject jsonObject, int errCode, String errMsg, int callId, boolean fromCache) {
            if (errCode == 200) {
                listBean = JsonUtil.fromJson(jsonObject.toString(), DoctorVideoListBean.class);

                // Page 1 replaces the list; any later page appends to it.
                if (page == 1) dataList.clear();
                dataList.addAll(listBean.getLists());
                doctorAdapter.notifyDataSetChanged();
            } else if (page > 1) {
                // A failed load-more is undone, so the next one asks for the same page again.
                page--;
            }
            // The empty state is decided after every response, failures included, from what the
            // list holds.
            if (dataList.size() != 0) {
                emptyLayout.showContent();
            } else {
                emptyLayout.showEmpty();
            }
            // For example, now_page 3 with total_page 3 passes false as the second flag and ends
            // load-more, while now_page 1 with total_page 3 passes true. A null listBean also
            // passes true.
            if (listBean != null && listBean.getNow_page() == listBean.getTotal_page()) {
                loadmore.loadMoreFinish(false, false);
            } else {
                loadmore.loadMoreFinish(false, true);
            }
            // The spinner is stopped whatever the outcome.
            refresh.setRefreshing(false);
            return false;
        }
    };

    @Override
    public void onRefresh() {
        // Offline, refresh only stops the spinner and keeps the current list.
        if (NetworkUtil.isNetworkAvailable(this)) {
            page = 1;
            if (!isDeparment) {
                API_Doctor.ins().videoList(TAG, page, "", id, callback);
            } else {
                API_Doctor.ins().videoList(TAG, page, id, "", callback);
            }
        } else {
            refresh.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Offline, load-more returns without changing page and without calling loadMoreFinish.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }
        // Page is incremented before the request; the callback undoes this if the request fails.
        page++;
        if (!isDeparment) {
            API_Doctor.ins().videoList(TAG, page, "", id, callback);
        } else {
            API_Doctor.ins().videoList(TAG, page, id, "", callback);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_doctordetail;
    }
}
