package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the StartApp SDK's ads: a load succeeds at once, and showing a loaded ad (an
 * interstitial, or the one shown on back) pops a plain "StartApp ad" toast instead of fetching one.
 */
public class StartAppAd {
    private final Context context;
    private boolean loaded;

    public StartAppAd(Context context) {
        this.context = context;
    }

    /**
     * Only toasts here; the real SDK shows its slider.
     */
    public static void showSlider(Activity activity) {
        Toast.makeText(activity, "StartApp slider", Toast.LENGTH_SHORT).show();
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean showAd() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        Toast.makeText(context, "StartApp ad", Toast.LENGTH_SHORT).show();
        return true;
    }

    public void onBackPressed() {
        showAd();
    }
}
