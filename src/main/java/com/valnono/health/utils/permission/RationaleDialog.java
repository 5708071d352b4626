/*
 * Implements AndPermission's Rationale hook as a modal AlertDialog built from string resources.
 * The library calls showRationale when an explanation is needed, and the dialog hands control back
 * through the RequestExecutor it receives.
 */
package com.valnono.health.utils.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.valnono.health.R;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * 权限请求解释对话框
 */
public class RationaleDialog implements Rationale<List<String>> {
    /**
     * Not cancelable, so every request ends in either request.execute() from the continue button or
     * request.cancel() from cancel. The data list is not shown to the user.
     */
    @Override
    public void showRationale(final Context context, List<String> data, final RequestExecutor request) {
        String message =context.getString(com.valnono.health.R.string.permission_message_permission_rationale);
        new AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(R.string.permission_title_permission_rationale)
            .setMessage(message)
            .setPositiveButton(R.string.permission_resume, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // execute resumes the system permission request, whose outcome reaches the
                    // onGranted or onDenied actions set up in PermissionHelper.
                    request.execute();
                }
            })
            .setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancel ends the request without showing the system permission prompt.
                    request.cancel();
                }
            })
            .show();
    }
}
