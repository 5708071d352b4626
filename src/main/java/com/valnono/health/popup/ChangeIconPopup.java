/*
 * Shows a bottom sheet offering to pick a new image from the gallery or the camera through the
 * ImagePicker singleton. Taps on the surrounding area or the cancel button close it. The album and
 * camera choices start the picker and leave the popup open. showAtBottom dims the host Activity's
 * window through setWindowAlpha.
 */
package com.valnono.health.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.utils.photo.ImagePicker;

public class ChangeIconPopup extends PopupWindow implements View.OnClickListener{

    private Context context;

    private RelativeLayout clickLayout;
    private String tag = "ChangeIconPop";
    private TextView cancelView,albumView,cameraView;

    public ChangeIconPopup(Context context) {
        this.context = context;
        setWidth(AppInitializer.getScreenWidth());
        // Screen height less the status bar, so the sheet and its tappable surround fill the area
        // below the status bar.
        setHeight(AppInitializer.getScreenHeight() - AppInitializer.getStatusBarHeight());
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.popupwindow_anim_style);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = LayoutInflater.from(context).inflate(R.layout.popop_changeicon, null);
        setContentView(view);
        initViews(view);
        bindListeners();
    }

    private void initViews(View view){
        cancelView = (TextView) view.findViewById(R.id.cancael);
        albumView = (TextView) view.findViewById(R.id.xiangce);
        cameraView = (TextView) view.findViewById(R.id.xiangji);
        clickLayout = (RelativeLayout) view.findViewById(R.id.rel);
        // Tapping the area around the sheet closes it, the same as the cancel button.
        clickLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
    }

    private void bindListeners(){
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel:
            case R.id.cancael:
                dismiss();
                break;
            case R.id.xiangce:
                // Both choices pass the popup's context and true to ImagePicker. The popup is not
                // dismissed here, so it stays visible until it is closed separately.
                ImagePicker.getInstance().openGallery(context,true);
                break;
            case R.id.xiangji:
                ImagePicker.getInstance().openCamera(context,true);
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Guarded by isShowing, so repeated calls neither show the popup again nor dim again.
     */
    public void showAtBottom(View anchorView){
        if (!isShowing()){
            showAtLocation(anchorView, Gravity.BOTTOM,0,0);
            setWindowAlpha(0.5f);
        }
    }

    /**
     * Casts the context to Activity and sets the alpha of its whole window, so a context that is
     * not an Activity throws ClassCastException.
     */
    public void setWindowAlpha(float bgAlpha){
        WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
        params.alpha = bgAlpha;
        ((Activity)context).getWindow().setAttributes(params);
    }

    /**
     * Declares a callback that takes the path of a chosen photo as a string.
     */
    public interface PhotoSelectedCallback{
        void onPhotoSelected(String photoPath);
    }
}
