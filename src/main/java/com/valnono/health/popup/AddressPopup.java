/*
 * Shows a full-height bottom popup with two linked wheels for choosing a city and one of its
 * districts from the given city list, then saves the choice to the server. The constructor
 * inflates the layout. initViews fills both wheels and preselects the user's saved city and
 * district. bindListeners keeps the district wheel and the four selected fields in step with
 * scrolling. Confirming sends the selected ids through updateAddress and, on success, hands
 * "city/district" to the callback. showAtBottom dims the host window to half alpha and dismiss
 * sets it back to full, so the context must be an Activity.
 */
package com.valnono.health.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.UserManager;
import com.valnono.health.bean.CityMapBean;
import com.valnono.health.event.EventBus;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.utils.LogUtils;
import com.valnono.health.utils.ToastUtils;
import com.valnono.health.views.wheel.WheelChangedListener;
import com.valnono.health.views.wheel.WheelScrollListener;
import com.valnono.health.views.wheel.WheelView;
import com.valnono.health.views.wheel.adapters.ListWheelAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddressPopup extends PopupWindow implements View.OnClickListener{

    private Context context;
    private View anchorView;
    private String tag = "AddressPop";

    private RelativeLayout clickLayout;
    private TextView cancelView,queryView;
    private WheelView cityWheel;
    private WheelView districtWheel;

    /**
     * Index into cityList of the committed city. The district scroll listener uses it to find the
     * district list, so it must be set before a district is read.
     */
    private int selectedCityIndex = 0;
    private int selectedDistrictIndex = 0;

    /**
     * These four fields hold what the confirm button sends and reports. They change during
     * preselection or when a wheel stops scrolling, never while a wheel is still moving.
     */
    private String selectedCityId;
    private String selectedCityName;
    private String selectedDistrictId;
    private String selectedDistrictName;

    private ArrayList<CityMapBean.ListsEntity> cityList;

    private AddressCallback callback;


    /**
     * The list must hold at least one city, and its first city at least one district, because
     * initViews reads index 0 of both before any check.
     */
    public AddressPopup(Context context, ArrayList<CityMapBean.ListsEntity> cityList, AddressCallback callback) {
        this.context = context;
        this.cityList = cityList;
        this.callback = callback;
        setWidth(AppInitializer.getScreenWidth());
        // Screen height less the status bar, so the popup covers the area below the status bar.
        setHeight(AppInitializer.getScreenHeight() - AppInitializer.getStatusBarHeight());
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set so touches outside the window reach the popup and close it.
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.popupwindow_anim_style);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = LayoutInflater.from(context).inflate(R.layout.popop_address, null);
        setContentView(view);
        initViews(view);
        bindListeners();
    }

    private void initViews(View view){
        cancelView = (TextView) view.findViewById(R.id.cancel);
        queryView = (TextView) view.findViewById(R.id.query);
        clickLayout = (RelativeLayout) view.findViewById(R.id.rel);
        clickLayout.setOnClickListener(this);

        cityWheel = (WheelView) view.findViewById(R.id.wheel1);
        districtWheel = (WheelView) view.findViewById(R.id.wheel2);

        cityWheel.setCurrentItem(0);
        cityWheel.setVisibleItems(3);
        // Cyclic wheels wrap around, so scrolling past the last city lands on the first.
        cityWheel.setCyclic(true);
        cityWheel.setDrawShadows(true);
        cityWheel.setLineColorStr("#E5E5E7");
        cityWheel.setLineWidth(3);

        districtWheel.setCurrentItem(0);
        districtWheel.setVisibleItems(3);
        districtWheel.setCyclic(true);
        districtWheel.setDrawShadows(true);
        districtWheel.setLineColorStr("#E5E5E7");
        districtWheel.setLineWidth(3);

        ListWheelAdapter<CityMapBean.ListsEntity> cityAdapter = new ListWheelAdapter<CityMapBean.ListsEntity> (context,cityList);

        cityWheel.setViewAdapter(cityAdapter);

        ListWheelAdapter<CityMapBean.ListsEntity.DataEntity> districtAdapter = new ListWheelAdapter<CityMapBean.ListsEntity.DataEntity> (context,cityList.get(0).getData());

        districtWheel.setViewAdapter(districtAdapter);

        cancelView.setOnClickListener(this);
        queryView.setOnClickListener(this);

        // Defaults to the first city and its first district, which remain in place when the saved
        // ids match nothing.
        selectedCityId = cityList.get(0).getId();
        selectedCityName = cityList.get(0).getName();
        selectedDistrictId = cityList.get(0).getData().get(0).getId();
        selectedDistrictName = cityList.get(0).getData().get(0).getName();

        // preselect the user's saved city and district
        for (int i=0;i<cityList.size();i++){
            // Ids are compared with TextUtils.equals, so a null saved id matches only a null city
            // id. Example: if the saved city id equals the id at index 2 and the saved district id
            // equals that city's district at index 1, the wheels move to items 2 and 1 and the
            // fields take those ids and names.
            if (TextUtils.equals(cityList.get(i).getId(), UserManager.getInstance().getBigCategoryId())){
                selectedCityIndex = i;
                selectedCityId = cityList.get(i).getId();
                selectedCityName = cityList.get(i).getName();
                cityWheel.setCurrentItem(i);

                // The district wheel is rebuilt from the matched city's districts before they are
                // searched, so the wheel shows that city's list even when no district matches.
                ListWheelAdapter<CityMapBean.ListsEntity.DataEntity> savedDistrictAdapter = new ListWheelAdapter<CityMapBean.ListsEntity.DataEntity> (context,cityList.get(i).getData());
                districtWheel.setViewAdapter(savedDistrictAdapter);
                for (int j=0;j<cityList.get(i).getData().size();j++){
                    if (TextUtils.equals(cityList.get(i).getData().get(j).getId(),UserManager.getInstance().getSmallCategoryId())){
                        selectedDistrictIndex = j;
                        selectedDistrictId = cityList.get(i).getData().get(j).getId();
                        selectedDistrictName = cityList.get(i).getData().get(j).getName();
                        districtWheel.setCurrentItem(j);
                        // Both returns end the search at the first matching city, whether or not a
                        // district matched. Later cities with the same id are never checked.
                        return;
                    }
                }
                return;
            }
        }
    }

    private void bindListeners(){
        cityWheel.addChangingListener(new WheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                LogUtils.e("oldValue="+oldValue+",newValue="+newValue);

                ListWheelAdapter<CityMapBean.ListsEntity.DataEntity> districtAdapter = new ListWheelAdapter<CityMapBean.ListsEntity.DataEntity> (context,cityList.get(newValue).getData());

                districtWheel.setViewAdapter(districtAdapter);
            }
        });

        cityWheel.addScrollingListener(new WheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The city is committed only when scrolling stops. The district list is then
                // rebuilt and the district selection reset to index 0, which needs every city to
                // have at least one district.
                selectedCityIndex = cityWheel.getCurrentItem();

                selectedCityId = cityList.get(selectedCityIndex).getId();
                selectedCityName = cityList.get(selectedCityIndex).getName();


                ListWheelAdapter<CityMapBean.ListsEntity.DataEntity> districtAdapter = new ListWheelAdapter<CityMapBean.ListsEntity.DataEntity> (context,cityList.get(wheel.getCurrentItem()).getData());

                districtWheel.setViewAdapter(districtAdapter);

                selectedDistrictIndex = 0;
                selectedDistrictId = cityList.get(selectedCityIndex).getData().get(0).getId();
                selectedDistrictName = cityList.get(selectedCityIndex).getData().get(0).getName();
                districtWheel.setCurrentItem(0);

            }
        });

        districtWheel.addScrollingListener(new WheelScrollListener() {


            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The district is looked up in the committed city's list, so this relies on
                // selectedCityIndex matching the adapter the district wheel currently shows.
                selectedDistrictIndex = districtWheel.getCurrentItem();
                selectedDistrictId = cityList.get(selectedCityIndex).getData().get(selectedDistrictIndex).getId();
                selectedDistrictName = cityList.get(selectedCityIndex).getData().get(selectedDistrictIndex).getName();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel:
            case R.id.cancel:
                dismiss();
                break;
            case R.id.query:
                // Sends the ids held in the selected fields, not the wheels' current items.
                API_User.ins().updateAddress(tag,selectedCityId,selectedDistrictId,new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject json, int code, String msg, int callId, boolean fromCache) {
                        // Success needs both code 200 and the message "ok". Any other response
                        // shows the server message as a toast.
                        if (code == 200 && TextUtils.equals(msg,"ok")){
                            // With no callback, the success toast still shows, but the popup stays
                            // open and no event is posted.
                            if (callback != null){
                                callback.onAddressSelected(selectedCityName + "/" + selectedDistrictName);
                                // Posts a fixed event id through the app's EventBus after the
                                // callback has received the address.
                                EventBus.getInstance().post(4376,0,0,null);
                                dismiss();
                            }
                            ToastUtils.showShortToast(context,"保存成功");
                        }else {
                            ToastUtils.showShortToast(context,msg);
                        }
                        return false;
                    }
                });
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setWindowAlpha(1.0f);
    }

    /**
     * The isShowing check stops a second call from showing the popup twice or dimming again.
     */
    public void showAtBottom(View anchorView){
        this.anchorView = anchorView;
        if (!isShowing()){
            showAtLocation(anchorView, Gravity.BOTTOM,0,0);
            setWindowAlpha(0.5f);
        }
    }

    /**
     * Casts the context to Activity and sets the alpha of its whole window, from 0 (transparent)
     * to 1 (opaque). A context that is not an Activity throws ClassCastException.
     */
    public void setWindowAlpha(float bgAlpha){
        WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
        params.alpha = bgAlpha;
        ((Activity)context).getWindow().setAttributes(params);
    }


    /**
     * Receives the chosen address as city name and district name joined by a slash; for example,
     * city "A" with district "B" gives "A/B".
     */
    public interface AddressCallback{
        void onAddressSelected(String address);
    }
}
