package com.valnono.health.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valnono.health.AppInitializer;

/**
 * Registered at runtime by AppInitializer for connectivity, screen and power broadcasts. Nothing
 * in the app reacts to them, so it only logs what arrives.
 */
public class LSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(AppInitializer.LOG_TAG, "LSReceiver: " + intent.getAction());
    }
}
