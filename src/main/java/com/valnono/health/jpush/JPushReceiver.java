package com.valnono.health.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.valnono.health.activity.MainActivity;
import com.valnono.health.activity.SplashActivity;
import com.valnono.health.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's receiver of the push service's broadcasts (declared in the manifest). It keeps the
 * registration id, which MainActivity reports to the server; hands a custom message on to
 * MainActivity's MessageReceiver; and on a tapped notification opens the app through
 * SplashActivity with the message id from the notification's extras, so it lands on the messages.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            SpUtil.getInstance().putString("registration_id", intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
            SpUtil.getInstance().commit();
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            Intent message = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            message.putExtra(MainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            message.putExtra(MainActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            JPushBroadcastHelper.getInstance(context).sendBroadcast(message);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            Intent open = new Intent(context, SplashActivity.class);
            open.putExtra("id", messageId(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)));
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        }
    }

    /** The "id" field of the extras JSON, or null when there is none. */
    private static String messageId(String extras) {
        if (JPushUtil.isEmpty(extras)) {
            return null;
        }
        try {
            return new JSONObject(extras).optString("id", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
