/*
 * Shows a tabbed pager of doctor lists, one tab per department. initView wires the header buttons,
 * binds a CommonNavigator-backed MagicIndicator to the ViewPager and requests the department list.
 * The response callback puts a fixed first tab ahead of the server entries in mDataList and builds
 * one DoctorFragment per entry into the shared TabFragmentAdapter. It then refreshes
 * navigatorAdapter, which reads tab titles from that same list, so list index, tab index and pager
 * position stay aligned. The more button fetches the room list on each click and shows a
 * DoctorPopup below it, and the history button opens HistoryActivity.
 */
package com.valnono.health.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.adapter.TabFragmentAdapter;
import com.valnono.health.bean.DoctorBean;
import com.valnono.health.bean.RoomAllBean;
import com.valnono.health.doctor.DoctorFragment;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_Doctor;
import com.valnono.health.popup.DoctorPopup;
import com.valnono.health.utils.LogUtils;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.views.magic.MagicIndicator;
import com.valnono.health.views.magic.ViewPagerHelper;
import com.valnono.health.views.magic.buildins.commonnavigator.CommonNavigator;
import com.valnono.health.views.magic.buildins.commonnavigator.abs.NavigatorAdapter;
import com.valnono.health.views.magic.buildins.commonnavigator.abs.PagerIndicator;
import com.valnono.health.views.magic.buildins.commonnavigator.abs.PagerTitleView;
import com.valnono.health.views.magic.buildins.commonnavigator.indicators.FillPagerIndicator;
import com.valnono.health.views.magic.buildins.commonnavigator.titles.SimplePagerTitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DoctorActivity extends BaseAcivity implements View.OnClickListener {

    /**
     * Static entry point, so callers need no knowledge of the intent; no extras are passed.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, DoctorActivity.class);
        context.startActivity(intent);
    }

    private RelativeLayout more;
    private TextView history;
    private MagicIndicator magicIndicator;
    private ViewPager mViewPager;
    private TabFragmentAdapter fragmentPagerAdapter;

    private List<Fragment> fragments = new ArrayList<Fragment>();
    private String TAG = "DoctorActivity";
    private DoctorPopup doctorPop;

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // The view with id height is given the status bar height reported by AppInitializer.
        findViewById(R.id.height).getLayoutParams().height = AppInitializer.getStatusBarHeight();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.startActivity(DoctorActivity.this);
            }
        });
        more = (RelativeLayout) findViewById(R.id.more);
        more.setOnClickListener(this);
        history = (TextView) findViewById(R.id.history);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter starts empty; pages are only added once the department response arrives.
        fragmentPagerAdapter = new TabFragmentAdapter(getSupportFragmentManager());
        history.setOnClickListener(this);
        magicIndicator.setBackgroundColor(Color.TRANSPARENT);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // navigatorAdapter is a field initializer, so it already exists when initView runs; it
        // reports zero tabs until mDataList is filled.
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // Binding makes the indicator follow pager scrolls and selection changes.
        ViewPagerHelper.bind(magicIndicator, mViewPager);

        // The department list is handled asynchronously by responseCallback; until then the pager
        // and indicator are empty.
        API_Doctor.ins().department(TAG, responseCallback);
    }

    /**
     * Shared by responseCallback, which fills it, and navigatorAdapter, which reads titles and the
     * count from it.
     */
    private ArrayList<DoctorBean.ListsEntity> mDataList = new ArrayList<>();
    JsonResponseCallback responseCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject jsonObject, int errCode, String errMsg, int callId, boolean fromCache) {
            // Only code 200 builds tabs; any other code leaves the screen as it was.
            if (errCode == 200) {
                LogUtils.e(jsonObject.toString());
                DoctorBean bean = JsonUtil.fromJson(jsonObject.toString(), DoctorBean.class);
                // An empty server list builds nothing, so not even the fixed first tab appears.
                if (bean.getLists().size() != 0) {

                    mDataList.clear();
                    // The first tab is the "recommended" entry
                    DoctorBean.ListsEntity listsEntity = new DoctorBean.ListsEntity();
                    // This id reaches its fragment as the string "-1", which sets it apart from
                    // the server-supplied ids.
                    listsEntity.setId("-1");
                    listsEntity.setD_name("推荐");
                    mDataList.add(listsEntity);
                    mDataList.addAll(bean.getLists());

                    for (int i = 0; i < mDataList.size(); i++) {
                        // Each position i gets its index and its id as a string. For example, with
                        // two server departments there are three fragments: index 0 with id "-1",
                        // then indexes 1 and 2 with the server ids. A null id becomes "null"
                        // through the string concatenation.
                        DoctorFragment doctorFragment = DoctorFragment.newInstance(i, mDataList.get(i).getId() + "");
                        fragments.add(doctorFragment);
                        fragmentPagerAdapter.addFragmentWithTitle(doctorFragment, mDataList.get(i).getD_name());
                        mViewPager.setAdapter(fragmentPagerAdapter);

                    }
                    // Makes the navigator rebuild its title views from the now-filled mDataList.
                    navigatorAdapter.notifyDataSetChanged();

                }

            }
            return false;
        }
    };


    NavigatorAdapter navigatorAdapter = new NavigatorAdapter() {

        @Override
        public int getCount() {
            // The count follows mDataList, so titles exist only for entries the callback added.
            return (mDataList == null ? 0 : mDataList.size());
        }

        @Override
        public PagerTitleView getTitleView(Context context, final int index) {
            SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
            simplePagerTitleView.setText(mDataList.get(index).getD_name());
            simplePagerTitleView.setTextSize(14);
            // Normal and selected colours are the same, so the selected tab is marked only by the
            // fill indicator.
            simplePagerTitleView.setNormalColor(Color.parseColor("#FFFFFF"));
            simplePagerTitleView.setSelectedColor(Color.parseColor("#FFFFFF"));
            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a title moves the pager, and the indicator follows through the
                    // ViewPagerHelper binding.
                    mViewPager.setCurrentItem(index);
                }
            });
            return simplePagerTitleView;
        }

        @Override
        public PagerIndicator getIndicator(Context context) {
            FillPagerIndicator indicator = new FillPagerIndicator(context);
            // Color.parseColor reads an eight-digit value as alpha followed by RGB.
            indicator.setFillColor(Color.parseColor("#3b170270"));
            return indicator;
        }
    };

    @Override
    public void onClick(View v) {
        // The back and search buttons have their own listeners; only history and more arrive here.
        switch (v.getId()) {
            case R.id.history:
                HistoryActivity.startActivity(this);
                break;
            case R.id.more:
                // The room list is requested anew on every click of more.
                API_Doctor.ins().roomAll(TAG, new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject jsonObject, int errCode, String errMsg, int callId, boolean fromCache) {
                        if (errCode == 200) {
                            LogUtils.e(jsonObject.toString());
                            RoomAllBean bean = JsonUtil.fromJson(jsonObject.toString(), RoomAllBean.class);
                            // The popup is built once, with the first successful response's list;
                            // later clicks reuse it and do not pass it newer lists.
                            if (doctorPop == null) {
                                doctorPop = new DoctorPopup(DoctorActivity.this, bean.getLists());
                            }
                            // A popup that is already showing is left as it is rather than shown
                            // twice.
                            if (doctorPop != null && !doctorPop.isShowing()) {
                                doctorPop.showBelow(more);
                            }
                        }
                        return false;
                    }
                });
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_doctor;
    }
}
