package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a permission library's runtime request (the library's names are obfuscated and no
 * package has it). Already granted: the granted action runs at once. Otherwise the rationale is
 * shown first when the system wants one, then the system is asked; its answer is read back from
 * the real permission state: all granted runs the granted action, else the denied action gets the
 * permissions still denied.
 */
public class PermissionRequest {

    private final Context context;
    private final String[] permissions;
    private f_2<List<String>> rationale;
    private a_2<List<String>> granted;
    private a_2<List<String>> denied;

    PermissionRequest(Context context, String[] permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    public PermissionRequest a(f_2<List<String>> rationale) {
        this.rationale = rationale;
        return this;
    }

    /** The action run when every permission is granted. */
    public PermissionRequest a(a_2<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    /** The action run with the permissions still denied. */
    public PermissionRequest b(a_2<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    /** Starts the request. */
    public void c_() {
        final List<String> deniedNow = b_2.deniedOf(context, permissions);
        if (deniedNow.isEmpty()) {
            report();
        } else if (wantsRationale(deniedNow)) {
            rationale.a(context, deniedNow, new g() {
                @Override
                public void b() {
                    ask(deniedNow);
                }

                @Override
                public void c() {
                    report();
                }
            });
        } else {
            ask(deniedNow);
        }
    }

    private boolean wantsRationale(List<String> deniedNow) {
        for (String permission : deniedNow) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                return true;
            }
        }
        return false;
    }

    /** Asks the system for the permissions not granted, then reports. */
    private void ask(List<String> deniedNow) {
        PermissionFragment.requestPermissions((FragmentActivity) context,
                deniedNow.toArray(new String[0]), new Runnable() {
                    @Override
                    public void run() {
                        report();
                    }
                });
    }

    /** Runs the granted or the denied action from the permission state now. */
    private void report() {
        List<String> deniedNow = b_2.deniedOf(context, permissions);
        if (deniedNow.isEmpty()) {
            granted.a(Arrays.asList(permissions));
        } else {
            denied.a(deniedNow);
        }
    }
}
