/*
 * Shows a paged list of doctor videos with pull-to-refresh and automatic load-more. When index is
 * 0, a header with a banner pager and a horizontal class list sits above the list. The arguments
 * from newInstance choose which requests are made: index 0 uses the banner, class and video calls,
 * and any other index uses videoList filtered by category. All responses arrive in three
 * callbacks. These fill the shared lists in place and notify the adapters. The page field is
 * shared by refresh, retry, load-more and the video callback, which rolls it back when a later
 * page fails.
 */
package com.valnono.health.doctor;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.activity.DoctorDetailActivity;
import com.valnono.health.adapter.BannerPagerAdapter;
import com.valnono.health.adapter.BaseItemAdapter;
import com.valnono.health.adapter.ClassListAdapter;
import com.valnono.health.adapter.DoctorVideoAdapter;
import com.valnono.health.bean.DoctorVideoListBean;
import com.valnono.health.bean.TJBannerBean;
import com.valnono.health.bean.TJclassBean;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_Doctor;
import com.valnono.health.utils.DensityUtils;
import com.valnono.health.utils.DotManager;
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
 * 找医生
 */
public class DoctorFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreHandler {
    /**
     * Passed as the first argument of every API_Doctor request made here.
     */
    private String tag = "DoctorFragment";
    /**
     * Kept after the first inflation, so that onCreateView returns the same view later and
     * initView runs only once per fragment instance.
     */
    View rootView;
    private DoctorVideoAdapter videoAdapter;//视频列表
    /**
     * These three lists are the same objects handed to the adapters. The callbacks clear and
     * refill them in place. Assigning a new list here would leave an adapter showing the old one.
     */
    private ArrayList<DoctorVideoListBean.ListsBean> videoList = new ArrayList<>();
    private ArrayList<TJBannerBean.ListsEntity> bannerList = new ArrayList<>();
    private ArrayList<TJclassBean.ListsEntity> classList = new ArrayList<>();
    private WrapRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecycleViewContainer loadMoreContainer;
    private BannerPagerAdapter bannerAdapter;
    private ClassListAdapter classAdapter;
    private View headerView;
    private DotManager dotManager;
    private WrapRecyclerView classRecycler;
    //广告列表滚动
    private ViewPager bannerPager;
    private LinearLayout bannerLayout;
    private StatusLayoutHelper emptyLayout;
    private String category;
    /**
     * Read from the arguments in initView. 0 selects the header layout and the video call; any
     * other value selects videoList with category.
     */
    private int index;
    /**
     * 获取视频列表的回调
     */
    JsonResponseCallback videoCallback = new JsonResponseCallback() {
        // Outlives a single response. After a failed call, the paging check below still uses the
        // last bean that parsed successfully, and it stays null until one does.
        private DoctorVideoListBean videoListBean;

        @Override
        public boolean onJsonResponse(JSONObject response, int code, String message, int callId, boolean fromCache) {
            if (code == 200) {
                videoListBean = JsonUtil.fromJson(response.toString(), DoctorVideoListBean.class);
                if (videoListBean.getLists() != null) {
                    // Page 1 comes from the first load, a refresh or a retry. The list is cleared
                    // first so the new results replace the old ones rather than being appended.
                    if (page == 1) {
                        videoList.clear();
                    }
                    videoList.addAll(videoListBean.getLists());
                    videoAdapter.notifyDataSetChanged();
                }
            } else if (page > 1) {
                // A failed load-more is undone, so the next one asks for the same page again.
                page--;
            }
            // Runs after every response, failed ones included. This takes the status layout out of
            // the loading state it was put in by initView.
            if (videoList.size() == 0) {
                emptyLayout.showEmpty();
            } else {
                emptyLayout.showContent();
            }
            // The second argument is false only when the last parsed bean reports now_page equal
            // to total_page. For example, now_page 3 of total_page 3 gives false, 2 of 3 gives
            // true, and no bean yet also gives true.
            if (videoListBean != null && videoListBean.getNow_page() == videoListBean.getTotal_page()) {
                loadMoreContainer.loadMoreFinish(false, false);
            } else {
                loadMoreContainer.loadMoreFinish(false, true);
            }
            // Stops the pull-to-refresh spinner whatever the result, since the same callback
            // serves refresh, retry and load-more.
            refreshLayout.setRefreshing(false);
            return false;
        }
    };

