/*
 * Shows a full-screen popup that offers to dial the phone number passed to the constructor. The go
 * button opens the system dialer with that number and closes the popup; the close icon and cancel
 * button only close it. showAtBottom dims the host Activity's window, and dismiss restores it.
 */
package com.valnono.health.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;

public class CallPhonePopup extends PopupWindow implements View.OnClickListener{

    private Context context;
    private View anchorView;
    private String tag = "VipQYPop";

    private RelativeLayout clickLayout;
    private RelativeLayout bgLayout;
    private TextView goView;
    private TextView cancelView;
    private ImageView closeIcon;

    private String phone;


    public CallPhonePopup(Context context,String phone) {
        this.context = context;
        this.phone = phone;
        setWidth(AppInitializer.getScreenWidth());
        setHeight(AppInitializer.getScreenHeight());
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.popupwindow_anim_style);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = LayoutInflater.from(context).inflate(R.layout.popop_callphone, null);
        setContentView(view);
        initViews(view);
        bindListeners();
    }

    private void initViews(View view){
        clickLayout = (RelativeLayout) view.findViewById(R.id.rel);
        goView = (TextView) view.findViewById(R.id.go);
        closeIcon = (ImageView) view.findViewById(R.id.close);
        cancelView = (TextView) view.findViewById(R.id.cancel);
        closeIcon.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // The background layout gets this listener, but onClick has no case for its id, so tapping
        // it does nothing and does not close the popup.
        clickLayout.setOnClickListener(this);
        goView.setOnClickListener(this);
    }

    private void bindListeners(){
    }


    /**
     * ACTION_DIAL with a tel: URI opens the dialer with the number filled in and leaves placing
     * the call to the user. For "123" the URI is "tel:123".
     */
    private void dialPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel:
            case R.id.close:
                dismiss();
                break;
            case R.id.go:
                dialPhone(phone);
                // Dismiss runs right after startActivity, so the dimming is removed as the dialer
                // opens.
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Closes from an outside touch or the back key also pass through dismiss, so the alpha is
        // reset on those paths too.
        super.dismiss();
        setWindowAlpha(1.0f);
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
     * Needs an Activity context. An alpha of 0.5 halves the opacity of the whole host window, not
     * just the area behind the popup.
     */
    public void setWindowAlpha(float bgAlpha){
        WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
        params.alpha = bgAlpha;
        ((Activity)context).getWindow().setAttributes(params);
    }

}
