package com.yanzhenjie.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for a permission library's settings request (the library's names are obfuscated and no
 * package has it): opens the app's page in the system settings and tells the listener when the
 * user comes back.
 */
public class SettingRequest {

    private final Context context;
    private h.a comeback;

    SettingRequest(Context context) {
        this.context = context;
    }

    public SettingRequest a(h.a comeback) {
        this.comeback = comeback;
        return this;
    }

    /** Opens the settings page. */
    public void b() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        PermissionFragment.startForResult((FragmentActivity) context, intent, new Runnable() {
            @Override
            public void run() {
                comeback.a();
            }
        });
    }
}
