/*
 * Wraps AndPermission runtime requests so a caller gets its answer through a single
 * PermissionCallback. Each request uses RationaleDialog when the library asks for an explanation.
 * A grant reports onGranted. A denial reports onDenied, unless the library reports a permanent
 * denial; then showSettingDialog offers to open system settings. Choosing settings goes to
 * requestFromSettings, which rechecks the permissions on return, while choosing cancel reports
 * onDenied. Every callback call is guarded, so a null callback simply receives nothing.
 */
package com.valnono.health.utils.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.valnono.health.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Setting;

import java.util.List;

/**
 * 权限助手类，统一封装权限请求相关操作
 */
public class PermissionHelper {

    /**
     * 请求单个权限
     * @param context 上下文
     * @param permission 权限名称
     * @param callback 权限回调
     */
    public static void requestPermission(final Context context, String permission, final PermissionCallback callback) {
        // Results arrive later through the onGranted and onDenied actions below, not as a return
        // value of this method.
        AndPermission.with(context)
            .runtime()
            .permission(permission)
            .rationale(new RationaleDialog())
            .onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    if (callback != null) {
                        callback.onGranted();
                    }
                }
            })
            .onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    // When the library reports a permanently denied permission in the list,
                    // control moves to the settings dialog. In that case the caller's onDenied
                    // fires only if the user cancels there, or if settings still lack the
                    // permissions on return.
                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                        // 这些权限被用户永久拒绝。
                        showSettingDialog(context, permissions, callback);
                    } else {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                }
            })
            .start();
    }

    /**
     * 请求多个权限
     * @param context 上下文
     * @param permissions 权限名称数组
     * @param callback 权限回调
     */
    public static void requestPermissions(final Context context, String[] permissions, final PermissionCallback callback) {
        // Follows the same flow as requestPermission, but for an array; the caller gets one
        // callback for the whole set rather than one per permission.
        AndPermission.with(context)
            .runtime()
            .permission(permissions)
            .rationale(new RationaleDialog())
            .onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    if (callback != null) {
                        callback.onGranted();
                    }
                }
            })
            .onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    // Here permissions is the action's parameter, the list the library passes in,
                    // and it shadows the method's array argument.
                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                        // 这些权限被用户永久拒绝。
                        showSettingDialog(context, permissions, callback);
                    } else {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                }
            })
            .start();
    }

    /**
     * 显示设置对话框
     * @param context 上下文
     * @param permissions 被拒绝的权限列表
     * @param callback 权限回调
     */
    public static void showSettingDialog(final Context context, final List<String> permissions, final PermissionCallback callback) {
        // The dialog is not cancelable, so it closes only through its settings or cancel button.
        String message =context.getString(com.valnono.health.R.string.permission_message_permission_failed);
        new AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(R.string.permission_title_permission_failed)
            .setMessage(message)
            .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The denied list passed in is kept, so the recheck after settings covers
                    // those same permissions.
                    requestFromSettings(context, permissions, callback);
                }
            })
            .setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onDenied();
                    }
                }
            })
            .show();
    }

    /**
     * 请求从设置中授予权限
     * @param context 上下文
     * @param permissions 被拒绝的权限列表
     * @param callback 权限回调
     */
    public static void requestFromSettings(final Context context, final List<String> permissions, final PermissionCallback callback) {
        // On return, checks whether the permissions are now granted. If they are, onGranted is
        // reported; otherwise onDenied.
        AndPermission.with(context)
            .runtime()
            .setting()
            .onComeback(new Setting.Action() {
                @Override
                public void onAction() {
                    // hasPermissions needs every listed permission to be held. If only some were
                    // turned on in settings, the result is still onDenied.
                    if (AndPermission.hasPermissions(context, permissions.toArray(new String[0]))) {
                        if (callback != null) {
                            callback.onGranted();
                        }
                    } else {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                }
            })
            .start();
    }
}
