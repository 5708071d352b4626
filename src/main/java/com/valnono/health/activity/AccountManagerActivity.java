/*
 * Account settings screen that links to the password, real-name verification and nickname screens,
 * handles logout and shows the user's region. The region label is filled once at start from two
 * chained lookups of the saved category ids. It can be replaced by picking from a list fetched on
 * demand. Name, masked phone and verification state are reread from UserManager in every onResume,
 * so edits made on the screens it opens show on return. Logout posts event 4375, and the listener
 * registered in initData answers it by finishing this activity.
 */
package com.valnono.health.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valnono.health.R;
import com.valnono.health.UserManager;
import com.valnono.health.bean.CityMapBean;
import com.valnono.health.event.EventBus;
import com.valnono.health.event.EventListener;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.popup.AddressPopup;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AccountManagerActivity extends BaseAcivity {
    private TextView oauthStateText;
    private TextView name;
    private TextView phone;
    private TextView cityText;
    private String TAG = "AccountManagerActivity";
    /**
     * Holds the region list from the latest successful fetch; it is cleared and refilled on each
     * one, so repeated taps never stack duplicates.
     */
    private ArrayList<CityMapBean.ListsEntity> cityList = new ArrayList<>();

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AccountManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        initTitle("账户管理", true, new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        name = (TextView) this.findViewById(R.id.name);
        phone = (TextView) this.findViewById(R.id.phone);
        oauthStateText = (TextView) this.findViewById(R.id.isOauth);
        cityText = (TextView) this.findViewById(R.id.city);
        this.findViewById(R.id.changepwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePwdActivity.startActivity(AccountManagerActivity.this);
            }
        });
        this.findViewById(R.id.shimingrenzheng).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unverified users go to the verification form, verified ones to the info screen.
                if (!UserManager.getInstance().isAuthenticated())
                    NameOauthActivity.startActivity(AccountManagerActivity.this);
                else
                    NameOauthInfoActivity.startActivity(AccountManagerActivity.this);
            }
        });
        this.findViewById(R.id.changename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeNameActivity.startActivity(AccountManagerActivity.this);
            }
        });
        this.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AccountManagerActivity.this);
                builder.setTitle("提示");
                builder.setMessage("是否退出登录");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { //添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                        // The event is posted before the user record is cleared and the login
                        // screen opens; this screen's own listener finishes it in response.
                        EventBus.getInstance().post(4375, 0, 0, null);
                        UserManager.getInstance().clearUser();
                        LoginActivity.startActivity(AccountManagerActivity.this);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加返回按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();//在按键响应事件中显示此对话框
            }
        });
        this.findViewById(R.id.address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the region list on every tap; only a status of 200 opens the picker, and
                // any other status does nothing visible.
                API_User.ins().addressInfoList(TAG, new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject data, int status, String msg, int callId, boolean fromCache) {
                        LogUtils.logError(data.toString());
                        if (status == 200) {
                            cityList.clear();
                            cityList.addAll(JsonUtil.fromJson(data.toString(), CityMapBean.class).getLists());
                            new AddressPopup(AccountManagerActivity.this, cityList, new AddressPopup.AddressCallback() {
                                @Override
                                public void onAddressSelected(final String address) {
                                    // The chosen address only replaces the label text here.
                                    cityText.setText("" + address);
                                }
                            }).showAtBottom(getWindow().getDecorView());
                        }
                        return false;
                    }
                });
            }
        });
        // Runs only when neither category id equals "0". The big id is looked up first. The small
        // id is looked up only if that returns 200, and the label is set only if the second lookup
        // also returns 200, so a failure at either step leaves the label unchanged.
        if (!TextUtils.equals(UserManager.getInstance().getBigCategoryId(), "0") && !TextUtils.equals(UserManager.getInstance().getSmallCategoryId(), "0"))
            API_User.ins().addressInfo(TAG, UserManager.getInstance().getBigCategoryId(), new JsonResponseCallback() {
                @Override
                public boolean onJsonResponse(final JSONObject root, int status, String msg, int dataLength, boolean dataInvalid) {
                    if (status == 200) {
                        API_User.ins().addressInfo(TAG, UserManager.getInstance().getSmallCategoryId(), new JsonResponseCallback() {
                            @Override
                            public boolean onJsonResponse(JSONObject data, int status, String msg, int callId, boolean fromCache) {
                                if (status == 200) {
                                    // Joins the row name from each reply with a slash: a first
                                    // reply named A and a second named B show as A/B. root is
                                    // final so this inner callback can read it.
                                    cityText.setText("" + root.optJSONObject("row").optString("name") + "/" + data.optJSONObject("row").optString("name"));
                                }
                                return false;
                            }
                        });
                    }
                    return false;
                }
            });
    }

    @Override
    public void initData() {
        // Registered here and removed in onDestroy, so the logout event closes this screen for its
        // whole lifetime, not only while it is in front.
        EventBus.getInstance().register(4375, listener);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_accountmanager;
    }

    EventListener listener = new EventListener() {
        @Override
        public void onEvent(int eventID, int arg1, int arg2, Object obj) {
            if (eventID == 4375) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(4375, listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume rather than once in initView, since the nickname and verification
        // screens change these values and then return here.
        name.setText(UserManager.getInstance().getNickName());
        phone.setText(UserManager.getInstance().getMaskedPhone());
        if (UserManager.getInstance().isAuthenticated())
            oauthStateText.setText("已认证");
        else
            oauthStateText.setText("未认证");
    }

}
