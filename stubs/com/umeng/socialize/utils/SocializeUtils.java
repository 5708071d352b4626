package com.umeng.socialize.utils;

import android.app.Activity;
import android.app.Dialog;

/**
 * Stand-in for UMeng share's dialog helpers (not served by any registry here): show or close a
 * dialog only when that can be done.
 */
public class SocializeUtils {

    /**
     * Shows the dialog unless it is showing already or its activity is finishing.
     */
    public static void safeShowDialog(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Activity owner = dialog.getOwnerActivity();
        if (owner != null && owner.isFinishing()) {
            return;
        }
        dialog.show();
    }

    public static void safeCloseDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
