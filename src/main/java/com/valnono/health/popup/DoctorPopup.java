/*
 * Shows a two-pane popup: departments on the left and the doctors of the selected department on
 * the right. The doctor adapter is bound once to the shared doctors list. Selecting a department
 * clears and refills that same list, then notifies the adapter, and the first department is loaded
 * 100 ms after setup. Tapping a doctor opens DoctorDetailActivity with that doctor's id and name.
 * showAtBottom dims the host window, showBelow drops the popup under an anchor without dimming,
 * and dismiss restores full alpha either way.
 */
package com.valnono.health.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.adapter.BaseItemAdapter;
import com.valnono.health.adapter.DoctorAdapter;
import com.valnono.health.adapter.DoctorDepartmentAdapter;
import com.valnono.health.activity.DoctorDetailActivity;
import com.valnono.health.bean.RoomAllBean;
import com.valnono.health.utils.DensityUtils;
import com.valnono.health.views.wrap.WrapRecyclerView;

import java.util.ArrayList;

public class DoctorPopup extends PopupWindow implements View.OnClickListener{

    private Context context;
    private ArrayList<RoomAllBean.ListsEntity> categories;
    private View anchorView;
    private String tag = "VipQYPop";

    private RelativeLayout clickLayout;
    private RelativeLayout outerLayout;
    private LinearLayout contentLayout;
    private WrapRecyclerView categoryList,doctorList;

    private DoctorDepartmentAdapter categoryAdapter;
    private DoctorAdapter doctorAdapter;

    private ImageView closeIcon;


    /**
     * DoctorAdapter reads from this one list instance. It is emptied and refilled in place and
     * never reassigned; a new list would leave the adapter showing the old one.
     */
    private ArrayList<RoomAllBean.ListsEntity.DataEntity>doctors = new ArrayList<>();

    /**
     * Starts at 0 to match the delayed initial load of the first department, so a tap on
     * department 0 is ignored from the start.
     */
    private int selectedCategory = 0;

    public DoctorPopup(Context context,ArrayList<RoomAllBean.ListsEntity> categories) {
        this.context = context;
        this.categories = categories;
        setWidth(AppInitializer.getScreenWidth());
        // Example: on a screen 1920 px tall with density 3 and a 72 px status bar, the height is
        // 1920 − 390 − 72 = 1458 px.
        setHeight(AppInitializer.getScreenHeight() - DensityUtils.dp2px(context,130.0F) - AppInitializer.getStatusBarHeight());
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.popupwindow_anim_style);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = LayoutInflater.from(context).inflate(R.layout.popop_doctor, null);
        setContentView(view);
        initViews(view);
        bindListeners();
    }

    private void initViews(View view){
        clickLayout = (RelativeLayout) view.findViewById(R.id.rel);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll);
        // The click listener makes the content layout consume taps, so taps inside the panes never
        // fall through to the background layout, which dismisses.
        contentLayout.setOnClickListener(this);
        clickLayout.setOnClickListener(this);
        categoryList = (WrapRecyclerView) view.findViewById(R.id.recylerviewleft);
        doctorList = (WrapRecyclerView) view.findViewById(R.id.recylerviewright);
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(context);
        LinearLayoutManager doctorLayoutManager = new LinearLayoutManager(context);
        categoryLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        doctorLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        categoryList.setLayoutManager(categoryLayoutManager) ;
        doctorList.setLayoutManager(doctorLayoutManager) ;

        categoryAdapter = new DoctorDepartmentAdapter(context,categories);
        categoryList.setAdapter(categoryAdapter);

        doctorAdapter = new DoctorAdapter(context,doctors);
        doctorList.setAdapter(doctorAdapter);
        categoryAdapter.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // A repeated tap on the current department returns early and leaves the doctor
                // list untouched.
                if (selectedCategory == position){
                    return;
                }
                selectedCategory = position;
                categoryAdapter.setSelectedPosition(position);
                doctors.clear();
                doctors.addAll(categories.get(position).getData());
                // The first doctor is marked only when the department has doctors; an empty
                // department leaves the right pane empty.
                if (doctors.size() != 0){
                    doctorAdapter.setSelectedPosition(0);
                }
                doctorAdapter.notifyDataSetChanged();
            }
        });
        // fill the doctor list with the first category shortly after setup
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fill runs 100 ms later on a Handler tied to the thread that built the popup,
                // so the constructor must run on a thread with a Looper. An empty category list
                // leaves both panes empty.
                if (categories.size() != 0){
                    doctorAdapter.setSelectedPosition(0);
                    doctors.clear();
                    doctors.addAll(categories.get(0).getData());
                    doctorAdapter.notifyDataSetChanged();
                }
            }
        },100);
        doctorAdapter.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // The numeric id is turned into a string with + "" and passed together with the
                // doctor's name.
                DoctorDetailActivity.startActivity(context,doctors.get(position).getId()+"",doctors.get(position).getD_name());
            }
        });
    }

    private void bindListeners(){
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel:
                dismiss();
                break;
            // Clicks on the content layout are consumed and ignored.
            case R.id.ll:
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setWindowAlpha(1.0f);
    }

    public void showBelow(View anchorView){
        if (!isShowing()){
            // showAsDropDown places the popup under the anchor and leaves the window alpha
            // unchanged.
            showAsDropDown(anchorView);
        }
    }

    public void showAtBottom(View anchorView){
        this.anchorView = anchorView;
        // Guarded by isShowing, so repeated calls neither show the popup again nor dim again.
        if (!isShowing()){
            showAtLocation(anchorView, Gravity.BOTTOM,0,0);
            setWindowAlpha(0.5f);
        }
    }

    /**
     * Casts the context to Activity and sets the alpha of its whole window, from 0 to 1.
     */
    public void setWindowAlpha(float bgAlpha){
        WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
        params.alpha = bgAlpha;
        ((Activity)context).getWindow().setAttributes(params);
    }

}
