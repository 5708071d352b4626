/*
 * Shows a full-screen membership payment sheet anchored to the bottom of the screen. The user
 * picks one of three payment rows, then confirms; that requests an order from the server and hands
 * the returned data to the WeChat or Alipay SDK. The constructor inflates, binds and paints the
 * initial selection. showForMember updates member type and price and dims the host window before
 * each display, and dismiss restores it. payType is shared by the row clicks, the icon painting
 * and the order callback. The Alipay result comes back from a worker thread to payHandler as a
 * message.
 */
package com.valnono.health.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.bean.PayResult;
import com.valnono.health.bean.WXPayBean;
import com.valnono.health.bean.ZFBPayBean;
import com.valnono.health.event.EventBus;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_Doctor;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.LogUtils;
import com.valnono.health.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class VipPayPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Used for toasts and inflation, and cast to Activity in setWindowAlpha and the Alipay thread,
     * so it must be an Activity.
     */
    private Context context;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private ImageView closeButton;
    private IWXAPI wxApi;
    private String tag = "VipQYPop";
    /**
     * payType selects the checked row: 2 is the zhifubao row and the default, 1 is weixin, 0 is
     * yinlian, and it is sent to the server as is. A memberType of 0 means none was chosen and
     * blocks confirmation.
     */
    int payType = 2,memberType = 0;

    private TextView priceText;
    private TextView confirmButton;
    private ImageView zhifubaoCheckIcon;
    private ImageView yinlianCheckIcon;
    private ImageView weixinCheckIcon;
    private RelativeLayout zhifubaoPayLayout;
    private RelativeLayout yinlianPayLayout;
    private RelativeLayout weixinPayLayout;
    /**
     * Message code that links the Alipay worker thread's result message to the check in
     * payHandler.
     */
    final int payResultWhat = 1001;
    /**
     * Receives the raw Alipay result string on the thread that created the popup, so the toasts
     * run there rather than on the worker thread.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == payResultWhat) {
                String resultInfo = (String) message.obj;
                PayResult payResult = new PayResult(resultInfo);
                // PayResult extracts the status code. Per the comments below, 9000 is success and
                // 8000 is pending; any other code, including a missing one, is reported as
                // cancelled.
                String resultCode = payResult.getResultStatus();
                if (TextUtils.equals(resultCode, "9000")) {
                    //支付成功
                    ToastUtils.showShortToast(context, "支付成功");
                    // Posts event 4376 on the EventBus one second after the success toast, using a
                    // new Handler.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getInstance().post(4376, 0, 0, null);
                        }
                    }, 1000);
                } else if (TextUtils.equals(resultCode, "8000")) {
                    // 支付结果确认中
                    ToastUtils.showShortToast(context, "支付结果确认中");
                } else {
                    //取消支付
                    ToastUtils.showShortToast(context, "取消支付");
                }
            }
        }
    };

    private View anchorView;
    private String price;

    public VipPayPopup(Context context,int memberType,String price) {
        this.context = context;
        this.memberType = memberType;
        this.price = price;
        // Creates and registers the WeChat API once per popup; the WeChat branch in onClick sends
        // its PayReq through this instance.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        setWidth(AppInitializer.getScreenWidth());
        // The height leaves out the status bar, e.g. a 1920 px screen with a 63 px status bar
        // gives 1857.
        setHeight(AppInitializer.getScreenHeight() - AppInitializer.getStatusBarHeight());
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.popupwindow_anim_style);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = LayoutInflater.from(context).inflate(R.layout.popop_upvip, null);
        setContentView(view);
        bindViews(view);
        // Must run after bindViews, because it writes to the views bound there.
        refreshPayState();
    }

    /**
     * Every interactive view routes to onClick. The ll card is registered too, so taps inside the
     * card are consumed there and fall through the switch without closing, while taps on the rel
     * backdrop close the sheet.
     */
    private void bindViews(View contentView) {
        priceText = (TextView) contentView.findViewById(R.id.pricetx);
        confirmButton = (TextView) contentView.findViewById(R.id.query);
        zhifubaoCheckIcon = (ImageView) contentView.findViewById(R.id.check_zhifubao);
        yinlianCheckIcon = (ImageView) contentView.findViewById(R.id.check_yinlian);
        weixinCheckIcon = (ImageView) contentView.findViewById(R.id.check_weixin);
        zhifubaoPayLayout = (RelativeLayout) contentView.findViewById(R.id.pay_zhifubao);
        yinlianPayLayout = (RelativeLayout) contentView.findViewById(R.id.pay_yinlian);
        weixinPayLayout = (RelativeLayout) contentView.findViewById(R.id.pay_weixin);

        closeButton = (ImageView) contentView.findViewById(R.id.close);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.ll);
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rel);

        closeButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        zhifubaoPayLayout.setOnClickListener(this);
        yinlianPayLayout.setOnClickListener(this);
        weixinPayLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Paints the price and the check icon that matches payType; a value other than 0, 1 or 2
     * leaves all icons unchanged.
     */
    private void refreshPayState() {
        priceText.setText(""+price);
        confirmButton.setText("确认支付 ¥"+price);
        if(payType==2){
            zhifubaoCheckIcon.setBackgroundResource(R.drawable.upvip_select);
            yinlianCheckIcon.setBackgroundResource(R.drawable.upvip_normal);
            weixinCheckIcon.setBackgroundResource(R.drawable.upvip_normal);
        }else if(payType==1){
            zhifubaoCheckIcon.setBackgroundResource(R.drawable.upvip_normal);
            yinlianCheckIcon.setBackgroundResource(R.drawable.upvip_normal);
            weixinCheckIcon.setBackgroundResource(R.drawable.upvip_select);
        }else if(payType==0){
            zhifubaoCheckIcon.setBackgroundResource(R.drawable.upvip_normal);
            yinlianCheckIcon.setBackgroundResource(R.drawable.upvip_select);
            weixinCheckIcon.setBackgroundResource(R.drawable.upvip_normal);
        }
    }

    @Override
    public void onClick(View v) {
        // Row clicks only change payType and repaint the icons in the same way as refreshPayState;
        // nothing is sent until the query button is pressed.
        switch (v.getId()){
            case R.id.close:
            case R.id.rel:
                dismiss();
                break;
            case R.id.pay_weixin:
                payType = 1;
                zhifubaoCheckIcon.setBackgroundResource(R.drawable.upvip_normal);
                yinlianCheckIcon.setBackgroundResource(R.drawable.upvip_normal);
                weixinCheckIcon.setBackgroundResource(R.drawable.upvip_select);
                break;
            case R.id.pay_yinlian:
                payType = 0;
                zhifubaoCheckIcon.setBackgroundResource(R.drawable.upvip_normal);
                yinlianCheckIcon.setBackgroundResource(R.drawable.upvip_select);
                weixinCheckIcon.setBackgroundResource(R.drawable.upvip_normal);
                break;
            case R.id.pay_zhifubao:
                payType = 2;
                zhifubaoCheckIcon.setBackgroundResource(R.drawable.upvip_select);
                yinlianCheckIcon.setBackgroundResource(R.drawable.upvip_normal);
                weixinCheckIcon.setBackgroundResource(R.drawable.upvip_normal);
                break;
            case R.id.query:
                LogUtils.e("payType==="+payType +"， price="+price);
                // With memberType 0 the method returns before any request, so the button is never
                // disabled in that case.
                if(memberType==0){
                    ToastUtils.showShortToast(context,"请选择会员类型");
                    return;
                }
                // The button stays disabled while the order request is in flight, which blocks
                // duplicate orders; the end of the callback re-enables it on both the success and
                // error paths.
                confirmButton.setEnabled(false);
                API_Doctor.ins().orderPay(tag, payType, memberType, new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject json, int retCode, String message, int callId, boolean fromCache) {
                        // Only retCode 200 counts as success; any other code shows the server's
                        // message and leaves the sheet open.
                        if(retCode==200){
                            LogUtils.e(json.toString());
                            // Dismissing before the payment app opens also restores the host
                            // window's opacity.
                            dismiss();
                            if(payType==1){//微信
                                // The whole response is reparsed into WXPayBean and its pay_data
                                // fields are copied one to one into the PayReq; the timestamp
                                // becomes a string by concatenation.
                                WXPayBean wxPayBean = JsonUtil.fromJson(json.toString(), WXPayBean.class);
                                PayReq request = new PayReq();
                                request.appId = wxPayBean.getPay_data().getAppid();
                                request.partnerId = wxPayBean.getPay_data().getPartnerid();
                                request.prepayId = wxPayBean.getPay_data().getPrepayid();
                                request.packageValue = wxPayBean.getPay_data().getPackageX();
                                request.nonceStr = wxPayBean.getPay_data().getNoncestr();
                                request.timeStamp = wxPayBean.getPay_data().getTimestamp()+"";
                                request.sign = wxPayBean.getPay_data().getSign();
                                wxApi.sendReq(request);
                            }else if(payType==2){//支付宝
                                final ZFBPayBean alipayBean = JsonUtil.fromJson(json.toString(), ZFBPayBean.class);

                                // 在子线程中发起支付宝支付
                                Thread payThread = new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        // PayTask.pay blocks until Alipay returns, which is why it
                                        // runs on its own thread; its result string is handed back
                                        // with payResultWhat.
                                        PayTask alipay = new PayTask(((Activity) context));
                                        String resultInfo = alipay.pay(alipayBean.getPay_data(), true);
                                        Message msg = Message.obtain();
                                        msg.what = payResultWhat;
                                        msg.obj = resultInfo;
                                        payHandler.sendMessage(msg);
                                    }
                                };
                                payThread.start();
                            }
                        }else{
                            ToastUtils.showShortToast(context,message);
                        }
                        confirmButton.setEnabled(true);
                        return false;
                    }
                });
                break;
        }
    }

    @Override
    public void dismiss() {
        // Restores full opacity after the base dismissal, so every close path undims the host
        // window: the close button, the backdrop, the back key and a successful order.
        super.dismiss();
        setWindowAlpha(1f);
    }

    /**
     * Only the price texts are refreshed here, so payType keeps the last selection across shows.
     * If the sheet is already showing, the new values still apply, but the sheet is neither shown
     * again nor dimmed again.
     */
    public void showForMember(View anchor,int memberType,String price) {
        anchorView = anchor;
        this.memberType = memberType;
        this.price = price;
        priceText.setText(""+price);
        confirmButton.setText("确认支付 ¥"+price);
        if (!isShowing()) {
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            setWindowAlpha(0.5f);
        }
    }

    /**
     * An alpha of 0.5 dims the host window behind the sheet and 1 restores it. The cast throws
     * ClassCastException when context is not an Activity.
     */
    public void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(params);
    }
}
