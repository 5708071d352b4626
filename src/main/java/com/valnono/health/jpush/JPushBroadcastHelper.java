package com.valnono.health.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The app-local channel for push messages (MainActivity.MESSAGE_RECEIVED_ACTION), over
 * LocalBroadcastManager. There is one per process: it keeps the application context only.
 */
public class JPushBroadcastHelper {

    private static JPushBroadcastHelper instance;

    private final LocalBroadcastManager manager;

    private JPushBroadcastHelper(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    public static synchronized JPushBroadcastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new JPushBroadcastHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregister(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    /** Delivers the intent to the receivers registered here (JPushReceiver's custom messages). */
    public void sendBroadcast(Intent intent) {
        manager.sendBroadcast(intent);
    }
}
