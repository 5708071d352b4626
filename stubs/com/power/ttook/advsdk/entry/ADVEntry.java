package com.power.ttook.advsdk.entry;

import android.content.Context;

/**
 * Stand-in for the "advsdk" ad service (not served by any registry here, and nothing in the app
 * tells what it does): entering it does nothing.
 */
public class ADVEntry {

    public static void entry(Context context) {
    }
}
