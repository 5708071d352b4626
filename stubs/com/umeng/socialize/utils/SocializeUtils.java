package com.umeng.socialize.utils;

import android.app.Dialog;

/**
 * Stand-in for UMeng share's dialog helpers (not served by any registry here): show or close a
 * dialog. Showing a dialog that shows already, or closing one that is closed, changes nothing.
 */
public class SocializeUtils {

    public static void safeShowDialog(Dialog dialog) {
        dialog.show();
    }

    public static void safeCloseDialog(Dialog dialog) {
        dialog.dismiss();
    }
}
