package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a permission library's entry point, known only by this obfuscated name (no package
 * has it). Everything is decided on Android's real permission state: checkSelfPermission, the
 * system's rationale flag and its request dialog.
 *
 * b_2.a(context).a().a(permissions...) gives a runtime request; b_2.a(context).a().a() the app's
 * settings page. Asking the system needs the context to be a FragmentActivity.
 */
public final class b_2 {

    private b_2() {
    }

    public static Option a(Context context) {
        return new Option(context);
    }

    /**
     * Whether any of these permissions is denied for good: not granted, and the system no longer
     * wants a rationale shown for it (the user chose "don't ask again").
     */
    public static boolean a(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)
                    && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                return true;
            }
        }
        return false;
    }

    static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The permissions of the list that are not granted now. */
    static List<String> deniedOf(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /** The kinds of request. */
    public static class Option {
        private final Context context;

        Option(Context context) {
            this.context = context;
        }

        /** Runtime permissions. */
        public RuntimeOption a() {
            return new RuntimeOption(context);
        }
    }

    /** A runtime request for permissions, or the app's settings page. */
    public static class RuntimeOption {
        private final Context context;

        RuntimeOption(Context context) {
            this.context = context;
        }

        public PermissionRequest a(String... permissions) {
            return new PermissionRequest(context, permissions);
        }

        public SettingRequest a() {
            return new SettingRequest(context);
        }
    }
}
