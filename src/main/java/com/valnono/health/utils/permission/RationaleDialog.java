package com.valnono.health.utils.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.valnono.health.R;
import com.yanzhenjie.permission.f_2;
import com.yanzhenjie.permission.g;

import java.util.List;

/**
 * 权限请求解释对话框
 */
public class RationaleDialog implements f_2<List<String>> {
    /**
     * Not cancelable, so every request ends in either request.b() from the continue button or
     * request.c() from cancel. The data list is not shown to the user.
     */
    @Override
    public void a(final Context context, List<String> data, final g request) {
        String message =context.getString(com.valnono.health.R.string.permission_message_permission_rationale);
        new AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(R.string.permission_title_permission_rationale)
            .setMessage(message)
            .setPositiveButton(R.string.permission_resume, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request.b();
                }
            })
            .setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request.c();
                }
            })
            .show();
    }
}
