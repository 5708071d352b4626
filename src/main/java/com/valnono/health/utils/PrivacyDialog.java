/*
 * Shows a modal consent dialog and reports the user's answer only through the listener; nothing is
 * saved here, so the caller must record consent and act on either choice.
 */
package com.valnono.health.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * First-launch privacy consent. The dialog can't be cancelled: it ends only through "同意"
 * (onConfirm) or "不同意" (onClose).
 */
public class PrivacyDialog {

    private static final String TITLE = "用户协议与隐私政策";
    private static final String MESSAGE = "欢迎使用本应用！我们非常重视您的个人信息和隐私保护。"
            + "为向您提供账号登录、视频观看、就医服务、会员和消息推送等服务，我们会收集您的手机号、"
            + "设备信息等必要信息，并仅用于上述服务；未经您的同意，我们不会向第三方提供您的个人信息。\n"
            + "请您仔细阅读并点击“同意”后开始使用。";

    public interface PrivacyDialogListener {
        void onConfirm();

        void onClose();
    }

    /**
     * Each call builds and shows a new dialog, so calling twice stacks two; the listener must be
     * non-null, because both buttons call it unchecked.
     */
    public void showPrivacyDialog(Activity activity, final PrivacyDialogListener listener) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(TITLE)
                .setMessage(MESSAGE)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing before the callback closes the dialog even if onConfirm
                        // finishes the activity or opens another screen.
                        dialog.dismiss();
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same order as the confirm button: the dialog closes before onClose runs.
                        dialog.dismiss();
                        listener.onClose();
                    }
                })
                .show();
    }
}