    /**
     * Starts at 1. initView, onRefresh and retry reset it to 1, onLoadMore raises it before
     * requesting, and videoCallback lowers it again when a later page fails.
     */
    private int page = 1;
    JsonResponseCallback bannerCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject response, int code, String message, int callId, boolean fromCache) {
            if (code == 200) {
                bannerList.clear();
                bannerList.addAll(JsonUtil.fromJson(response.toString(), TJBannerBean.class).getLists());
                if (bannerAdapter != null) {
                    bannerAdapter.notifyDataSetChanged();
                }
                // After new data arrives, the pager goes back to the first banner and the dots are
                // rebuilt, so their count equals bannerList.size() and the first dot is marked.
                bannerPager.setCurrentItem(0);
                dotManager.setDotCount(getActivity(), bannerList.size());
                dotManager.setDotPosition(0);
            }
            return false;
        }
    };

    JsonResponseCallback classCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject response, int code, String message, int callId, boolean fromCache) {
            if (code == 200) {
                // The class strip is replaced outright on each success. Paging does not apply to
                // it.
                classList.clear();
                classList.addAll(JsonUtil.fromJson(response.toString(), TJclassBean.class).getLists());
                if (classAdapter != null) {
                    classAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    };

    public static DoctorFragment newInstance(int index, String category) {
        DoctorFragment fragment = new DoctorFragment();

        Bundle args = new Bundle();  //得到包裹
        // The category is stored under the key "position". initView reads it back with the same
        // key, so the two must stay in step.
        args.putString("position", category);
        args.putInt("index", index);
        fragment.setArguments(args); //放入包裹

        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with no parent, so it is not attached here. The fragment system adds the
            // returned view to its container.
            rootView = inflater.inflate(R.layout.fragment_doctor, null);
            initView();
        }
        return rootView;
    }

    /**
     * 初始化控件，做一些初始化工作，即各种行为准备
     */
    private void initView() {
        // Needs the arguments set by newInstance. Without them getArguments() returns null and
        // this line fails.
        index = getArguments().getInt("index", 0);
        category = getArguments().getString("position");
        refreshLayout = rootView.findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(R.color.main_color);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        refreshLayout.setOnRefreshListener(this);
        loadMoreContainer = rootView.findViewById(R.id.loadmore);
        loadMoreContainer.setFooterVisibility(View.GONE);
        loadMoreContainer.setAutoLoadMore(true);
        loadMoreContainer.setLoadMoreHandler(this);

        recyclerView = rootView.findViewById(R.id.recylerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The status layout is built over refreshLayout and starts in its loading state until the
        // first video response arrives.
        emptyLayout = new StatusLayoutHelper(getActivity(), refreshLayout);
        emptyLayout.setEmptyText("暂无数据");
        emptyLayout.setEmptyImageRes(R.drawable.ic_def_empty_history);
        emptyLayout.showLoading();
        emptyLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats the same requests as onRefresh, starting again from page 1, but
                // without the network check.
                page = 1;
                if (index != 0) {
                    API_Doctor.ins().videoList(tag, page, category, "", videoCallback);
                } else {
                    API_Doctor.ins().doctor(tag, 1, bannerCallback);
                    API_Doctor.ins().doctor(tag, 2, classCallback);
                    API_Doctor.ins().video(tag, page, 1, videoCallback);
                }
            }
        });

        if (index == 0) {
            headerView = View.inflate(getActivity(), R.layout.cell_doctor_header, null);
            initHeader(headerView);
            // The header is added before setAdapter, so it sits above the first video item.
            recyclerView.addHeaderView(headerView);
        }

        videoAdapter = new DoctorVideoAdapter(getActivity(), videoList);
        recyclerView.setAdapter(videoAdapter);

        page = 1;
        // With index 0, initHeader has already asked for the banner and class data, so only the
        // first video page is fetched here.
        if (index != 0) {
            API_Doctor.ins().videoList(tag, page, category, "", videoCallback);
        } else {
            API_Doctor.ins().video(tag, page, 1, videoCallback);
        }
    }


    /*
     * 判断控件是否没有完整显示在屏幕上
     */
    protected boolean isNotFullyVisible(View view) {
        // Returns true when the view is not on screen at all, or when its visible rectangle is
        // smaller than its measured size. For example, a measured height of 200 px with only 120
        // px showing gives true. In the else branch visible is true, so it returns false.
        Rect bounds = new Rect();
        boolean visible = view.getGlobalVisibleRect(bounds);
        if (!visible || bounds.width() < view.getMeasuredWidth() || bounds.height() < view.getMeasuredHeight()) {
            return true;
        } else {
            return !visible;
        }
    }


    private void initHeader(View headerView) {
        classRecycler = headerView.findViewById(R.id.doctor_recyler);
        LinearLayoutManager headerManager = new LinearLayoutManager(getActivity());
        headerManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        classRecycler.setLayoutManager(headerManager);
        classAdapter = new ClassListAdapter(getActivity(), classList);
        classRecycler.setAdapter(classAdapter);

        classAdapter.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, long id) {
                // Opens the detail screen using the id of the clicked class item, read from the
                // same list the adapter shows.
                DoctorDetailActivity.startActivity(getActivity(), classList.get(position).getId());
            }
        });

        dotManager = headerView.findViewById(R.id.dotcontenet);
        bannerLayout = headerView.findViewById(R.id.ll);
        bannerPager = headerView.findViewById(R.id.doctor_viewpager);

        //适配屏幕
        bannerPager.getLayoutParams().width = AppInitializer.getScreenWidth() - DensityUtils.dp2px(getActivity(), 32.0F);
        // The banner keeps a 343:145 shape within the screen width less 32 dp. On a 1080 px screen
        // at density 3, 32 dp is 96 px, so the width is 984 and the height is 984 * 145 / 343 =
        // 415. The multiplication must come first, because 145 / 343 alone is 0 in integer math.
        bannerPager.getLayoutParams().height = (AppInitializer.getScreenWidth() - DensityUtils.dp2px(getActivity(), 32.0F)) * 145 / 343;
        bannerLayout.getLayoutParams().width = AppInitializer.getScreenWidth();
        bannerAdapter = new BannerPagerAdapter(getActivity(), bannerList);
        bannerPager.setAdapter(bannerAdapter);
        //监听变化
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot in step with the banner page the user swipes to.
                dotManager.setDotPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
        API_Doctor.ins().doctor(tag, 1, bannerCallback);
        API_Doctor.ins().doctor(tag, 2, classCallback);
    }

    @Override
    public void onRefresh() {
        // With no network, no request is sent and the spinner is stopped at once, because no
        // callback will do it.
        if (NetworkUtil.isNetworkConnected(getActivity())) {
            page = 1;
            if (index != 0) {
                API_Doctor.ins().videoList(tag, page, category, "", videoCallback);
            } else {
                API_Doctor.ins().doctor(tag, 1, bannerCallback);
                API_Doctor.ins().doctor(tag, 2, classCallback);
                API_Doctor.ins().video(tag, page, 1, videoCallback);
            }
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // With no network, it returns before page is raised, so the next attempt asks for the same
        // page.
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            return;
        }
        // Raised before the request so that videoCallback appends the next page. If that request
        // fails, the callback lowers it again.
        page++;
        if (index != 0) {
            API_Doctor.ins().videoList(tag, page, category, "", videoCallback);
        } else {
            API_Doctor.ins().video(tag, page, 1, videoCallback);
        }
    }
}
