package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK's entry point: nothing is registered with any server.
 */
public final class StartAppSDK {

    private StartAppSDK() {
    }

    public static void init(Context context, String devId, String appId, boolean returnAds) {
    }
}
