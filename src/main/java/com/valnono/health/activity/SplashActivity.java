/*
 * Runs the app's launch sequence. On first launch it shows a privacy dialog and stores consent
 * under "isprivacy"; on later launches it goes straight to initData. initData requests runtime
 * permissions, waits one second, then loads the stored user through UserManager. A logged-in user
 * is refreshed with userinfo and then mainCfg before MainActivity opens; anyone else goes to the
 * guide or login screen, depending on the "guide" flag. Refusing privacy or denying permissions
 * just closes the activity.
 */
package com.valnono.health.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.valnono.health.R;
import com.valnono.health.UserManager;
import com.valnono.health.bean.User;
import com.valnono.health.event.EventBus;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.utils.PrivacyDialog;
import com.valnono.health.utils.SpUtil;
import com.valnono.health.utils.permission.PermissionCallback;
import com.valnono.health.utils.permission.PermissionHelper;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Passed as the request tag on every API_User call this activity makes.
     */
    private String TAG = "SplashActivity";

    /**
     * Rebuilt on each initData call; its contents depend on the running API level.
     */
    public String[] mPermissionList;

    /**
     * Only created when consent has not been stored yet; otherwise it stays null.
     */
    private PrivacyDialog privacyDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Defaults to false, so a fresh install or cleared preferences always shows the dialog
        // first.
        if (!SpUtil.getInstance().getBoolean("isprivacy", false)) {
            privacyDialog = new PrivacyDialog();
            privacyDialog.showPrivacyDialog(SplashActivity.this, new PrivacyDialog.PrivacyDialogListener() {
                @Override
                public void onConfirm() {
                    // Commit is needed for the flag to persist, so the next launch skips the
                    // dialog; initData runs only after confirming.
                    SpUtil.getInstance().putBoolean("isprivacy", true);
                    SpUtil.getInstance().commit();

                    initData();
                }
                @Override
                public void onClose() {
                    // Closing the dialog ends the activity without asking for permissions or
                    // loading a user.
                    finish();
                }
            });

        } else {
            initData();
        }

    }

    public void initData() {

        // Posted on every entry to initData, whether it comes from dialog confirmation or a stored
        // consent.
        EventBus.getInstance().post(4384, 0, 0, null);

        // 请求应用需要的所有权限
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            // SDK_INT above P means API 29 or later, where only the four storage and location
            // permissions are requested; on P and below, READ_PHONE_STATE is added as a fifth.
            mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }else {
            mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE};
        }

        PermissionHelper.requestPermissions(SplashActivity.this, mPermissionList, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Adds a 1000 ms pause after permissions are granted, before the stored user is
                // loaded.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UserManager.getInstance().loadUser(new UserManager.LoadCallback() {
                            @Override
                            public void onComplete() {
                                // Checked only inside onComplete, so the answer reflects the user
                                // that loadUser has just read.
                                if (UserManager.getInstance().isLogin()) {
                                    // 主页面
                                    API_User.ins().userinfo(TAG, new JsonResponseCallback() {
                                        @Override
                                        public boolean onJsonResponse(JSONObject response, int errcode, String message, int callId, boolean fromCache) {
                                            // Only errcode 200 counts as success; any other code
                                            // sends the user to LoginActivity, even though a local
                                            // login existed.
                                            if (errcode == 200) {
                                                // The whole response is parsed as a User and saved,
                                                // replacing the cached copy before the main screen
                                                // opens.
                                                User user = JsonUtil.fromJson(response.toString(), User.class);
                                                UserManager.getInstance().saveUser(user);

                                                API_User.ins().mainCfg(TAG, new JsonResponseCallback() {
                                                    @Override
                                                    public boolean onJsonResponse(JSONObject response, int errcode, String message, int callId, boolean fromCache) {
                                                        // shop_val defaults to 0 when the field is absent;
                                                        // if mainCfg fails, the previously stored value is
                                                        // left as it was and MainActivity still starts.
                                                        if (errcode == 200) {
                                                            SpUtil.getInstance().putInt("shop_val",response.optInt("shop_val", 0));
                                                            SpUtil.getInstance().commit();
                                                        }

                                                        // Forwards the "id" extra from the intent that
                                                        // launched the splash; this is null when there was
                                                        // none.
                                                        MainActivity.startActivity(SplashActivity.this,getIntent().getStringExtra("id"));
                                                        return false;
                                                    }
                                                });


                                            } else {
                                                LoginActivity.startActivity(SplashActivity.this);
                                            }
                                            // Runs on both branches of the userinfo result, right
                                            // after mainCfg has been sent.
                                            finish();

                                            return false;
                                        }
                                    });

                                } else {
                                    // A second 1000 ms delay, so a user who is not logged in waits
                                    // about two seconds in total after granting permissions.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The "guide" flag defaults to false, so the guide
                                            // screen is shown until something stores true under
                                            // that key.
                                            if (!SpUtil.getInstance().getBoolean("guide", false)) {
                                                // 引导页
                                                GuideActivity.startActivity(SplashActivity.this);
                                            } else {
                                                // 登陆页面
                                                LoginActivity.startActivity(SplashActivity.this);
                                            }
                                            finish();
                                        }
                                    }, 1000);
                                }
                            }
                        });
                    }
                }, 1000);
            }

            @Override
            public void onDenied() {
                // Denying any requested permission closes the splash without loading the user or
                // opening another screen.
                finish();
            }
        });

    }

}
